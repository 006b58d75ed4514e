/*
 * Drives the contacts tab and a contact's detail page through their real views under Robolectric
 * as the employee, checking the texts they show and the intents they start. Each test logs in,
 * opens the tab and waits until the list has bound its four rows, because the contacts load
 * asynchronously. Clicks go through the views themselves. Intents the tab starts are read back
 * from the activity's shadow and, for the detail page, fed into a SinglePageActivity built from
 * that intent. The helpers read texts out of the list's attached row views, so they see only rows
 * that are currently laid out.
 */
package com.valrodor.uzenith.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.data.model.Contact;
import com.valrodor.uzenith.module.SinglePageActivity;
import com.valrodor.uzenith.module.contact.ContactDetailFragment;
import com.valrodor.uzenith.module.contact.ContactFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 37-38: the contacts tab (list, department filter, search) and a contact's detail. */
public class ContactJobsTest extends JobTestSupport {

    /** Job 37: all colleagues listed, the department filter, then the name search. */
    @Test
    public void listFilterByDepartmentAndSearch() throws Exception {
        login(EMPLOYEE);
        ContactFragment tab = open(ContactFragment.class, null);
        View root = tab.getView();
        TextView header = root.findViewById(R.id.contact_org);
        // The list fills asynchronously, so this polls until four named rows are attached before
        // the header text is read.
        assertTrue(waitFor(() -> names(root).size() == 4));
        assertEquals("全部联系人（4人）", header.getText().toString());
        assertEquals(List.of("张伟", "李娜", "王强", "赵敏"), names(root));

        // A click on the header opens the department menu as a PopupWindow, which is found through
        // the application shadow rather than through the fragment.
        header.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Gives the popup's RecyclerView time to bind its rows before they are counted.
        pump(100);
        RecyclerView menu = popup.getContentView().findViewById(R.id.popup_menu_list);
        assertEquals("[全部联系人, 研发部, 人事行政部]", menuTexts(menu).toString());
        // Child 2 is the third menu entry, the last of the three texts asserted above.
        menu.getChildAt(2).performClick();
        // Picking an entry closes the popup before the list is filtered.
        assertTrue(!popup.isShowing());
        pump(100);
        assertEquals(List.of("赵敏"), names(root));
        // The header then names the chosen department with the filtered count of one.
        assertEquals("人事行政部（1人）", header.getText().toString());

        // The right button in the title bar reveals the search box, which must be shown before
        // text is typed into it.
        root.findViewById(R.id.title_bar_right).performClick();
        ((EditText) root.findViewById(R.id.search_box)).setText("wang");
        assertTrue(waitFor(() -> names(root).equals(List.of("王强"))));

        pump(600); // past the cancel button's click throttle
        root.findViewById(R.id.search_cancel).performClick();
        // Cancelling the search restores the full list of four and the unfiltered header.
        assertTrue(waitFor(() -> names(root).size() == 4));
        assertEquals("全部联系人（4人）", header.getText().toString());
    }

    /** Job 38: a row opens the detail page, whose mobile row dials after the confirmation. */
    @Test
    public void detailPageCallsTheMobileNumber() throws Exception {
        login(EMPLOYEE);
        ContactFragment tab = open(ContactFragment.class, null);
        View root = tab.getView();
        assertTrue(waitFor(() -> names(root).size() == 4));

        row(root, "张伟").performClick();
        // A row tap starts an activity whose "fragment" extra names the detail fragment class to
        // host.
        Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(ContactDetailFragment.class.getName(), intent.getStringExtra("fragment"));
        // The detail screen is built from the intent the tab started, so it receives exactly the
        // extras the row put in.
        Activity detail = Robolectric.buildActivity(SinglePageActivity.class, intent).setup().get();
        pump(300);
        // pump(300) above lets the hosted fragment load its views before they are read.
        View page = page(detail);
        assertEquals("张伟", text(page, R.id.contact_name));
        assertEquals("研发部  研发经理", text(page, R.id.contact_info));
        // Only the ends are checked, so any label text placed before the value does not matter.
        assertTrue(text(page, R.id.contact_job_num).endsWith("V001"));
        assertTrue(text(page, R.id.contact_mobile).endsWith("13800000001"));

        // A tap on the mobile row asks for confirmation first; nothing is dialled until the
        // dialog's confirm button is pressed.
        page.findViewById(R.id.contact_mobile_layout).performClick();
        Dialog confirm = latestDialog();
        assertEquals("确定拨打 13800000001 吗？", ((TextView) confirm.findViewById(R.id.confirm_content)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        // ACTION_CALL starts the call directly, and the number travels as a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }

    /** Job 38: the phone icon's sheet copies the number and saves the contact to the phone book. */
    @Test
    public void phoneSheetCopiesTheNumberAndSavesTheContact() throws Exception {
        login(EMPLOYEE);
        ContactFragment tab = open(ContactFragment.class, null);
        View root = tab.getView();
        assertTrue(waitFor(() -> names(root).size() == 4));

        // The phone icon inside the row opens a bottom sheet; tapping the row itself would open
        // the detail page instead.
        row(root, "赵敏").findViewById(R.id.contact_tel).performClick();
        pickBottomSheetItem("复制号码");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The "copy" item places the bare number on the system clipboard and shows a toast.
        assertEquals("13800000004", clipboard.getText().toString());
        assertEquals(tab.getString(R.string.msg_copy_success), ShadowToast.getTextOfLatestToast());

        pump(600); // past the icon's click throttle
        row(root, "赵敏").findViewById(R.id.contact_tel).performClick();
        pickBottomSheetItem("保存到手机通讯录");
        // "Save to phone book" starts an ACTION_INSERT intent with the name as an extra and the
        // contact data as a list of ContentValues rows.
        Intent save = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals("赵敏", save.getStringExtra("name"));
        List<String> values = new ArrayList<>();
        List<String> familyNames = new ArrayList<>();
        // Each ContentValues is one data row, so data1 holds its main value whatever the row's
        // kind.
        for (ContentValues data : save.<ContentValues>getParcelableArrayListExtra("data")) {
            values.add(data.getAsString("data1"));
            familyNames.add(data.getAsString("data3"));
        }
        // containsAll ignores row order; the message prints the collected values if it fails.
        assertTrue(values.toString(), values.containsAll(List.of("赵敏", "13800000004", "zhaomin@valrodor.example")));
        // The name row's family name column (data3) holds the surname.
        assertTrue(familyNames.contains("赵"));
    }

    /** Job 38: a contact whose birthday is shown but who has no star-sign icon still opens. */
    @Test
    public void detailShowsBirthdayWithoutStarSignIcon() throws Exception {
        login(EMPLOYEE);
        // The contact is built locally with only a name and a shown birthday, so every other field
        // is left at its default when the page opens.
        Contact contact = new Contact();
        contact.name = "王芳";
        contact.birthday = "05-20";
        contact.showBirthday = true;
        Bundle args = new Bundle();
        // The detail fragment reads its contact from the "contact" argument as a Parcelable.
        args.putParcelable("contact", contact);
        ContactDetailFragment detail = open(ContactDetailFragment.class, args);
        assertTrue(text(detail.getView(), R.id.contact_birthday).endsWith("05-20"));
    }

    // ------------------------------------------------------------------ views

    private static List<String> names(View root) {
        // Walks only the attached children, so rows scrolled out of view are not included.
        RecyclerView list = root.findViewById(R.id.contact_list);
        List<String> names = new ArrayList<>();
        for (int n = 0; n < list.getChildCount(); n++) {
            TextView name = list.getChildAt(n).findViewById(R.id.contact_name);
            // Children without a name view are skipped instead of failing the collection.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static List<String> menuTexts(RecyclerView menu) {
        List<String> texts = new ArrayList<>();
        for (int n = 0; n < menu.getChildCount(); n++) {
            // Each menu row's text comes from its menu_name view, in on-screen order.
            texts.add(text(menu.getChildAt(n), R.id.menu_name));
        }
        return texts;
    }

    /**
     * Returns the first attached row whose name matches exactly; fails the test if none is laid
     * out.
     */
    private static View row(View root, String name) {
        RecyclerView list = root.findViewById(R.id.contact_list);
        for (int n = 0; n < list.getChildCount(); n++) {
            View row = list.getChildAt(n);
            if (name.equals(text(row, R.id.contact_name))) {
                return row;
            }
        }
        throw new AssertionError("no contact row " + name);
    }

    private static View page(Activity activity) {
        // SinglePageActivity hosts its one fragment in single_page_container, and the fragment's
        // root view is returned.
        return ((SinglePageActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.single_page_container).getView();
    }


    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Fails with an assertion when the id is missing from this view tree, before getText is
        // called on it.
        assertNotNull(view);
        return view.getText().toString();
    }
}
