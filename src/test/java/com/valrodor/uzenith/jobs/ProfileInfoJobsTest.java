/*
 * Drives the personal information pages of an employee under Robolectric: each test logs in, opens
 * a page's fragment, clicks its views, hands back the results its child pages would return, and
 * then checks the page, the toast, the saved progress score or the server's copy. A child page is
 * opened with startedPage, which records its request code in the shared static lastStart. It must
 * later be closed with returnResult using that code before the parent sees the edit, and type
 * chains both steps for one text field. loadImprove reads the server copy through the app's
 * repository, and progress reads the score the session keeps in preferences.
 */
package com.valrodor.uzenith.jobs;

import static com.valrodor.uzenith.jobs.ProfileJobsTest.fragmentOf;
import static com.valrodor.uzenith.jobs.ProfileJobsTest.imageFile;
import static com.valrodor.uzenith.jobs.ProfileJobsTest.startedPage;
import static com.valrodor.uzenith.jobs.ProfileJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.data.model.AppEmpImproveVo;
import com.valrodor.uzenith.data.model.EducationExperience;
import com.valrodor.uzenith.data.model.EmergencyContact;
import com.valrodor.uzenith.data.model.EmployeeDetaiInfolEditVo;
import com.valrodor.uzenith.data.model.WorkExperience;
import com.valrodor.uzenith.data.remote.EmployeeRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.module.profile.info.PersonalInfoFragment;
import com.valrodor.uzenith.module.profile.info.detail.EmergencyContactFragment;
import com.valrodor.uzenith.module.profile.info.detail.IDcardFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 41–43: personal information, its detail fields, experience lists and cards. */
public class ProfileInfoJobsTest extends JobTestSupport {

    /** Job 41: a detail field and an education entry are edited in their pages; the progress grows. */
    @Test
    public void detailFieldAndExperienceUpdatePageAndProgress() throws Exception {
        login(EMPLOYEE);
        PersonalInfoFragment info = open(PersonalInfoFragment.class, null);
        FragmentActivity infoPage = info.getActivity();
        // Waits until the loaded page has saved a score of 3 before clicking, so the later scores
        // measure only this test's edits.
        assertTrue(waitFor(() -> progress() == 3));

        // 籍贯 (row 1) through the detail list and the text page.
        info.getView().findViewById(R.id.personal_detail_layout).performClick();
        FragmentActivity detailPage = startedPage(infoPage);
        // Every startedPage call overwrites lastStart, so each request code is copied into a local
        // before the next page opens; the detail page's code is still needed after the write page
        // has replaced it.
        int detailStart = lastStart;
        RecyclerView rows = fragmentOf(detailPage).getView().findViewById(R.id.common_list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // fail here with a NullPointerException.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.personal_detail_layout).performClick();
        FragmentActivity writePage = startedPage(detailPage);
        int writeStart = lastStart;
        ((EditText) fragmentOf(writePage).getView().findViewById(R.id.detail_write_content)).setText("浙江杭州");
        // The right title-bar button saves and finishes the write page; returnResult asserts that
        // it is finishing, so the click must come first.
        fragmentOf(writePage).getView().findViewById(R.id.title_bar_right).performClick();
        // Results are handed back innermost first, write page to detail page and then detail page
        // to info page, in the order the activity stack unwinds.
        returnResult(detailPage, writeStart, writePage);
        fragmentOf(detailPage).getView().findViewById(R.id.title_bar_left).performClick();
        returnResult(infoPage, detailStart, detailPage);

        // The typed text reaches the info page only through both returnResult calls; the score
        // then goes from 3 to 12, three rows of 3 points each.
        assertEquals("浙江杭州", ((TextView) info.getView().findViewById(R.id.personal_place)).getText().toString());
        // 3 points each: 籍贯, and the two-choice rows (marital, fertility) that default to their first option.
        assertEquals(12, progress());

        // An education entry added in the experience list (its editor's result stands in for the form).
        info.getView().findViewById(R.id.personal_education_experience_layout).performClick();
        FragmentActivity listPage = startedPage(infoPage);
        int listStart = lastStart;
        RecyclerView entries = fragmentOf(listPage).getView().findViewById(R.id.common_list);
        // Clicking the first entry starts its editor for a result; the editor is never built, and
        // its result is delivered straight to the list page below.
        entries.findViewHolderForAdapterPosition(0).itemView.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult editorStart = shadowOf(listPage).getNextStartedActivityForResult();
        // The editor is told position 0, and the same position is sent back in the result extras.
        assertEquals(0, editorStart.intent.getIntExtra("position", -1));
        EducationExperience school = new EducationExperience();
        school.educCollege = "复旦大学";
        school.educStartTime = "2011-09-01";
        school.educEndTime = "2015-06-30";
        // Delivers RESULT_OK with the position and the new entry under "experience", using the
        // request code the list page started the editor with.
        shadowOf(listPage).callOnActivityResult(editorStart.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("position", 0).putExtra("experience", school));
        fragmentOf(listPage).getView().findViewById(R.id.title_bar_left).performClick();
        returnResult(infoPage, listStart, listPage);

        // texts flattens every TextView under the education container, so the check does not
        // depend on how an entry's rows are laid out.
        String education = texts(info.getView().findViewById(R.id.personal_education_experience));
        // The dates "2011-09-01" and "2015-06-30" must show as "2011/09 - 2015/06", year and month
        // only; passing education as the message prints the actual text on failure.
        assertTrue(education, education.contains("复旦大学") && education.contains("2011/09 - 2015/06"));
        // The single education entry raises the score by 10, from 12 to 22.
        assertEquals(22, progress());
    }

    /** Job 41: a complete form is submitted after confirming; the server keeps it and the page locks. */
    @Test
    public void completeInfoIsSubmitted() throws Exception {
        login(EMPLOYEE);
        // Starts from the server's current copy, so fields the test does not touch keep their
        // values, then fills each field the submit check asks for.
        AppEmpImproveVo vo = loadImprove();
        EmployeeDetaiInfolEditVo d = vo.employeeVo.detailVo;
        d.citizenShip = "citizenShip-1"; d.citizenShipName = "上海"; d.natiPlace = "浙江杭州";
        d.nationality = "nationality-1"; d.poliStatus = "politics-1"; d.mariStatus = "mariStatus-1";
        d.fertStatus = "fertStatus-1"; d.regiProperty = "regiProperty-1"; d.regiAddress = "上海市黄浦区";
        d.exigPerson = "李强"; d.exigTel = "13900000000"; d.idNumberForwardUrl = "http://x/1.jpg";
        d.eduLevel = "educationLevel-2"; d.gradAcademy = "复旦大学"; d.specialty = "计算机";
        EducationExperience school = new EducationExperience();
        school.educCollege = "复旦大学";
        d.educExperiences.add(school);
        WorkExperience job = new WorkExperience();
        job.company = "Valrodor";
        d.workExperiences.add(job);
        vo.employeeVo.updateTime = Long.MAX_VALUE;
        // Stored in the session before open, so the page built below starts from this filled copy.
        UserSession.setEmpImproveVo(vo);

        PersonalInfoFragment info = open(PersonalInfoFragment.class, null);
        final View commit = info.getView().findViewById(R.id.personal_commit);
        commit.performClick();
        // Submit first shows a confirmation dialog; nothing is sent until its confirm button is
        // clicked.
        Dialog confirm = latestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.confirm).performClick();

        // The submit completes asynchronously, so the test polls for the success toast.
        assertTrue(waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, commit.getVisibility());
        assertTrue(!UserSession.getLoginResult().imporvePersonalInfo);
        // Reading back from the server shows the data reached it, not only the local session.
        AppEmpImproveVo saved = loadImprove();
        assertEquals("浙江杭州", saved.employeeVo.detailVo.natiPlace);
        assertEquals("复旦大学", saved.employeeVo.detailVo.educExperiences.get(0).educCollege);
    }

    /** Job 41: a missing required field stops the submit with its hint. */
    @Test
    public void incompleteInfoIsNotSubmitted() throws Exception {
        login(EMPLOYEE);
        PersonalInfoFragment info = open(PersonalInfoFragment.class, null);
        // Waits for the loaded data before submitting, so the check runs on what the page really
        // holds.
        assertTrue(waitFor(() -> progress() == 3));
        info.getView().findViewById(R.id.personal_commit).performClick();
        // The check runs locally and at once, so the toast is read without waiting; its text names
        // the missing nationality field.
        assertEquals("请填写国籍", ShadowToast.getTextOfLatestToast());
        // latestDialog may be null when no dialog was ever shown; either way no confirmation may
        // be visible.
        assertTrue(latestDialog() == null || !latestDialog().isShowing());
    }

    /** Job 42: an ID card face is uploaded, then deleted on the server; the page returns the map. */
    @Test
    public void idCardPhotoUploadAndDelete() throws Exception {
        login(EMPLOYEE);
        Bundle args = idCardArgs();
        // An empty map is passed here, while the next test passes no "idcard" extra at all.
        args.putSerializable("idcard", new HashMap<String, String>());
        IDcardFragment card = open(IDcardFragment.class, args);
        final View deleteForward = card.getView().findViewById(R.id.delete_ic_idcard_forward);

        // The front-face click comes before the delivered result, as in real use; the picker it
        // starts is never run.
        card.getView().findViewById(R.id.idcard_forward).performClick();
        // Request code 5 and an "output" path are delivered directly as the picker's result,
        // pointing at imageFile's temporary file.
        card.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("output", imageFile().getPath()));
        assertTrue(waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
        // The front face's delete button appears only after the upload succeeds.
        assertEquals(View.VISIBLE, deleteForward.getVisibility());

        deleteForward.performClick();
        // Delete asks for confirmation before anything is sent.
        latestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, deleteForward.getVisibility());

        // Leaving by the back button sets the result: position 14 from the arguments, and the map
        // the delete has emptied.
        card.getView().findViewById(R.id.title_bar_left).performClick();
        Intent result = shadowOf(card.getActivity()).getResultIntent();
        assertEquals(14, result.getIntExtra("position", -1));
        assertTrue(((HashMap<?, ?>) result.getSerializableExtra("idcard")).isEmpty());
    }

    /** Job 42: the first photo of an employee with no ID card map yet (none is passed) uploads. */
    @Test
    public void firstIdCardPhotoUploadsWithoutAMap() throws Exception {
        login(EMPLOYEE);
        // Same upload as above, but the arguments carry no "idcard" map.
        IDcardFragment card = open(IDcardFragment.class, idCardArgs());
        card.getView().findViewById(R.id.idcard_forward).performClick();
        card.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("output", imageFile().getPath()));
        assertTrue(waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Job 43: name and phone typed in their text pages make the contact that is returned. */
    @Test
    public void emergencyContactIsFilledAndReturned() throws Exception {
        login(EMPLOYEE);
        Bundle args = new Bundle();
        args.putString("title", "紧急联系人");
        args.putInt("position", 13);
        EmergencyContactFragment contact = open(EmergencyContactFragment.class, args);
        FragmentActivity contactPage = contact.getActivity();
        View submit = contact.getView().findViewById(R.id.submit);
        // Submitting with nothing filled is refused locally with the name hint.
        submit.performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());

        // Each field is filled through its own text page: type opens it, writes the text, saves
        // and returns the result to the contact page.
        type(contactPage, contact.getView().findViewById(R.id.emergency_contact_name_layout), "王芳");
        type(contactPage, contact.getView().findViewById(R.id.emergency_contact_phone_layout), "13911112222");
        pump(600);
        submit.performClick();

        // A valid contact finishes the page at once, so no waitFor is needed.
        assertTrue(contactPage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contactPage).getResultCode());
        Intent result = shadowOf(contactPage).getResultIntent();
        // Position 13 from the arguments comes back unchanged.
        assertEquals(13, result.getIntExtra("position", -1));
        // The contact comes back as a Parcelable under "contact".
        EmergencyContact returned = result.getParcelableExtra("contact");
        assertEquals("王芳", returned.name);
        assertEquals("13911112222", returned.phone);
    }

    // ------------------------------------------------------------------ helpers

    /** The ID card page's arguments as the personal detail page passes them, without a photo map. */
    private static Bundle idCardArgs() {
        // Both "type" and "position" are 14, and no "idcard" map is put here.
        Bundle args = new Bundle();
        args.putString("title", "证件照上传");
        args.putInt("type", 14);
        args.putInt("position", 14);
        return args;
    }

    /** Request code of the page opened last (as the starting activity encodes it). */
    private static int lastStart;

    /**
     * Peeks the pending start's request code without removing it, then builds the page through the
     * shared helper, which reads the same start from the application's list of started intents.
     */
    private static FragmentActivity startedPage(Activity parent) {
        lastStart = shadowOf(parent).peekNextStartedActivityForResult().requestCode;
        return ProfileJobsTest.startedPage();
    }

    /**
     * Hands a finished page's result back to the activity that started it, with the request code
     * the activity started it with; BaseFragmentActivity hands it on to the fragment that asked.
     */
    private static void returnResult(FragmentActivity parent, int requestCode, Activity child) {
        // Fails early when the child did not finish, for example when its save or back click was
        // refused.
        assertTrue(child.isFinishing());
        // The child's result code and intent are read from its shadow and delivered to the parent
        // with the request code the parent used.
        shadowOf(parent).callOnActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Lets the parent handle the result and run posted UI updates before any assertion.
        pump(100);
    }

    /** Taps a field row, types into the text page it opens and saves. */
    private static void type(FragmentActivity page, View row, String text) {
        row.performClick();
        FragmentActivity writePage = startedPage(page);
        // Copied before returnResult, because later page starts overwrite lastStart.
        int start = lastStart;
        ((EditText) fragmentOf(writePage).getView().findViewById(R.id.detail_write_content)).setText(text);
        fragmentOf(writePage).getView().findViewById(R.id.title_bar_right).performClick();
        returnResult(page, start, writePage);
    }

    /**
     * Returns -1 when no score has been saved, which matches none of the scores the tests wait
     * for.
     */
    private static int progress() {
        return PreferenceUtils.getInt(UserSession.getEmpImprovePrefs(), UserSession.getProgressKey(), -1);
    }

    /** The server's copy of the personal information, read through the app's repository. */
    private static AppEmpImproveVo loadImprove() throws Exception {
        // The callback writes into the AtomicReference so its result can be read outside it.
        final AtomicReference<AppEmpImproveVo> vo = new AtomicReference<>();
        new EmployeeRepository().getEmployeeImprove(UserSession.getOrg(), UserSession.getEmployeeUuid(),
                new ResultCallback<AppEmpImproveVo>() {
                    @Override public void onSuccess(AppEmpImproveVo data) { vo.set(data); }
                    // An error leaves the reference empty, so the assertion after waitFor fails.
                    @Override public void onError(int code, String message) { }
                }, "test");
        assertTrue(waitFor(() -> vo.get() != null));
        assertNotNull(vo.get().employeeVo);
        return vo.get();
    }
}
