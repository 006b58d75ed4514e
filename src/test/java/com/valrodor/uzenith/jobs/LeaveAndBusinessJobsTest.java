/*
 * Exercises leave and business-out applications end to end: the screens are driven by clicks and
 * typed text, and their effect is read back through a BusinessRepository using the same calls the
 * app makes. Tests log in as the employee, switching to the manager and back when a trip must be
 * approved, and seed records through repository helpers before opening list pages. Each test reads
 * a started intent from the activity's shadow, builds the target activity itself, and passes any
 * result back with receiveResult. Asynchronous answers are awaited with waitFor, and taps on
 * throttled views are spaced with pump.
 */
package com.valrodor.uzenith.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.baidu.mapapi.map.MapView;
import com.valrodor.uzenith.data.model.AppBusinessRecordWithHandle;
import com.valrodor.uzenith.data.model.BusinessRecordStatus;
import com.valrodor.uzenith.data.model.BusinessRecordsResult;
import com.valrodor.uzenith.data.model.BusinessSign;
import com.valrodor.uzenith.logic.location.LocationHelper;
import com.valrodor.uzenith.module.SinglePageActivity;
import com.valrodor.uzenith.module.map.PoiSelectedActivity;
import com.valrodor.uzenith.module.map.SignInPoiSelectedActivity;
import com.valrodor.uzenith.module.work.ApplyBusinessOutFragment;
import com.valrodor.uzenith.module.work.BusinessHistoryFragment;
import com.valrodor.uzenith.module.work.BusinessRecordFragment;
import com.valrodor.uzenith.module.work.BusinessSignDetailFragment;
import com.valrodor.uzenith.module.work.BusinessSignMapFragment;
import com.valrodor.uzenith.module.work.BusinessSignUtils;
import com.valrodor.uzenith.module.work.ReasonForBusinessOvertimeFragment;
import com.valrodor.uzenith.JobTestSupport;
import com.valrodor.uzenith.R;
import com.valrodor.uzenith.common.view.wheel.WheelView;
import com.valrodor.uzenith.data.model.AppLeaveRecordWithHandle;
import com.valrodor.uzenith.data.model.Leave;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.module.ImageGetterActivity;
import com.valrodor.uzenith.module.crop.CropActivity;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.module.work.ApplyLeaveFragment;
import com.valrodor.uzenith.module.work.LeaveRecordFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Jobs 21-26: leave and business-out, driven through their screens against the HR stand-in. */
public class LeaveAndBusinessJobsTest extends JobTestSupport {

    /** A 2x2 PNG, the proof photo the gallery hands back. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";

    /**
     * One repository instance serves both seeding and checking; every call is made for the
     * organisation of whoever is logged in when it runs.
     */
    private final BusinessRepository repository = new BusinessRepository();

    /** Job 21: apply sick leave with a proof photo picked from the gallery and cropped. */
    @Test
    public void applyLeaveWithProofPhotoStoresLeaveAndPhoto() throws Exception {
        login(EMPLOYEE);
        ApplyLeaveFragment page = open(ApplyLeaveFragment.class, null);
        Activity activity = page.getActivity();
        View view = page.getView();

        // pick the leave type 病假 in the string picker once the types have loaded
        assertTrue(waitFor(() -> {
            // The leave types load asynchronously, so the picker is reopened on each poll until it
            // appears with its OK button; the 600 ms pump keeps the taps apart.
            view.findViewById(R.id.leave_type_container).performClick();
            pump(600);
            Dialog d = latestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.string_picker_ok) != null;
        }));
        // Index 2 on the wheel is the entry the next assertion expects to appear as the chosen
        // type.
        Dialog picker = latestDialog();
        ((WheelView) picker.findViewById(R.id.string_picker_text)).setCurrentItem(2);
        picker.findViewById(R.id.string_picker_ok).performClick();
        assertEquals("病假", ((TextView) view.findViewById(R.id.leave_type)).getText().toString());
        ((EditText) view.findViewById(R.id.reason_detail)).setText("发烧就医");

        // proof photo: bottom sheet -> gallery -> ImageGetterActivity -> crop -> back to the page
        view.findViewById(R.id.add_testify).performClick();
        pump(100);
        // The bottom sheet's gallery entry starts ImageGetterActivity, which in turn starts the
        // system content picker.
        clickText(latestDialog(), "从相册选择");
        Intent getter = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGetterActivity.class.getName(), getter.getComponent().getClassName());
        ImageGetterActivity relay = Robolectric.buildActivity(ImageGetterActivity.class, getter).setup().get();
        Intent gallery = shadowOf(relay).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = writePhoto("proof.png");
        // The gallery result goes to the relay activity, which finishes and has the page start
        // CropActivity with the picked file's path.
        shadowOf(relay).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(relay.isFinishing());
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), crop.intent.getStringExtra("src_path"));
        // CropActivity hands back the path of the cropped file in "output"
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("output", photo.getAbsolutePath()));
        // The delete icon becomes visible only once a photo is attached, which makes it the sign
        // that the crop result arrived.
        assertEquals(View.VISIBLE, view.findViewById(R.id.delete_testify_ic).getVisibility());

        view.findViewById(R.id.submit).performClick();

        // The page finishes after the server accepts the application, so its closing marks a
        // successful submit.
        assertTrue(waitFor(() -> activity.isFinishing()));
        assertEquals("请假申请已提交", ShadowToast.getTextOfLatestToast());
        List<Leave> leaves = await(cb -> repository.listLeaves(UserSession.getOrg(), "0", 0, cb, "test"));
        assertEquals(1, leaves.size());
        assertEquals("病假", leaves.get(0).type);
        assertEquals("发烧就医", leaves.get(0).memo);
        AppLeaveRecordWithHandle stored = await(cb -> repository.getLeaveHandle(UserSession.getOrg(), leaves.get(0).uuid, cb, "test"));
        // One document on the stored record shows the cropped photo was uploaded along with the
        // leave.
        assertEquals(1, stored.listDocInfo.size());
    }

    /** Job 22: my leave records list the pending leave; cancelling it removes it from the list. */
    @Test
    public void cancelLeaveFromRecordsRemovesIt() throws Exception {
        login(EMPLOYEE);
        // The leave covers today's work hours; its id is kept to check later that it is gone.
        String uuid = applyLeave("5", "回家探亲", 0);
        LeaveRecordFragment page = open(LeaveRecordFragment.class, null);
        RecyclerView list = page.getView().findViewById(R.id.leave_record_list);
        // Both conditions are needed: the adapter can report the item before the row view exists.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null));
        View row = row(list, 0);
        assertEquals("年假", ((TextView) row.findViewById(R.id.leave_type)).getText().toString());
        assertEquals("回家探亲", ((TextView) row.findViewById(R.id.leave_memo)).getText().toString());
        View cancel = row.findViewById(R.id.leave_cancel);
        // The cancel button is shown on this pending leave.
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performClick();
        Dialog confirm = latestDialog();
        assertEquals("确定要撤销吗？", ((TextView) confirm.findViewById(R.id.confirm_content)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();

        // Success means the adapter is empty while the list view itself stays visible.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 0 && list.getVisibility() == View.VISIBLE));
        // Once cancelled the leave is no longer on the server, so fetching it must fail;
        // awaitError returns "code message".
        String error = LeaveAndBusinessJobsTest.<AppLeaveRecordWithHandle>awaitError(cb -> repository.getLeaveHandle(UserSession.getOrg(), uuid, cb, "test"));
        assertNotNull(error);
    }

    /** Jobs 22, 25: the records' time filter lists today's, planned and past records apart. */
    @Test
    public void recordTimeFilterListsTodayPlannedAndPast() throws Exception {
        login(EMPLOYEE);
        // Three leaves, yesterday, today and a week ahead, so each of the three filters should
        // list exactly one.
        applyLeave("5", "昨天的假", -1);
        applyLeave("5", "今天的假", 0);
        applyLeave("5", "下周的假", 7);
        LeaveRecordFragment leaves = open(LeaveRecordFragment.class, null);
        RecyclerView leaveList = leaves.getView().findViewById(R.id.leave_record_list);
        assertTrue(waitFor(() -> leaveList.getAdapter().getItemCount() == 3));
        TextView leaveFilter = leaves.getView().findViewById(R.id.leave_status_type);
        assertTrue(filterTo(leaveFilter, leaveList, "今日", "今天的假"));
        assertTrue(filterTo(leaveFilter, leaveList, "计划", "下周的假"));
        assertTrue(filterTo(leaveFilter, leaveList, "历史", "昨天的假"));

        // Trips today and a week ahead; the planned filter should keep only the later one.
        applyBusinessOut("宏达客户", 0);
        applyBusinessOut("远航物流", 7);
        BusinessRecordFragment trips = open(BusinessRecordFragment.class, null);
        RecyclerView tripList = trips.getView().findViewById(R.id.business_record_list);
        assertTrue(waitFor(() -> tripList.getAdapter().getItemCount() == 2));
        assertTrue(filterTo(trips.getView().findViewById(R.id.business_status_type), tripList, "计划", "远航物流"));
    }

    /** Job 23: apply a business-out whose place is picked by searching in the place picker. */
    @Test
    public void applyBusinessOutWithPickedPlaceSendsPlace() throws Exception {
        login(EMPLOYEE);
        ApplyBusinessOutFragment page = open(ApplyBusinessOutFragment.class, null);
        Activity activity = page.getActivity();
        View view = page.getView();
        ((EditText) view.findViewById(R.id.business_company)).setText("宏达客户");
        ((EditText) view.findViewById(R.id.reason_detail)).setText("合同洽谈");

        // The place picker is started for a result, so its intent is taken from the for-result
        // queue.
        view.findViewById(R.id.business_select_loc).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PoiSelectedActivity.class.getName(), pick.intent.getComponent().getClassName());
        PoiSelectedActivity picker = Robolectric.buildActivity(PoiSelectedActivity.class, pick.intent).setup().get();
        pump(300);
        picker.findViewById(R.id.search_box).performClick();
        Dialog search = latestDialog();
        ((EditText) search.findViewById(R.id.poi_search)).setText("31.2400, 121.4800");
        RecyclerView results = search.findViewById(R.id.poi_list);
        assertTrue(waitFor(() -> results.getAdapter().getItemCount() == 2 && row(results, 1) != null));
        View place = row(results, 1);
        assertEquals("31.240000, 121.480000", ((TextView) place.findViewById(R.id.poi_info)).getText().toString());
        place.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is forwarded by hand, and the page fills the address field from it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("31.240000, 121.480000", ((TextView) view.findViewById(R.id.business_company_address)).getText().toString());

        view.findViewById(R.id.submit).performClick();

        assertTrue(waitFor(() -> activity.isFinishing()));
        assertEquals("外出申请已提交", ShadowToast.getTextOfLatestToast());
        BusinessRecordsResult mine = await(cb -> repository.listBusinessRecords(UserSession.getOrg(), 0, 0, "", cb, "test"));
        assertEquals(1, mine.list.size());
        BusinessSign sent = mine.list.get(0);
        assertEquals("宏达客户", sent.company);
        assertEquals("31.240000, 121.480000", sent.address);
        // The coordinates are sent as strings; they are parsed and compared within 0.01 degrees.
        assertEquals(31.24, Double.parseDouble(sent.busiLat), 0.01);
        assertEquals(121.48, Double.parseDouble(sent.busiLng), 0.01);
    }

    /** Job 24: a place used in an earlier application is offered in the address history and fills the form. */
    @Test
    public void addressHistoryFillsTheApplication() throws Exception {
        login(EMPLOYEE);
        // The first application is only there to put a place into the address history.
        ApplyBusinessOutFragment first = open(ApplyBusinessOutFragment.class, null);
        ((EditText) first.getView().findViewById(R.id.business_company)).setText("宏达客户");
        ((EditText) first.getView().findViewById(R.id.reason_detail)).setText("合同洽谈");
        first.getView().findViewById(R.id.submit).performClick();
        assertTrue(waitFor(() -> first.getActivity().isFinishing()));

        ApplyBusinessOutFragment page = open(ApplyBusinessOutFragment.class, null);
        Activity activity = page.getActivity();
        page.getView().findViewById(R.id.business_select_history).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The history page comes back as the intent the form started for a result, hosted in a
        // SinglePageActivity.
        BusinessHistoryFragment history = openIntent(pick.intent);
        RecyclerView list = history.getView().findViewById(R.id.business_history_list);
        // The list has two items: a header at position 0 and the earlier place at position 1.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2 && row(list, 1) != null));
        assertEquals("历史记录", ((TextView) row(list, 0).findViewById(R.id.business_history_header)).getText().toString());
        View entry = row(list, 1);
        assertEquals("宏达客户", ((TextView) entry.findViewById(R.id.business_history_name)).getText().toString());

        // The tap goes to the swipe layout's surface view, the part of the entry that takes
        // clicks.
        entry.findViewById(R.id.swipe_surface_view).performClick();

        Activity historyActivity = history.getActivity();
        assertTrue(historyActivity.isFinishing());
        // Passing the history page's result code and intent back makes the form fill the company
        // field.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(historyActivity).getResultCode(), shadowOf(historyActivity).getResultIntent());
        assertEquals("宏达客户", ((EditText) page.getView().findViewById(R.id.business_company)).getText().toString());
    }

    /** Job 25: my business-out records list an approved trip; signing it from the list marks it signed; a tap opens it. */
    @Test
    public void signApprovedBusinessOutFromRecords() throws Exception {
        String uuid = approvedBusinessOut("宏达客户");
        BusinessRecordFragment page = open(BusinessRecordFragment.class, null);
        RecyclerView list = page.getView().findViewById(R.id.business_record_list);
        // approvedBusinessOut leaves the employee logged in, so the list shows that trip.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null));
        View row = row(list, 0);
        assertEquals("宏达客户", ((TextView) row.findViewById(R.id.business_company)).getText().toString());
        View sign = row.findViewById(R.id.business_sign);
        assertEquals(View.VISIBLE, sign.getVisibility());

        sign.performClick();

        // The toast confirms the sign was accepted; the row is re-read afterwards because the list
        // rebinds it.
        assertTrue(waitFor(() -> "外出签到成功".equals(ShadowToast.getTextOfLatestToast())));
        // After signing, the row hides its sign button and shows a status instead, and the stored
        // status becomes SignedOK.
        assertTrue(waitFor(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.business_sign).getVisibility() == View.GONE
                && row(list, 0).findViewById(R.id.business_status).getVisibility() == View.VISIBLE));
        AppBusinessRecordWithHandle stored = await(cb -> repository.getBusinessHandle(UserSession.getOrg(), uuid, cb, "test"));
        assertEquals(BusinessRecordStatus.SignedOK, stored.status);

        // A row tap opens the record's detail (taps on a row's parts are 500 ms apart at least).
        pump(600);
        row(list, 0).performClick();
        // The tap starts a detail page hosted in SinglePageActivity; it is built from that intent.
        Fragment detail = openIntent(shadowOf(page.getActivity()).getNextStartedActivity());
        // The detail shows the company and the reason sent by applyBusinessOut.
        assertTrue(waitFor(() -> ProfileJobsTest.texts(detail.getView()).contains("宏达客户")));
        assertTrue(ProfileJobsTest.texts(detail.getView()).contains("拜访客户"));
    }

    /** Job 25: today's sign map shows the trip's marker; tapping it opens its panel, and signing there signs the trip. */
    @Test
    public void signFromTodaysSignMap() throws Exception {
        String uuid = approvedBusinessOut("宏达客户");
        BusinessRecordFragment records = open(BusinessRecordFragment.class, null);
        RecyclerView list = records.getView().findViewById(R.id.business_record_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        // The location button opens today's sign map as its own single page.
        records.getView().findViewById(R.id.business_loc).performClick();
        BusinessSignMapFragment map = openIntent(shadowOf(records.getActivity()).getNextStartedActivity());
        MapView mapView = map.getView().findViewById(R.id.map_view);
        View panel = map.getView().findViewById(R.id.business_sign_panel);
        // the single marker is centred; tap just above the centre, where its icon is drawn
        assertTrue(waitFor(() -> {
            // The map may not be laid out or may lack its marker at first, so the tap is repeated
            // on each poll until the panel shows; 5 pixels above the centre hits the marker icon.
            tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 5);
            return panel.getVisibility() == View.VISIBLE;
        }));
        assertEquals("宏达客户", ((TextView) map.getView().findViewById(R.id.business_company)).getText().toString());
        TextView sign = map.getView().findViewById(R.id.business_sign);
        assertEquals(View.VISIBLE, sign.getVisibility());

        sign.performClick();

        assertTrue(waitFor(() -> "外出签到成功".equals(ShadowToast.getTextOfLatestToast())));
        AppBusinessRecordWithHandle stored = await(cb -> repository.getBusinessHandle(UserSession.getOrg(), uuid, cb, "test"));
        assertEquals(BusinessRecordStatus.SignedOK, stored.status);
    }

    /** Job 25: the sign detail map of a signed trip shows how far the sign was from the trip's place. */
    @Test
    public void signDetailShowsDistanceToTripPlace() throws Exception {
        String uuid = approvedBusinessOut("宏达客户");
        BusinessRecordsResult before = await(cb -> repository.listBusinessRecords(UserSession.getOrg(), 0, 0, "", cb, "test"));
        // Location is started and a fix awaited, because the sign needs a current position.
        LocationHelper.startLocation();
        assertTrue(waitFor(() -> LocationHelper.getLastLocation() != null));
        AtomicReference<BusinessSign> signed = new AtomicReference<>();
        // The sign is submitted directly for the first listed record, without a page, and the
        // callback records the signed result.
        BusinessSignUtils.submitBusinessSign(null, before.list.get(0).uuid, "test", new BusinessSignUtils.BusinessSignCallback() {
            @Override public void onSigned(BusinessSign sign) { signed.set(sign); }
            @Override public void onSignFailed() { }
        });
        assertTrue(waitFor(() -> signed.get() != null));
        AppBusinessRecordWithHandle record = await(cb -> repository.getBusinessHandle(UserSession.getOrg(), uuid, cb, "test"));
        Bundle args = new Bundle();
        // The detail page reads its map mode from "business_map_type" and the record from
        // "business_detail".
        args.putInt("business_map_type", 2);
        args.putParcelable("business_detail", record);

        BusinessSignDetailFragment detail = open(BusinessSignDetailFragment.class, args);

        String text = ((TextView) detail.getView().findViewById(R.id.map_loction)).getText().toString();
        // The label must be the prefix, a number and the metre unit; for "距离终点: 37米" the digits
        // left after stripping are 37.
        assertTrue(text, text.matches("距离终点: \\d+米"));
        int metres = Integer.parseInt(text.replaceAll("\\D", ""));
        // The trip's place is the fixed point applyBusinessOut sends, and the fix is expected
        // within 100 metres of it.
        assertTrue(text, metres < 100);
    }

    /** Job 25: the sign place picker lists the places near the fix, and once closed it no longer hears fixes. */
    @Test
    public void signPlacePickerStopsListeningWhenClosed() throws Exception {
        // The picker is built with no intent and lists places around the current fix.
        ActivityController<SignInPoiSelectedActivity> picker = Robolectric.buildActivity(SignInPoiSelectedActivity.class).setup();
        RecyclerView list = picker.get().findViewById(R.id.poi_list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 1));

        // One extra pause and resume before teardown checks that unregistering holds up after the
        // receiver was registered more than once.
        picker.pause().resume().pause().stop().destroy();

        // LocalBroadcastManager returns false when no receiver matched, so no registration may be
        // left for location changes.
        assertFalse(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(LocationHelper.LOCATION_CHANGED)));
    }

    /** Job 26: the overtime reason for a business-out sign is sent and recorded on the trip. */
    @Test
    public void overtimeReasonIsRecordedOnTheTrip() throws Exception {
        login(EMPLOYEE);
        String uuid = applyBusinessOut("宏达客户", 0);
        Bundle args = new Bundle();
        // The trip's uuid is the "sign_id" the reason page sends with the reason.
        args.putString("sign_id", uuid);
        ReasonForBusinessOvertimeFragment page = open(ReasonForBusinessOvertimeFragment.class, args);
        ((EditText) page.getView().findViewById(R.id.input_content)).setText("客户会议延长");

        page.getView().findViewById(R.id.submit).performClick();

        assertTrue(waitFor(() -> page.getActivity().isFinishing()));
        AppBusinessRecordWithHandle stored = await(cb -> repository.getBusinessHandle(UserSession.getOrg(), uuid, cb, "test"));
        // The stored reason carries the typed text after a prefix, so only containment is checked;
        // the message prints the stored value.
        assertTrue(stored.signedValidReason, stored.signedValidReason.contains("说明：客户会议延长"));
    }

    /** Jobs 21, 23: a form missing its leave type or company is refused on the page and nothing is sent. */
    @Test
    public void incompleteApplicationsAreRefusedWithoutSending() throws Exception {
        login(EMPLOYEE);
        ApplyLeaveFragment leave = open(ApplyLeaveFragment.class, null);
        ((EditText) leave.getView().findViewById(R.id.reason_detail)).setText("发烧就医");
        leave.getView().findViewById(R.id.submit).performClick();
        pump(300);
        // With no leave type picked, the page shows a toast and sends nothing.
        assertEquals("请选择请假类型", ShadowToast.getTextOfLatestToast());

        ApplyBusinessOutFragment out = open(ApplyBusinessOutFragment.class, null);
        ((EditText) out.getView().findViewById(R.id.reason_detail)).setText("合同洽谈");
        out.getView().findViewById(R.id.submit).performClick();
        pump(300);
        // With no company filled in, the business-out page also shows a toast and sends nothing.
        assertEquals("请填写外出公司", ShadowToast.getTextOfLatestToast());

        // The explicit type witnesses give await its T, since the result is used directly instead
        // of being assigned.
        assertTrue(LeaveAndBusinessJobsTest.<List<Leave>>await(cb -> repository.listLeaves(UserSession.getOrg(), "0", 0, cb, "test")).isEmpty());
        assertTrue(LeaveAndBusinessJobsTest.<BusinessRecordsResult>await(cb -> repository.listBusinessRecords(UserSession.getOrg(), 0, 0, "", cb, "test")).list.isEmpty());
    }

    /** Job 23: a start picked later than the end is refused on the page and nothing is sent. */
    @Test
    public void businessOutEndingBeforeItsStartIsRefused() throws Exception {
        login(EMPLOYEE);
        View view = open(ApplyBusinessOutFragment.class, null).getView();
        ((EditText) view.findViewById(R.id.business_company)).setText("宏达客户");
        ((EditText) view.findViewById(R.id.reason_detail)).setText("合同洽谈");
        view.findViewById(R.id.time_from_container).performClick();
        Dialog picker = latestDialog();
        ((WheelView) picker.findViewById(R.id.time_picker2)).setCurrentItem(23);
        picker.findViewById(R.id.time_picker_ok).performClick();
        view.findViewById(R.id.submit).performClick();
        pump(300);
        assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        assertTrue(LeaveAndBusinessJobsTest.<BusinessRecordsResult>await(cb -> repository.listBusinessRecords(UserSession.getOrg(), 0, 0, "", cb, "test")).list.isEmpty());
    }

    // ---- helpers ----

    /** A business-out of the employee around now at the sign-in point, approved by the manager; the employee is logged in after. */
    private String approvedBusinessOut(String company) throws Exception {
        // The employee applies, the manager approves with a comment, then the employee logs back
        // in for the pages that follow.
        login(EMPLOYEE);
        String uuid = applyBusinessOut(company, 0);
        login(MANAGER);
        LeaveAndBusinessJobsTest.<AppBusinessRecordWithHandle>await(cb -> repository.handleBusiness(UserSession.getOrg(), uuid, "同意", false, cb, "test"));
        login(EMPLOYEE);
        return uuid;
    }

    /** Applies a business-out from an hour ago to two hours on, moved by the given days. */
    private String applyBusinessOut(String company, int days) throws Exception {
        // days is widened to long before multiplying, so no int overflow; with days = 7 the shift
        // is 604,800,000 ms.
        long now = System.currentTimeMillis() + days * 86_400_000L;
        // Start is one hour before the shifted now and end two hours after, so with days = 0 the
        // trip spans the current time.
        return await(cb -> repository.applyBusinessOut(UserSession.getOrg(), company, "人民大道200号", "拜访客户",
                now - 3600_000L, now + 2 * 3600_000L, "31.2304", "121.4737", false, cb, "test"));
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F openIntent(Intent intent) {
        // The fragment named in the intent is hosted and returned cast to whatever type the caller
        // expects; pump(300) lets it load first.
        SinglePageActivity activity = Robolectric.buildActivity(SinglePageActivity.class, intent).setup().get();
        pump(300);
        return (F) activity.getSupportFragmentManager().findFragmentById(R.id.single_page_container);
    }

    private static void tap(View view, float x, float y) {
        // Both events share the same down time, and the up comes 50 ms later, so the view sees one
        // short tap at (x, y).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Applies a leave over the work hours of today, moved by the given days. */
    private String applyLeave(String type, String reason, int days) throws Exception {
        // Start and end follow the organisation's work day and move by whole days, so days = -1
        // gives yesterday's work hours.
        long start = UserSession.getOrgConfig().getTodayStart().getTimeInMillis() + days * 86_400_000L;
        long end = UserSession.getOrgConfig().getTodayEnd().getTimeInMillis() + days * 86_400_000L;
        return await(cb -> repository.applyLeave(UserSession.getOrg(), type, reason, start, end, false, cb, "test"));
    }

    private static File writePhoto(String name) throws Exception {
        // The photo goes into the app's files directory, and an existing file of the same name is
        // overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        return file;
    }

    /** Picks a time filter on a record page; true once it lists one record alone, showing the given text. */
    private static boolean filterTo(TextView filter, RecyclerView list, String label, String shown) throws Exception {
        // Taps on a filter and on its menu count only 500 ms apart.
        pump(600);
        filter.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Lets the popup's menu bind its rows before their texts are read.
        pump(100);
        RecyclerView menu = popup.getContentView().findViewById(R.id.popup_menu_list);
        // Every menu entry whose text equals the label is clicked; if none matches, nothing is
        // clicked and the wait below fails.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (label.equals(((TextView) menu.getChildAt(i).findViewById(R.id.menu_name)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        // True only when a single record remains and its row shows the expected text.
        return waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null
                && ProfileJobsTest.texts(row(list, 0)).contains(shown));
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView bind holders for
        // visible positions; null means the position is not bound yet, so callers poll.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static void clickText(Dialog dialog, String text) {
        // The text is searched in the dialog's whole decor view; the test fails when no view shows
        // it.
        View v = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no view with text " + text, v);
        v.performClick();
    }

    /** Runs a repository call and returns its result; fails on an error answer. */
    private static <T> T await(Consumer<ResultCallback<T>> call) throws Exception {
        // A two-slot array, result then error text, lets a null result still count as an answer.
        AtomicReference<Object[]> out = new AtomicReference<>();
        call.accept(new ResultCallback<T>() {
            @Override public void onSuccess(T result) { out.set(new Object[]{result, null}); }
            @Override public void onError(int code, String errMsg) { out.set(new Object[]{null, code + " " + errMsg}); }
        });
        // Waits until either callback has fired before reading the outcome.
        assertTrue(waitFor(() -> out.get() != null));
        if (out.get()[1] != null) {
            // An error answer turns into an AssertionError carrying "code message".
            throw new AssertionError("server refused: " + out.get()[1]);
        }
        @SuppressWarnings("unchecked") T result = (T) out.get()[0];
        return result;
    }

    /** Runs a repository call expected to fail and returns its error message. */
    private static <T> String awaitError(Consumer<ResultCallback<T>> call) throws Exception {
        // A non-null value means the error callback fired; its "code message" text is returned.
        AtomicReference<String> out = new AtomicReference<>();
        call.accept(new ResultCallback<T>() {
            @Override public void onSuccess(T result) { out.set(null); throw new AssertionError("expected an error"); }
            @Override public void onError(int code, String errMsg) { out.set(code + " " + errMsg); }
        });
        assertTrue(waitFor(() -> out.get() != null));
        return out.get();
    }
}
