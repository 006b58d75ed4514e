/*
 * Issues the business-out, leave and make-up requests of one organisation: audit lists, records,
 * sign-ins, replies, withdrawals and applications. Each method calls one ServerApi function with
 * its arguments by position. It wraps the caller's ResultCallback in an ApiCallback whose
 * TypeToken names the model the detail is parsed into. Methods that only confirm an action use
 * TypeToken<String>, so the detail text reaches onSuccess. The trailing braces on each TypeToken
 * create an anonymous subclass, whose generic superclass keeps type arguments such as
 * ApprovalRecord<AppLeaveRecordWithAudit> past erasure.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.AppBusinessRecordWithAudit;
import com.valrodor.uzenith.data.model.AppBusinessRecordWithHandle;
import com.valrodor.uzenith.data.model.AppLeaveRecordWithAudit;
import com.valrodor.uzenith.data.model.AppLeaveRecordWithHandle;
import com.valrodor.uzenith.data.model.AppMakeupTimeRecordWithAudit;
import com.valrodor.uzenith.data.model.AppMakeupTimeRecordWithHandle;
import com.valrodor.uzenith.data.model.AppRecordStatisicsDto;
import com.valrodor.uzenith.data.model.ApprovalRecord;
import com.valrodor.uzenith.data.model.BusinessRecordsResult;
import com.valrodor.uzenith.data.model.BusinessSign;
import com.valrodor.uzenith.data.model.Leave;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Wraps ServerApi business calls. In every method, the parameters carry ServerApi's names and the
 * final tag is the request tag.
 */
public class BusinessRepository {

    /**
     * The three audit lists send the same getAuditList request and differ only in the record type
     * the detail is parsed into, so the caller must pick the method that matches the type it
     * passes.
     */
    public void listBusinessAudit(String orgId, int type, int pageIndex, Map<String, String> params, final ResultCallback<ApprovalRecord<AppBusinessRecordWithAudit>> callback, String tag) {
        // The diamond infers ApprovalRecord<AppBusinessRecordWithAudit> from the callback and the
        // TypeToken, which must agree or the call does not compile.
        ServerApi.getAuditList(orgId, type, pageIndex, params, new ApiCallback<>(callback, new TypeToken<ApprovalRecord<AppBusinessRecordWithAudit>>() {
        }), tag);
    }

    public void listLeaveAudit(String orgId, int type, int pageIndex, Map<String, String> params, final ResultCallback<ApprovalRecord<AppLeaveRecordWithAudit>> callback, String tag) {
        ServerApi.getAuditList(orgId, type, pageIndex, params, new ApiCallback<>(callback, new TypeToken<ApprovalRecord<AppLeaveRecordWithAudit>>() {
        }), tag);
    }

    public void listMakeupAudit(String orgId, int type, int pageIndex, Map<String, String> params, final ResultCallback<ApprovalRecord<AppMakeupTimeRecordWithAudit>> callback, String tag) {
        ServerApi.getAuditList(orgId, type, pageIndex, params, new ApiCallback<>(callback, new TypeToken<ApprovalRecord<AppMakeupTimeRecordWithAudit>>() {
        }), tag);
    }

    /**
     * signType and applyType are forwarded without bounds checks, so zero or negative values reach
     * the request unchanged.
     */
    public void listBusinessRecords(String orgId, int signType, int applyType, String searchKey, final ResultCallback<BusinessRecordsResult> callback, String tag) {
        ServerApi.getBusiOutRecords(orgId, signType, applyType, searchKey, new ApiCallback<BusinessRecordsResult>(callback, new TypeToken<BusinessRecordsResult>() {
        }), tag);
    }

    /**
     * lat and lng are doubles, forwarded as given with no rounding or formatting here.
     */
    public void signBusiness(String orgId, double lat, double lng, String busiSignuuid, String location, String memo, String imagePath, final ResultCallback<BusinessSign> callback, String tag) {
        ServerApi.uploadBusiOutSign(orgId, lat, lng, busiSignuuid, location, memo, imagePath, new ApiCallback<BusinessSign>(callback, new TypeToken<BusinessSign>() {
        }), tag);
    }

    /**
     * The detail is parsed as one whole List<Leave> by ApiCallback rather than element by element
     * through ListCallback, and an unparsable detail gives PARSE_ERROR_CODE.
     */
    public void listLeaves(String orgId, String leaveType, int applyType, final ResultCallback<List<Leave>> callback, String tag) {
        ServerApi.getLeaveRecords(orgId, leaveType, applyType, new ApiCallback<List<Leave>>(callback, new TypeToken<List<Leave>>() {
        }), tag);
    }

    public void getLeaveHandle(String orgId, String leaveUuid, final ResultCallback<AppLeaveRecordWithHandle> callback, String tag) {
        ServerApi.getApplyLeave(orgId, leaveUuid, new ApiCallback<>(callback, new TypeToken<AppLeaveRecordWithHandle>() {
        }), tag);
    }

    public void getBusinessHandle(String orgId, String busiOutUuid, final ResultCallback<AppBusinessRecordWithHandle> callback, String tag) {
        ServerApi.getBusiOutRecord(orgId, busiOutUuid, new ApiCallback<AppBusinessRecordWithHandle>(callback, new TypeToken<AppBusinessRecordWithHandle>() {
        }), tag);
    }

    public void getMakeupHandle(String orgId, String makeupUuid, final ResultCallback<AppMakeupTimeRecordWithHandle> callback, String tag) {
        ServerApi.getMakeupTime(orgId, makeupUuid, new ApiCallback<AppMakeupTimeRecordWithHandle>(callback, new TypeToken<AppMakeupTimeRecordWithHandle>() {
        }), tag);
    }

    /**
     * The three handle methods reply to a request with replyMemo and isRefuse and get the updated
     * record back, parsed into the same type that the matching get method uses.
     */
    public void handleMakeup(String orgId, String makeupTimeUuid, String replyMemo, boolean isRefuse, final ResultCallback<AppMakeupTimeRecordWithHandle> callback, String tag) {
        ServerApi.replyMakeupTime(orgId, makeupTimeUuid, replyMemo, isRefuse, new ApiCallback<AppMakeupTimeRecordWithHandle>(callback, new TypeToken<AppMakeupTimeRecordWithHandle>() {
        }), tag);
    }

    public void handleBusiness(String orgId, String busiOutUuid, String replyMemo, boolean isRefuse, final ResultCallback<AppBusinessRecordWithHandle> callback, String tag) {
        ServerApi.replyBusiOut(orgId, busiOutUuid, replyMemo, isRefuse, new ApiCallback<AppBusinessRecordWithHandle>(callback, new TypeToken<AppBusinessRecordWithHandle>() {
        }), tag);
    }

    public void handleLeave(String orgId, String leaveUuid, String replyMemo, boolean isRefuse, final ResultCallback<AppLeaveRecordWithHandle> callback, String tag) {
        ServerApi.replyLeave(orgId, leaveUuid, replyMemo, isRefuse, new ApiCallback<AppLeaveRecordWithHandle>(callback, new TypeToken<AppLeaveRecordWithHandle>() {
        }), tag);
    }

    /**
     * With a String TypeToken, success delivers the detail text; a detail that ApiCallback cannot
     * turn into a String is reported as a parse error instead.
     */
    public void withdrawRequest(String orgId, String leaveUuid, final ResultCallback<String> callback, String tag) {
        ServerApi.deleteApplyLeave(orgId, leaveUuid, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    /**
     * deleteBusiOutRecord and revokeRecord take the same arguments and result type, so only the
     * method chosen decides whether the delete or the cancel request is sent.
     */
    public void deleteBusiOutRecord(String orgId, String uuid, final ResultCallback<String> callback, String tag) {
        ServerApi.deleteBusiOutRecord(orgId, uuid, new ApiCallback<String>(callback, new TypeToken<String>() {
        }), tag);
    }

    public void revokeRecord(String orgId, String uuid, final ResultCallback<String> callback, String tag) {
        ServerApi.cancelBusiOutRecord(orgId, uuid, new ApiCallback<String>(callback, new TypeToken<String>() {
        }), tag);
    }

    /**
     * orgId, startDate and endDate are sent in that order, and tag is the request tag.
     */
    public void getRecordStatistics(String orgId, String startDate, String endDate, final ResultCallback<AppRecordStatisicsDto> callback, String tag) {
        ServerApi.getStatistics(orgId, startDate, endDate, new ApiCallback<AppRecordStatisicsDto>(callback, new TypeToken<AppRecordStatisicsDto>() {
        }), tag);
    }

    public void submitLateForBusi(String orgId, String busiOutUuid, String memo, final ResultCallback<String> callback, String tag) {
        ServerApi.submitLateForBusi(orgId, busiOutUuid, memo, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    /**
     * Static, unlike the rest, so it can be called without a BusinessRepository; the class holds
     * no state, so it behaves like the instance methods.
     */
    public static void submitLateRecord(String orgId, String availableRecordUuid, String memo, final ResultCallback<String> callback, String tag) {
        ServerApi.submitLateRecord(orgId, availableRecordUuid, memo, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    /**
     * coName, coAddress, reason, wPoints and toWPoint are all Strings passed by position, so
     * mixing up their order still compiles; isCopyHr is forwarded as given.
     */
    public void applyBusinessOut(String orgId, String coName, String coAddress, String reason, long startTime, long endTime, String wPoints, String toWPoint, boolean isCopyHr, final ResultCallback<String> callback, String tag) {
        ServerApi.applyBusinessOut(orgId, coName, coAddress, reason, startTime, endTime, wPoints, toWPoint, isCopyHr, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    /**
     * Forwarded by position as well. startTime and endTime are both longs, so swapping them would
     * compile unnoticed.
     */
    public void applyLeave(String orgId, String leaveType, String reason, long startTime, long endTime, boolean isCopyHr, final ResultCallback<String> callback, String tag) {
        ServerApi.applyLeave(orgId, leaveType, reason, startTime, endTime, isCopyHr, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    /**
     * Uploads the file at imagePath for leaveUuid; success returns the refreshed
     * AppLeaveRecordWithHandle rather than a String.
     */
    public void uploadLeaveAttachment(String orgId, String leaveUuid, String imagePath, final ResultCallback<AppLeaveRecordWithHandle> callback, String tag) {
        ServerApi.uploadLeaveAttachment(orgId, leaveUuid, imagePath, new ApiCallback<>(callback, new TypeToken<AppLeaveRecordWithHandle>() {
        }), tag);
    }
}
