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
 * Wraps ServerApi business calls. In every method, a leading tag parameter is sent as a request
 * value, and the final tag2 is the request tag.
 */
public class BusinessRepository {

    /**
     * The three audit lists send identical arguments to the same call. Only the TypeToken differs,
     * and it alone decides which record type the detail JSON is parsed into.
     */
    public void listBusinessAudit(String tag, int pageId, int pageSize, Map<String, String> filter, final ResultCallback<ApprovalRecord<AppBusinessRecordWithAudit>> callback, String tag2) {
        ServerApi.getAuditList(tag, pageId, pageSize, filter, new ApiCallback<>(callback, new TypeToken<ApprovalRecord<AppBusinessRecordWithAudit>>() {
        }), tag2);
    }

    public void listLeaveAudit(String tag, int pageId, int pageSize, Map<String, String> filter, final ResultCallback<ApprovalRecord<AppLeaveRecordWithAudit>> callback, String tag2) {
        ServerApi.getAuditList(tag, pageId, pageSize, filter, new ApiCallback<>(callback, new TypeToken<ApprovalRecord<AppLeaveRecordWithAudit>>() {
        }), tag2);
    }

    public void listMakeupAudit(String tag, int pageId, int pageSize, Map<String, String> filter, final ResultCallback<ApprovalRecord<AppMakeupTimeRecordWithAudit>> callback, String tag2) {
        ServerApi.getAuditList(tag, pageId, pageSize, filter, new ApiCallback<>(callback, new TypeToken<ApprovalRecord<AppMakeupTimeRecordWithAudit>>() {
        }), tag2);
    }

    /**
     * pageId and pageSize are forwarded without bounds checks, so zero or negative values reach
     * the request unchanged.
     */
    public void listBusinessRecords(String tag, int pageId, int pageSize, String id, final ResultCallback<BusinessRecordsResult> callback, String tag2) {
        ServerApi.getBusiOutRecords(tag, pageId, pageSize, id, new ApiCallback<BusinessRecordsResult>(callback, new TypeToken<BusinessRecordsResult>() {
        }), tag2);
    }

    /**
     * id and idNumber are doubles, forwarded as given with no rounding or formatting here.
     */
    public void signBusiness(String tag, double id, double idNumber, String url, String brand, String position, String plateNumber, final ResultCallback<BusinessSign> callback, String tag2) {
        ServerApi.uploadBusiOutSign(tag, id, idNumber, url, brand, position, plateNumber, new ApiCallback<BusinessSign>(callback, new TypeToken<BusinessSign>() {
        }), tag2);
    }

    /**
     * Parses the list through ApiCallback with a list TypeToken rather than ListCallback. A null
     * detail therefore becomes "" before parsing.
     */
    public void listLeaves(String tag, String leaveType, int time, final ResultCallback<List<Leave>> callback, String tag2) {
        ServerApi.getLeaveRecords(tag, leaveType, time, new ApiCallback<List<Leave>>(callback, new TypeToken<List<Leave>>() {
        }), tag2);
    }

    public void getLeaveHandle(String tag, String urgent, final ResultCallback<AppLeaveRecordWithHandle> callback, String tag2) {
        ServerApi.getApplyLeave(tag, urgent, new ApiCallback<>(callback, new TypeToken<AppLeaveRecordWithHandle>() {
        }), tag2);
    }

    public void getBusinessHandle(String tag, String position, final ResultCallback<AppBusinessRecordWithHandle> callback, String tag2) {
        ServerApi.getBusiOutRecord(tag, position, new ApiCallback<AppBusinessRecordWithHandle>(callback, new TypeToken<AppBusinessRecordWithHandle>() {
        }), tag2);
    }

    public void getMakeupHandle(String tag, String id, final ResultCallback<AppMakeupTimeRecordWithHandle> callback, String tag2) {
        ServerApi.getMakeupTime(tag, id, new ApiCallback<AppMakeupTimeRecordWithHandle>(callback, new TypeToken<AppMakeupTimeRecordWithHandle>() {
        }), tag2);
    }

    /**
     * The boolean is forwarded as the fourth request value. The same applies to handleBusiness and
     * handleLeave.
     */
    public void handleMakeup(String tag, String remark, String reason, boolean isAdmin, final ResultCallback<AppMakeupTimeRecordWithHandle> callback, String tag2) {
        ServerApi.replyMakeupTime(tag, remark, reason, isAdmin, new ApiCallback<AppMakeupTimeRecordWithHandle>(callback, new TypeToken<AppMakeupTimeRecordWithHandle>() {
        }), tag2);
    }

    public void handleBusiness(String tag, String phone, String type, boolean checkIn, final ResultCallback<AppBusinessRecordWithHandle> callback, String tag2) {
        ServerApi.replyBusiOut(tag, phone, type, checkIn, new ApiCallback<AppBusinessRecordWithHandle>(callback, new TypeToken<AppBusinessRecordWithHandle>() {
        }), tag2);
    }

    public void handleLeave(String tag, String id, String name, boolean isAdmin, final ResultCallback<AppLeaveRecordWithHandle> callback, String tag2) {
        ServerApi.replyLeave(tag, id, name, isAdmin, new ApiCallback<AppLeaveRecordWithHandle>(callback, new TypeToken<AppLeaveRecordWithHandle>() {
        }), tag2);
    }

    /**
     * Calls returning String go through the default ApiCallback. A 200 response with no detail is
     * handled as "" instead of failing outright.
     */
    public void withdrawRequest(String tag, String phone, final ResultCallback<String> callback, String tag2) {
        ServerApi.deleteApplyLeave(tag, phone, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag2);
    }

    public void remindApprover(String tag, String phone, final ResultCallback<String> callback, String tag2) {
        ServerApi.deleteBusiOutRecord(tag, phone, new ApiCallback<String>(callback, new TypeToken<String>() {
        }), tag2);
    }

    public void revokeRecord(String tag, String position, final ResultCallback<String> callback, String tag2) {
        ServerApi.cancelBusiOutRecord(tag, position, new ApiCallback<String>(callback, new TypeToken<String>() {
        }), tag2);
    }

    /**
     * id, id1 and tag are sent in that order, and tag2 is the request tag.
     */
    public void getRecordStatistics(String id, String id1, String tag, final ResultCallback<AppRecordStatisicsDto> callback, String tag2) {
        ServerApi.getStatistics(id, id1, tag, new ApiCallback<AppRecordStatisicsDto>(callback, new TypeToken<AppRecordStatisicsDto>() {
        }), tag2);
    }

    public void confirmBusiness(String name, String name1, String extra, final ResultCallback<String> callback, String tag) {
        ServerApi.submitLateForBusi(name, name1, extra, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    /**
     * Static, unlike every other method here, so it can be called without an instance.
     */
    public static void deleteBusiness(String tag, String idNumber, String name, final ResultCallback<String> callback, String tag2) {
        ServerApi.submitLateRecord(tag, idNumber, name, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag2);
    }

    /**
     * All nine request values are forwarded by position. Several adjacent Strings and longs would
     * still compile if swapped, so their order must match the ServerApi parameter order exactly.
     */
    public void submitLeave(String tag, String name, String idCard, String name2, long id, long dateStart, String dateEnd, String type, boolean remark, final ResultCallback<String> callback, String tag2) {
        ServerApi.applyBusinessOut(tag, name, idCard, name2, id, dateStart, dateEnd, type, remark, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag2);
    }

    /**
     * Forwarded by position as well. time and startTime are both longs, so swapping them would
     * compile unnoticed.
     */
    public void submitMakeup(String tag, String type, String status, long time, long startTime, boolean isAdmin, final ResultCallback<String> callback, String tag2) {
        ServerApi.applyLeave(tag, type, status, time, startTime, isAdmin, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag2);
    }

    public void getLeaveDetail(String tag, String photo, String name, final ResultCallback<AppLeaveRecordWithHandle> callback, String tag2) {
        ServerApi.uploadLeaveAttachment(tag, photo, name, new ApiCallback<>(callback, new TypeToken<AppLeaveRecordWithHandle>() {
        }), tag2);
    }
}
