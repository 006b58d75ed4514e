/*
 * Drives the cloud files screens through Robolectric the way a user would: log in, open the cloud
 * files fragment, switch tabs, tap a folder row, then work with the cells of the folder page that
 * opens. Each tap that starts a page is followed by building that SinglePageActivity and pumping
 * the main looper, and waitFor polls until asynchronously loaded rows or cells appear. Rows and
 * cells are found by walking the view tree and matching visible text rather than by adapter
 * position. The download list is read through i.c() and emptied around every test, so each test
 * starts with, and leaves, no records.
 */
package com.valrodor.uzenith.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.module.ImageGetterActivity;
import com.valrodor.uzenith.module.SinglePageActivity;
import com.valrodor.uzenith.module.crop.CropActivity;
import com.valrodor.uzenith.module.message.cloud.CloudFilesFragment;
import com.valrodor.uzenith.module.message.cloud.CommonRecordFragment;
import com.valrodor.uzenith.module.message.cloud.DownloadRecordFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import c.b.a.e_2;
import c.b.a.i;

/** Jobs 33-36: cloud files (browse, download and open, upload, download records). */
public class CloudJobsTest extends JobTestSupport {

    /** The downloader's list is static (shared by all tests in the JVM): empty before and after. */
    @Before
    @After
    public void clearDownloads() throws Exception {
        // Each listed record is removed by passing its g() value and true; polling afterwards
        // covers removals that have not finished when the call returns.
        for (e_2 record : i.c()) {
            i.a(record.g(), true, null);
        }
        waitFor(() -> i.c().isEmpty());
    }

    /** Job 33: both tabs list their folders, and a folder opens with its files. */
    @Test
    public void browsePersonalAndCompanyFolders() throws Exception {
        login(EMPLOYEE);
        CloudFilesFragment cloud = open(CloudFilesFragment.class, null);
        View root = cloud.getView();
        // Tab 0 is shown first; the first folder name is awaited because the list loads after the
        // fragment opens, after which the second is checked at once.
        assertTrue(waitFor(() -> rowTexts(root).contains("我的证书")));
        assertTrue(rowTexts(root).contains("劳动合同"));

        ViewGroup tabs = root.findViewById(R.id.file_indicator);
        // Tab 1 is the tab that openCompanyFolder uses; its folder names differ from tab 0, which
        // proves that the list content was switched.
        tabs.getChildAt(1).performClick();
        assertTrue(waitFor(() -> rowTexts(root).contains("规章制度") && rowTexts(root).contains("常用表格")));

        tabs.getChildAt(0).performClick();
        // The pump lets tab 0 lay out again; tapRow needs the row to be shown, so a same-named row
        // left in the hidden tab cannot be tapped.
        pump(200);
        Activity folder = tapRow(cloud.getActivity(), root, "劳动合同");
        // The title text belongs to the fragment's view, so it is looked up through page() rather
        // than the activity.
        assertEquals("劳动合同", ((TextView) page(folder).findViewById(R.id.title_bar_center)).getText().toString());
        assertTrue(waitFor(() -> cellNames(folder).contains("劳动合同-李娜.txt")));
    }

    /** Job 33: an empty folder the user may not upload to shows the empty tip, no upload cell. */
    @Test
    public void emptyFolderWithoutUploadShowsTheEmptyTip() throws Exception {
        login(MANAGER);
        Activity folder = openFolder(0, "劳动合同");
        String tip = folder.getString(R.string.tip_not_msg_file_data);
        // findText searches the whole grid, so the tip is found wherever the empty-state view
        // places it; an empty cellNames list means no cell with a file_name view was added.
        assertTrue(waitFor(() -> findText(grid(folder), tip) != null));
        assertTrue(cellNames(folder).isEmpty());
    }

    /** Job 34: a tapped file is downloaded from its server URL, and a second tap opens it. */
    @Test
    public void downloadAFileThenOpenIt() throws Exception {
        login(EMPLOYEE);
        Activity folder = openCompanyFolder("规章制度");
        e_2 record = download(folder, "员工手册.txt");

        // The record's g() value must lie under the test server's /files/ path, and its o() path
        // must hold the served file's text.
        assertTrue(record.g().startsWith(server.baseUrl() + "/files/"));
        assertTrue(new String(Files.readAllBytes(new File(record.o()).toPath()), StandardCharsets.UTF_8)
                .startsWith("Valrodor 员工手册"));

        // A second tap on a file that has already been downloaded starts a view intent instead of
        // the download dialog.
        tapCell(folder, "员工手册.txt");
        Intent view = shadowOf(folder).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().getPath().endsWith(new File(record.o()).getName()));
    }

    /** Job 34: when the file cannot be reached, a failure toast and no download. */
    @Test
    public void unreachableFileShowsTheFailureToast() throws Exception {
        login(EMPLOYEE);
        Activity folder = openCompanyFolder("规章制度");
        assertTrue(waitFor(() -> cellNames(folder).contains("考勤制度.txt")));
        // The server is stopped only after the cell has appeared, so the listing succeeded and
        // only the tap's request fails.
        server.stop();

        tapCell(folder, "考勤制度.txt");
        String failed = folder.getString(R.string.msg_op_fail);
        assertTrue(waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        // A failed request must leave no record behind.
        assertTrue(i.c().isEmpty());
    }

    /** Job 35: the "+" cell, a picked picture, its crop, then doc/upload.json adds it to the folder. */
    @Test
    public void uploadAPictureIntoMyCertificates() throws Exception {
        login(EMPLOYEE);
        Activity folder = openFolder(0, "我的证书");
        // With no files yet, the grid holds exactly one cell, which tapCellAt(0) then taps to
        // start the upload.
        assertTrue(waitFor(() -> cellCount(folder) == 1));

        tapCellAt(folder, 0);
        pickBottomSheetItem("从相册选择");
        Intent getter = shadowOf(folder).getNextStartedActivity();
        assertEquals(ImageGetterActivity.class.getName(), getter.getComponent().getClassName());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cert.png");
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Activity relay = Robolectric.buildActivity(ImageGetterActivity.class, getter).setup().get();
        Intent pick = shadowOf(relay).getNextStartedActivity();
        // Answering the relay's pick with a file Uri makes the folder page, not the relay, start
        // the crop screen with that file's path.
        shadowOf(relay).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadowOf(folder).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picture.getPath(), crop.getStringExtra("src_path"));
        // The crop result is answered directly with the picked file as output, so the upload sends
        // the file under its own name, which is why cert.png is awaited.
        shadowOf(folder).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", picture.getPath()));

        assertTrue(waitFor(() -> cellNames(folder).contains("cert.png")));
        assertEquals(folder.getString(R.string.msg_uploading_success), ShadowToast.getTextOfLatestToast());
    }

    /** Job 36: the download records page renames and deletes a downloaded file. */
    @Test
    public void renameThenDeleteADownloadRecord() throws Exception {
        login(EMPLOYEE);
        Activity folder = openCompanyFolder("常用表格");
        e_2 record = download(folder, "报销单.csv");
        File original = new File(record.o());

        CloudFilesFragment cloud = open(CloudFilesFragment.class, null);
        cloud.getView().findViewById(R.id.title_bar_right).performClick();
        // The title bar's right button starts the records page, which is built like any other
        // SinglePageActivity.
        Activity records = start(shadowOf(cloud.getActivity()).getNextStartedActivity());
        ListView list = records.findViewById(R.id.lvDownloadFileList);
        // Exactly one row is expected, because clearDownloads emptied the list and this test
        // downloaded one file.
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        assertEquals("报销单.csv", rowText(list, R.id.download_file_name));
        assertEquals(records.getString(R.string.label_download_completed), rowText(list, R.id.download_file_status));

        list.getChildAt(0).findViewById(R.id.download_file_action).performClick();
        pickBottomSheetItem("重命名");
        Dialog rename = latestDialog();
        EditText input = rename.findViewById(R.id.input_name);
        assertEquals("报销单.csv", input.getText().toString());
        input.setText("报销单-五月.csv");
        rename.findViewById(R.id.confirm).performClick();
        assertTrue(waitFor(() -> "报销单-五月.csv".equals(rowText(list, R.id.download_file_name))));
        // The rename moves the file on disk within its directory, so the old path must disappear.
        assertTrue(new File(original.getParent(), "报销单-五月.csv").isFile());
        assertTrue(!original.exists());

        pump(600); // the row's action button ignores a second tap within its throttle time
        list.getChildAt(0).findViewById(R.id.download_file_action).performClick();
        pickBottomSheetItem("删除");
        assertTrue(waitFor(() -> list.getChildCount() == 0));
        assertEquals(records.getString(R.string.msg_delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(!new File(original.getParent(), "报销单-五月.csv").exists());
        // Deleting also removes the record from the downloader's list, not just the row.
        assertTrue(i.c().isEmpty());
    }

    // ------------------------------------------------------------------ steps

    private Activity openCompanyFolder(String name) throws Exception {
        return openFolder(1, name);
    }

    /** Opens the cloud files page, the tab, then the folder row, as a user does. */
    private Activity openFolder(int tab, String name) throws Exception {
        CloudFilesFragment cloud = open(CloudFilesFragment.class, null);
        View root = cloud.getView();
        ((ViewGroup) root.findViewById(R.id.file_indicator)).getChildAt(tab).performClick();
        // The wait comes first because tapRow fails at once when the row has not loaded yet.
        assertTrue(waitFor(() -> rowTexts(root).contains(name)));
        return tapRow(cloud.getActivity(), root, name);
    }

    /** Taps a file cell, confirms the proposed name, and waits until the file is on disk. */
    private e_2 download(Activity folder, String name) throws Exception {
        assertTrue(waitFor(() -> cellNames(folder).contains(name)));
        tapCell(folder, name);
        // The dialog is polled until it shows and holds a name field, so a missing dialog or one
        // without that field only delays the check.
        assertTrue(waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.input_name) != null));
        Dialog dialog = latestDialog();
        assertEquals(name, ((EditText) dialog.findViewById(R.id.input_name)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.doc_size)).getText().toString()
                .startsWith(folder.getString(R.string.label_file_size)));
        dialog.findViewById(R.id.confirm).performClick();
        // The start toast is checked straight after confirming, before the download finishes.
        assertEquals(folder.getString(R.string.msg_file_start_download), ShadowToast.getTextOfLatestToast());
        // Waits for a single record whose e() status equals STATUS_COMPLETED, so a record that is
        // still running does not count.
        assertTrue(waitFor(() -> i.c().size() == 1 && i.c().get(0).e() == e_2.STATUS_COMPLETED));
        pump(600); // past the cell's click throttle
        return i.c().get(0);
    }

    /** The root view of the page's fragment (the activity has a title bar of its own). */
    private static View page(Activity activity) {
        // The fragment sits in single_page_container; its view carries the page content, while the
        // activity's own title bar is separate.
        return ((SinglePageActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.single_page_container).getView();
    }

    private static Activity start(Intent intent) {
        assertNotNull(intent);
        // Every navigation in these tests must target SinglePageActivity; the 300 ms pump gives
        // the new page's first load time to post results.
        assertEquals(SinglePageActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SinglePageActivity.class, intent).setup().get();
        pump(300);
        return activity;
    }

    /**
     * Every RecyclerView under root is searched, and only a row that is shown and whose title
     * matches exactly is tapped; the activity that the click starts is then built by start.
     */
    private static Activity tapRow(Activity host, View root, String text) {
        for (RecyclerView list : lists(root)) {
            for (int n = 0; n < list.getChildCount(); n++) {
                View row = list.getChildAt(n);
                TextView title = row.findViewById(R.id.file_type_name);
                if (title != null && text.contentEquals(title.getText()) && row.isShown()) {
                    row.performClick();
                    return start(shadowOf(host).getNextStartedActivity());
                }
            }
        }
        // Reached when no visible row carries the text, which also covers the case where the click
        // target was never loaded.
        throw new AssertionError("no row " + text);
    }

    private static List<String> rowTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (RecyclerView list : lists(root)) {
            for (int n = 0; n < list.getChildCount(); n++) {
                TextView title = list.getChildAt(n).findViewById(R.id.file_type_name);
                // Visibility is checked on the list rather than the row, so only lists on the
                // visible tab contribute their titles.
                if (title != null && list.isShown()) {
                    texts.add(title.getText().toString());
                }
            }
        }
        return texts;
    }

    /**
     * Depth-first search that stops at each RecyclerView, so rows inside a list are never searched
     * for nested lists.
     */
    private static List<RecyclerView> lists(View view) {
        List<RecyclerView> found = new ArrayList<>();
        if (view instanceof RecyclerView) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                found.addAll(lists(((ViewGroup) view).getChildAt(n)));
            }
        }
        return found;
    }

    private static RecyclerView grid(Activity folder) {
        return folder.findViewById(R.id.common_list);
    }

    private static int cellCount(Activity folder) {
        return grid(folder).getChildCount();
    }

    private static List<String> cellNames(Activity folder) {
        List<String> names = new ArrayList<>();
        RecyclerView grid = grid(folder);
        for (int n = 0; n < grid.getChildCount(); n++) {
            TextView name = grid.getChildAt(n).findViewById(R.id.file_name);
            // Cells without a file_name view are skipped rather than added as empty names.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static void tapCell(Activity folder, String name) {
        int index = cellNames(folder).indexOf(name);
        assertTrue("no cell " + name, index >= 0);
        tapCellAt(folder, index);
    }

    private static void tapCellAt(Activity folder, int index) {
        grid(folder).getChildAt(index).performClick();
        // The pump lets the click's posted work, such as a dialog or a started activity, run
        // before the caller looks for it.
        pump(100);
    }

    private static String rowText(ListView list, int id) {
        // Null when the list is empty, so waitFor conditions comparing text simply stay false
        // instead of failing while rows load or after a delete.
        return list.getChildCount() == 0 ? null
                : ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

}
