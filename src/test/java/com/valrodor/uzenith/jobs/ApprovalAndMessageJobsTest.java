/*
 * Drives the approval hub, the leave, business-out and make-up detail pages, and the message pages
 * through their fragments, checking what each role sees and what each action leaves on the server.
 * The employee helpers file applications through ServerApi, and call turns each callback into a
 * blocking return. Each test then logs in as a role, opens a fragment with open, waits with
 * waitFor for the asynchronous load, drives clicks and dialogs, and asserts on visible text,
 * toasts and the finishing activity's result. The logged-in user in UserSession is shared by every
 * request, so login must come before each ServerApi call or page that depends on the role.
 */
package com.valrodor.uzenith.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.data.model.AppBusinessRecordWithHandle;
import com.valrodor.uzenith.data.model.AppLeaveRecordWithHandle;
import com.valrodor.uzenith.data.remote.ApiCallback;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.module.message.MsgClassifyFragment;
import com.valrodor.uzenith.module.message.approval.MsgApprovalManageFragment;
import com.valrodor.uzenith.module.message.approval.business.BusinessDetailFragment;
import com.valrodor.uzenith.module.message.approval.remedy.RemedyDetailFragment;
import com.valrodor.uzenith.module.message.bamboo.BanBooMsgFragment;
import com.valrodor.uzenith.module.message.company.CompanyAfficheFragment;
import com.valrodor.uzenith.module.message.department.DepartmentCommonFragment;
import com.valrodor.uzenith.module.message.department.DepartmentMsgFragment;
import com.valrodor.uzenith.module.message.wish.WishMsgFragment;
import com.valrodor.uzenith.module.message.approval.leava.LeaveDetailFragment;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 27-32: the approval hub, the three approval details, and the message pages. */
public class ApprovalAndMessageJobsTest extends JobTestSupport {

    /**
     * One hour in milliseconds: 24 * HOUR is 86,400,000 and 8 * HOUR is 28,800,000.
     */
    private static final long HOUR = 3600_000L;

    // ---------------------------------------------------------------- helpers

    /** Runs one ServerApi call as the logged-in user and returns its typed detail (fails on error). */
    private static <T> T call(TypeToken<T> type, java.util.function.Consumer<ApiCallback<T>> request) throws Exception {
        // Holds either the result or an AssertionError built from the error; null means no answer
        // yet, which is what the wait below polls for.
        final AtomicReference<Object> out = new AtomicReference<>();
        // The ApiCallback gets the TypeToken so it can produce a T for onSuccess.
        request.accept(new ApiCallback<>(new ResultCallback<T>() {
            @Override public void onSuccess(T result) { out.set(result); }
            // The error is stored rather than thrown, so it reaches the test thread and is
            // rethrown there instead of inside the callback.
            @Override public void onError(int code, String errMsg) { out.set(new AssertionError(code + " " + errMsg)); }
        }, type));
        // A success that delivers null leaves out empty, so this wait fails just as if no answer
        // had come.
        assertTrue(waitFor(() -> out.get() != null));
        // An error is told apart from a result by its type; it is rethrown so the test fails with
        // the server's code and message.
        if (out.get() instanceof AssertionError) {
            throw (AssertionError) out.get();
        }
        // The cast is unchecked because out is typed Object; everything except the AssertionError
        // case was stored by onSuccess as a T.
        @SuppressWarnings("unchecked") T t = (T) out.get();
        return t;
    }

    /** The employee applies for a leave tomorrow through ServerApi; returns its uuid. */
    private static String employeeAppliesLeave(String reason) throws Exception {
        login(EMPLOYEE);
        // The leave starts 24 hours from now and the request below ends it 8 hours later.
        long start = System.currentTimeMillis() + 24 * HOUR;
        // The empty anonymous subclass of TypeToken keeps the generic type String at runtime for
        // parsing the returned uuid.
        return call(new TypeToken<String>() { }, cb ->
                ServerApi.applyLeave(UserSession.getOrg(), "3", reason, start, start + 8 * HOUR, false, cb, "test"));
    }

    /** The employee applies for a business-out starting now, without coordinates; returns its uuid. */
    private static String employeeAppliesBusinessOut(String company) throws Exception {
        login(EMPLOYEE);
        // Starting half an hour ago with a 4-hour span, the business-out runs from now minus 30
        // minutes to now plus 3.5 hours, so it is already under way.
        long start = System.currentTimeMillis() - HOUR / 2;
        return call(new TypeToken<String>() { }, cb ->
                ServerApi.applyBusinessOut(UserSession.getOrg(), company, "浦东新区世纪大道100号", "客户拜访",
                        start, start + 4 * HOUR, null, null, false, cb, "test"));
    }

    /** The employee applies for a sign-in make-up yesterday; returns its uuid. */
    private static String employeeAppliesMakeup(String reason) throws Exception {
        login(EMPLOYEE);
        // The make-up time is exactly 24 hours before now.
        long time = System.currentTimeMillis() - 24 * HOUR;
        return call(new TypeToken<String>() { }, cb ->
                ServerApi.applyMakeupTime(UserSession.getOrg(), 1, time, reason, false, cb, "test"));
    }

    /**
     * Builds the one-string arguments each detail fragment reads, such as "leave_detail" mapped to
     * the record's uuid.
     */
    private static Bundle args(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /** All text shown by visible TextViews under the view. */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    /**
     * Walks the tree depth first, so texts appear in layout order.
     */
    private static void collect(View v, StringBuilder sb) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree, so text hidden by a
        // parent never reaches an assertion.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // The '|' separator keeps neighbours apart: views showing "A" and "B" give "A|B|", so
            // a contains check cannot match across two views unless it includes the bar.
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * Only valid once the fragment has created its view; before that getView is null.
     */
    private static View find(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** Waits until the page closed itself with RESULT_OK and "result" = true, as the lists expect. */
    private static boolean finishedWithResult(Fragment f) throws Exception {
        // The activity is read once, so every poll checks that same activity.
        final Activity activity = f.getActivity();
        // All three must hold at once; a page that finishes cancelled or without the "result"
        // extra keeps this false until waitFor gives up.
        return waitFor(() -> activity.isFinishing() && shadowOf(activity).getResultCode() == Activity.RESULT_OK
                && shadowOf(activity).getResultIntent().getBooleanExtra("result", false));
    }

    // ---------------------------------------------------------------- job 27

    /** Job 27: the manager's approval hub lists each kind in its tab and badges the unseen ones. */
    @Test
    public void approvalHubListsApplicationsAndBadgesUnseenTabs() throws Exception {
        // All three kinds are filed as the employee first, so the manager's hub has one pending
        // item per tab.
        employeeAppliesMakeup("忘记打卡");
        employeeAppliesBusinessOut("华东客户");
        employeeAppliesLeave("家中有事");
        login(MANAGER);

        MsgApprovalManageFragment hub = open(MsgApprovalManageFragment.class, null);
        final ViewGroup indicator = (ViewGroup) find(hub, R.id.approval_indicator);
        // The indicator's children are the make-up, business and leave tabs in that order, and
        // each tab's second child is its badge.
        final View remedyBadge = ((ViewGroup) indicator.getChildAt(0)).getChildAt(1);
        final View businessBadge = ((ViewGroup) indicator.getChildAt(1)).getChildAt(1);
        final View leaveBadge = ((ViewGroup) indicator.getChildAt(2)).getChildAt(1);
        // The make-up tab loads first: its own badge stays off, the other two show.
        assertTrue(waitFor(() -> leaveBadge.getVisibility() == View.VISIBLE && businessBadge.getVisibility() == View.VISIBLE));
        // Checked only after the other two badges showed, so the make-up tab has had its load by
        // then.
        assertEquals(View.GONE, remedyBadge.getVisibility());
        // A make-up row label appearing proves the first tab's list loaded.
        assertTrue(waitFor(() -> texts(hub.getView()).contains("上班补签")));

        // Opening the leave tab loads its list and clears its badge; the business badge stays.
        indicator.getChildAt(2).performClick();
        assertTrue(waitFor(() -> texts(hub.getView()).contains("事假") && leaveBadge.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, businessBadge.getVisibility());
        assertTrue(texts(hub.getView()).contains("李娜"));
    }

    // ---------------------------------------------------------------- job 28

    /** Job 28: the manager rejects a leave from its detail; the employee then sees the rejection. */
    @Test
    public void leaveDetailRejectRefusesTheLeave() throws Exception {
        // The returned uuid is the only key the detail page needs.
        String uuid = employeeAppliesLeave("家中有事");
        login(MANAGER);

        LeaveDetailFragment detail = open(LeaveDetailFragment.class, args("leave_detail", uuid));
        final TextView commit = (TextView) find(detail, R.id.commit);
        // The button stays hidden until the record loads; its label then depends on the role, here
        // the manager's reject label, while the applicant in the proof test sees the add-proof
        // label.
        assertTrue(waitFor(() -> commit.getVisibility() == View.VISIBLE));
        assertEquals("驳回", commit.getText().toString());
        assertTrue(texts(detail.getView()).contains("李娜"));

        commit.performClick();
        // Clicking reject opens a reason dialog; the reason is picked from its preset labels
        // before confirming.
        Dialog reasonDialog = latestDialog();
        reasonDialog.findViewById(R.id.label1).performClick(); // "时间太长"
        reasonDialog.findViewById(R.id.confirm).performClick();
        // The page closes itself with an OK result only after the server accepted the rejection.
        assertTrue(finishedWithResult(detail));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The same record is reopened as the applicant to check that the rejection reason and the
        // approver's name are shown.
        login(EMPLOYEE);
        LeaveDetailFragment mine = open(LeaveDetailFragment.class, args("leave_detail", uuid));
        final View rejectInfo = find(mine, R.id.reject_info);
        assertTrue(waitFor(() -> rejectInfo.getVisibility() == View.VISIBLE));
        assertTrue(texts(rejectInfo).contains("时间太长"));
        assertTrue(texts(rejectInfo).contains("张伟"));
    }

    /** Job 28: the employee withdraws a pending leave from its detail; the server no longer has it. */
    @Test
    public void leaveDetailWithdrawRemovesThePendingLeave() throws Exception {
        // The applicant stays logged in after employeeAppliesLeave, so this page is opened as the
        // owner, who is offered the withdraw button.
        String uuid = employeeAppliesLeave("家中有事");

        LeaveDetailFragment detail = open(LeaveDetailFragment.class, args("leave_detail", uuid));
        final View cancel = find(detail, R.id.leave_cancel);
        assertTrue(waitFor(() -> cancel.getVisibility() == View.VISIBLE));
        cancel.performClick();
        // Withdrawing goes through a confirm dialog; nothing is sent before confirm.
        latestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(finishedWithResult(detail));
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());

        // Reopening the withdrawn uuid no longer loads a record and ends in a toast instead.
        open(LeaveDetailFragment.class, args("leave_detail", uuid));
        assertTrue(waitFor(() -> "记录不存在或已撤销".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Job 28: adding proof needs a cropped picture first; with one, the upload closes the page. */
    @Test
    public void leaveDetailAddProofUploadsTheCroppedPicture() throws Exception {
        // As the applicant with a pending leave, the commit button offers to add proof.
        String uuid = employeeAppliesLeave("发烧");

        LeaveDetailFragment detail = open(LeaveDetailFragment.class, args("leave_detail", uuid));
        final TextView commit = (TextView) find(detail, R.id.commit);
        assertTrue(waitFor(() -> commit.getVisibility() == View.VISIBLE));
        assertEquals("提交证明", commit.getText().toString());
        commit.performClick();
        // The check runs before any request, so the toast is readable right after the click.
        assertEquals("请先上传请假证明图片", ShadowToast.getTextOfLatestToast());

        // The crop page answers request 5 with the cropped file, as CropActivity does.
        File picture = File.createTempFile("proof", ".jpg");
        // A few bytes are written so the file exists and is not empty when its path is handed to
        // the page.
        Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        // Called directly, as the crop page's answer would arrive, with the cropped file's path in
        // the "output" extra.
        detail.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("output", picture.getPath()));
        // The delete icon showing proves the page accepted and kept the picture.
        assertEquals(View.VISIBLE, find(detail, R.id.delete_testify_ic).getVisibility());
        pump(600); // clicks within 500 ms of the last one are dropped
        commit.performClick();
        assertTrue(finishedWithResult(detail));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The record is read back through ServerApi to check what the upload left on the server.
        AppLeaveRecordWithHandle record = call(new TypeToken<AppLeaveRecordWithHandle>() { }, cb ->
                ServerApi.getApplyLeave(UserSession.getOrg(), uuid, cb, "test"));
        // Exactly one document is attached, and the handle no longer lets the applicant add
        // another.
        assertEquals(1, record.listDocInfo.size());
        assertFalse(record.handle.canAppendOperation);
    }

    // ---------------------------------------------------------------- job 29

    /** Job 29: the manager rejects a business-out from its detail's title action. */
    @Test
    public void businessDetailRejectRefusesTheBusinessOut() throws Exception {
        String uuid = employeeAppliesBusinessOut("华东客户");
        login(MANAGER);

        BusinessDetailFragment detail = open(BusinessDetailFragment.class, args("business_detail", uuid));
        // On the business-out page the manager's reject action sits in the title bar's right text
        // view, shown only after the record loads.
        final TextView reject = (TextView) find(detail, R.id.title_bar_right);
        assertTrue(waitFor(() -> reject.getVisibility() == View.VISIBLE));
        // The company name and the applicant's name both appear, which shows the detail rendered.
        assertTrue(texts(detail.getView()).contains("华东客户"));
        assertTrue(texts(detail.getView()).contains("李娜"));

        reject.performClick();
        Dialog reasonDialog = latestDialog();
        reasonDialog.findViewById(R.id.label2).performClick(); // "工作无法排期"
        reasonDialog.findViewById(R.id.confirm).performClick();
        assertTrue(finishedWithResult(detail));
        // The business page reports a rejection with its own toast text, not the one the leave
        // page uses.
        assertEquals("已驳回", ShadowToast.getTextOfLatestToast());

        login(EMPLOYEE);
        // Reopened as the applicant, the chosen reason must show in the rejection info.
        BusinessDetailFragment mine = open(BusinessDetailFragment.class, args("business_detail", uuid));
        final View rejectInfo = find(mine, R.id.reject_info);
        assertTrue(waitFor(() -> rejectInfo.getVisibility() == View.VISIBLE));
        assertTrue(texts(rejectInfo).contains("工作无法排期"));
    }

    /** Job 29: the employee cancels a pending business-out from its detail. */
    @Test
    public void businessDetailCancelWithdrawsThePendingBusinessOut() throws Exception {
        // Opened as the applicant while the business-out is still pending, which is when the
        // cancel button shows.
        String uuid = employeeAppliesBusinessOut("华东客户");

        BusinessDetailFragment detail = open(BusinessDetailFragment.class, args("business_detail", uuid));
        final View cancel = find(detail, R.id.business_cancel);
        assertTrue(waitFor(() -> cancel.getVisibility() == View.VISIBLE));
        cancel.performClick();
        latestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(finishedWithResult(detail));
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());

        open(BusinessDetailFragment.class, args("business_detail", uuid));
        assertTrue(waitFor(() -> "记录不存在或已撤销".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Job 29: once approved, the employee signs the business-out from its detail with a reason. */
    @Test
    public void businessDetailSignRecordsTheSignOfAnApprovedBusinessOut() throws Exception {
        String uuid = employeeAppliesBusinessOut("华东客户");
        login(MANAGER);
        // The manager answers through ServerApi with an empty reason, which this test treats as
        // the approval that unlocks signing.
        call(new TypeToken<AppBusinessRecordWithHandle>() { }, cb ->
                ServerApi.replyBusiOut(UserSession.getOrg(), uuid, "", false, cb, "test"));
        login(EMPLOYEE);

        BusinessDetailFragment detail = open(BusinessDetailFragment.class, args("business_detail", uuid));
        // The sign button appears only for an approved business-out opened by its applicant.
        final TextView sign = (TextView) find(detail, R.id.business_commite);
        assertTrue(waitFor(() -> sign.getVisibility() == View.VISIBLE));
        assertEquals("签到", sign.getText().toString());
        sign.performClick();
        // An empty form is refused on the page itself, so the toast is present immediately.
        assertEquals("请至少上传图片、填写原因或选择地点中的一项", ShadowToast.getTextOfLatestToast());

        ((TextView) find(detail, R.id.business_reason_detail)).setText("已到客户公司");
        pump(600); // clicks within 500 ms of the last one are dropped
        sign.performClick();
        assertTrue(finishedWithResult(detail));
        assertEquals("外出签到成功", ShadowToast.getTextOfLatestToast());

        AppBusinessRecordWithHandle record = call(new TypeToken<AppBusinessRecordWithHandle>() { }, cb ->
                ServerApi.getBusiOutRecord(UserSession.getOrg(), uuid, cb, "test"));
        // signTime must be present and non-empty once the sign was recorded.
        assertFalse(record.signTime == null || record.signTime.isEmpty());
    }

    // ---------------------------------------------------------------- job 30

    /** Job 30: the manager consents to a make-up; the employee then sees who approved it. */
    @Test
    public void remedyDetailConsentApprovesTheMakeup() throws Exception {
        String uuid = employeeAppliesMakeup("忘记打卡");
        login(MANAGER);

        RemedyDetailFragment detail = open(RemedyDetailFragment.class, args("remedy_detail", uuid));
        // The consent button is the manager's approve action; the title bar's right view is the
        // reject action.
        final View consent = find(detail, R.id.consent);
        assertTrue(waitFor(() -> consent.getVisibility() == View.VISIBLE));
        // The manager is offered both decisions on a pending make-up.
        assertEquals(View.VISIBLE, find(detail, R.id.title_bar_right).getVisibility());
        assertTrue(texts(detail.getView()).contains("忘记打卡"));

        consent.performClick();
        assertTrue(finishedWithResult(detail));
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());

        login(EMPLOYEE);
        RemedyDetailFragment mine = open(RemedyDetailFragment.class, args("remedy_detail", uuid));
        // The same reject_info view shows the audit result after an approval, carrying the
        // approver's name.
        final View auditInfo = find(mine, R.id.reject_info);
        assertTrue(waitFor(() -> auditInfo.getVisibility() == View.VISIBLE));
        assertTrue(texts(auditInfo).contains("张伟"));
        // Once decided, the applicant can no longer withdraw the make-up.
        assertEquals(View.GONE, find(mine, R.id.remedy_cancel).getVisibility());
    }

    /** Job 30: rejecting from the title bar refuses the make-up; a second decision is refused. */
    @Test
    public void remedyDetailRejectRefusesAndASecondDecisionIsRefused() throws Exception {
        String uuid = employeeAppliesMakeup("忘记打卡");
        login(MANAGER);

        RemedyDetailFragment detail = open(RemedyDetailFragment.class, args("remedy_detail", uuid));
        final View reject = find(detail, R.id.title_bar_right);
        assertTrue(waitFor(() -> reject.getVisibility() == View.VISIBLE));
        // A page opened before the decision still offers consent.
        RemedyDetailFragment stale = open(RemedyDetailFragment.class, args("remedy_detail", uuid));
        final View staleConsent = find(stale, R.id.consent);
        assertTrue(waitFor(() -> staleConsent.getVisibility() == View.VISIBLE));

        reject.performClick();
        Dialog reasonDialog = latestDialog();
        reasonDialog.findViewById(R.id.label1).performClick(); // "理由不充分"
        reasonDialog.findViewById(R.id.confirm).performClick();
        assertTrue(finishedWithResult(detail));
        assertEquals("已驳回", ShadowToast.getTextOfLatestToast());

        // The stale page's consent reaches the server, which refuses a record that already has a
        // decision.
        staleConsent.performClick();
        assertTrue(waitFor(() -> "该申请已审批".equals(ShadowToast.getTextOfLatestToast())));
        // A refused decision leaves the page open instead of finishing with a result.
        assertFalse(stale.getActivity().isFinishing());
    }

    /** Job 30: the employee cancels a pending make-up from its detail. */
    @Test
    public void remedyDetailCancelWithdrawsThePendingMakeup() throws Exception {
        String uuid = employeeAppliesMakeup("忘记打卡");

        RemedyDetailFragment detail = open(RemedyDetailFragment.class, args("remedy_detail", uuid));
        final View cancel = find(detail, R.id.remedy_cancel);
        assertTrue(waitFor(() -> cancel.getVisibility() == View.VISIBLE));
        // The applicant sees withdraw but not consent; the two buttons are role-exclusive.
        assertEquals(View.GONE, find(detail, R.id.consent).getVisibility());
        cancel.performClick();
        latestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(finishedWithResult(detail));
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());

        open(RemedyDetailFragment.class, args("remedy_detail", uuid));
        assertTrue(waitFor(() -> "记录不存在或已撤销".equals(ShadowToast.getTextOfLatestToast())));
    }

    // ---------------------------------------------------------------- job 31

    /** Job 31: the message index shows each category with its latest message and unread dot. */
    @Test
    public void messageIndexShowsCategoriesWithLatestMessageAndUnreadDot() throws Exception {
        employeeAppliesLeave("家中有事");
        login(MANAGER);

        MsgClassifyFragment index = open(MsgClassifyFragment.class, null);
        final RecyclerView list = (RecyclerView) find(index, R.id.common_list);
        // The list needs at least seven category rows and the approval row laid out before any row
        // is inspected.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() >= 7 && row(list, "审件助手") != null));
        View approval = row(list, "审件助手");
        assertTrue(texts(approval).contains("李娜的请假申请待审批"));
        // The unread dot shows because the manager has not yet opened the new approval message.
        assertEquals(View.VISIBLE, approval.findViewById(R.id.msg_point).getVisibility());
        assertTrue(texts(row(list, "公司公告")).contains("年度体检安排"));

        approval.performClick();
        // Rows open pages through a hosting activity that names the fragment class in the
        // "fragment" extra.
        Intent next = shadowOf(index.getActivity()).getNextStartedActivity();
        assertEquals(MsgApprovalManageFragment.class.getName(), next.getStringExtra("fragment"));
    }

    /** The list row whose texts contain the given title, or null. */
    private static View row(RecyclerView list, String title) {
        // Only rows currently attached as children are searched, so a row scrolled off screen
        // gives null; the first match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- job 32

    /** Job 32: company notices, wishes and bamboo news list their messages; a wish opens its page. */
    @Test
    public void companyWishAndBambooPagesListTheirMessages() throws Exception {
        login(EMPLOYEE);

        // Opened as the employee; the notices come from the server, not from this test.
        CompanyAfficheFragment notices = open(CompanyAfficheFragment.class, null);
        assertTrue(waitFor(() -> texts(notices.getView()).contains("清明节放假通知")));
        assertTrue(texts(notices.getView()).contains("请于本月内完成体检预约。"));
        // Title and body take room on the row, so they are seen.
        View notice = row((RecyclerView) find(notices, R.id.common_list), "清明节放假通知");
        // A positive width and height mean the row gave the view room, so the text is actually
        // visible and not just set.
        assertTrue(notice.findViewById(R.id.msg_title).getWidth() > 0);
        assertTrue(notice.findViewById(R.id.msg_content).getWidth() > 0 && notice.findViewById(R.id.msg_content).getHeight() > 0);

        WishMsgFragment wishes = open(WishMsgFragment.class, null);
        assertTrue(waitFor(() -> texts(wishes.getView()).contains("今天是王强的生日")));
        // A wish opens its page in the browser.
        row((RecyclerView) find(wishes, R.id.common_list), "今天是王强的生日").performClick();
        // A wish row hands its page to the browser with an ACTION_VIEW intent instead of opening
        // an in-app fragment.
        Intent view = shadowOf(wishes.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://m.apphost.example/app-wap/wish.html", view.getDataString());

        BanBooMsgFragment bamboo = open(BanBooMsgFragment.class, null);
        assertTrue(waitFor(() -> texts(bamboo.getView()).contains("竹力积分月榜")));
        // The bamboo page lists only its own category, so a company notice title must not appear
        // there.
        assertFalse(texts(bamboo.getView()).contains("清明节放假通知"));
    }

    /** Job 32: department news lists its kinds; a kind opens its own message list. */
    @Test
    public void departmentNewsOpensTheEntryList() throws Exception {
        login(EMPLOYEE);

        DepartmentMsgFragment department = open(DepartmentMsgFragment.class, null);
        final RecyclerView list = (RecyclerView) find(department, R.id.common_list);
        // The department list loads asynchronously, so the row is found only after the wait.
        assertTrue(waitFor(() -> row(list, "王强加入研发部") != null));
        row(list, "王强加入研发部").performClick();
        Intent next = shadowOf(department.getActivity()).getNextStartedActivity();
        assertEquals(DepartmentCommonFragment.class.getName(), next.getStringExtra("fragment"));

        // The started intent's extras become the arguments of the entry list, as the hosting
        // activity would pass them.
        DepartmentCommonFragment entries = open(DepartmentCommonFragment.class, next.getExtras());
        assertTrue(waitFor(() -> texts(entries.getView()).contains("欢迎新同事王强")));
    }
}
