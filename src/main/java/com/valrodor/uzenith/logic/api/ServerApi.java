/*
 * Builds HTTP calls for an attendance and HR app and hands each one to VolleyRequests, with the
 * outcome going to the caller's ResponseCallback and the loading string passed through unchanged.
 * Every URL starts from AppUrls.apiUrl, and most add "/org/" plus the caller's orgId and an
 * endpoint path. Requests go out in three ways: postRequest with a Request wrapper whose detail
 * holds a model object or a bare String, request with a numeric code and an optional parameter
 * map, and uploadFile or uploadFiles for file uploads. The class keeps no state of its own. The
 * sign methods read shared values at call time from UserSession, UZenithApplication and
 * DeviceUtils2.
 */
package com.valrodor.uzenith.logic.api;

import android.text.TextUtils;

import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.AppApplyMakupTime;
import com.valrodor.uzenith.data.model.AppAuditSearchDomain;
import com.valrodor.uzenith.data.model.AppBusiOutSign;
import com.valrodor.uzenith.data.model.AppEmployeeVo;
import com.valrodor.uzenith.data.model.ApplyBusinessOut;
import com.valrodor.uzenith.data.model.ApplyLeave;
import com.valrodor.uzenith.data.model.Login;
import com.valrodor.uzenith.data.model.ModProfile;
import com.valrodor.uzenith.data.model.ModPwd;
import com.valrodor.uzenith.data.model.RecordAuditDto;
import com.valrodor.uzenith.data.model.Request;
import com.valrodor.uzenith.data.model.SignResult;
import com.valrodor.uzenith.data.model.SignResultEx;
import com.valrodor.uzenith.data.model.SmsDto;
import com.valrodor.uzenith.dictionary.AppUrls;
import com.valrodor.uzenith.module.map.MapUtils;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器API
 */
public class ServerApi {
    // 用户登录
    public static void login(String userName, String password, ResponseCallback responseCallback, String loading) {
        // The URL has no "/org/" segment, unlike most calls here, so login needs no orgId. The
        // Login object carries userName and password exactly as given.
        Request<Login> request = new Request<>();
        Login login = new Login();
        login.username = userName;
        login.password = password;
        // method is left null here, as in updatePassword, verifySmsCode and submitEmplImprove,
        // while most other posts set "post". Keep each call's value as it is, because the wrapper
        // is handed whole to VolleyRequests.postRequest.
        request.method = null;
        request.detail = login;
        VolleyRequests.postRequest(new StringBuilder(AppUrls.apiUrl).append("/user-login.json").toString(), request, responseCallback, loading);
    }

    // 退出登录
    public static void logout(ResponseCallback responseCallback, String loading) {
        // Logout has no payload, so detail is set to an empty String rather than left unset, and
        // the URL needs no orgId.
        Request<String> request = new Request<>();
        request.method = "post";
        request.detail = "";
        VolleyRequests.postRequest(new StringBuilder(AppUrls.apiUrl).append("/logout.json").toString(), request, responseCallback, loading);
    }

    // 验证密码是否正确
    public static void validatePassword(String orgId, String password, ResponseCallback responseCallback, String loading) {
        // The password is the whole detail, a bare String rather than a model object. orgId is
        // spliced into the path as given, so orgId "42" yields apiUrl + "/org/42/valid-pass.json".
        Request<String> request = new Request<>();
        request.method = "post";
        request.detail = password;
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/valid-pass.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 修改密码
    public static void updatePassword(String orgId, String oldPwd, String newPwd, ResponseCallback responseCallback, String loading) {
        // The ModPwd must be created before its fields are assigned, because the next two lines
        // write through request.detail. Old and new password travel together in one object.
        Request<ModPwd> request = new Request<>();
        request.method = null;
        request.detail = new ModPwd();
        request.detail.oldPwd = oldPwd;
        request.detail.newPwd = newPwd;
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/update-password.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 修改简介
    public static void updateProfile(String orgId, String profile, ResponseCallback responseCallback, String loading) {
        // The profile text is wrapped in a ModProfile rather than sent as a bare String, unlike
        // validatePassword and submitFeedback.
        Request<ModProfile> request = new Request<>();
        request.method = "post";
        request.detail = new ModProfile();
        request.detail.profile = profile;
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/empl/profile.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 上传头像
    public static void uploadAvatar(String orgId, String avatarPath, ResponseCallback responseCallback, String loading) {
        // No Request wrapper is built: VolleyRequests.uploadFile sends the file at avatarPath
        // under the form field name "file", the same field name every upload in this class uses.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/empl/avatar.json").toString();
        VolleyRequests.uploadFile(url, "file", avatarPath, responseCallback, loading);
    }

    // 检查APP升级
    public static void checkAppUpdate(String orgId, ResponseCallback responseCallback, String loading) {
        // If sVersionCode is 17 and orgId is "42", the path becomes apiUrl +
        // "/org/42/app-update/1/17.json". The segment before the version code is always the
        // literal 1.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/app-update/").append(1).append("/").append(UZenithApplication.sVersionCode).append(".json").toString();
        // Read calls in this class use VolleyRequests.request with code 0 and pass a null
        // parameter map when there is nothing extra to send.
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 注册设备
    public static void registerDevice(String orgId, String token, ResponseCallback responseCallback, String loading) {
        // The token is posted as the bare detail String to the organisation's device endpoint.
        Request<String> request = new Request<>();
        request.method = "post";
        request.detail = token;
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/device.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 获取请假配置
    public static void getLeaveSetting(String orgId, ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/leave-setting.json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 申请外出
    public static void applyBusinessOut(String orgId, String coName, String coAddress, String reason, long startTime, long endTime, String wPoints, String toWPoint, boolean isCopyHr, ResponseCallback responseCallback, String loading) {
        // Coordinates arrive as Strings. wPoints is stored in latitude and toWPoint in longitude,
        // so callers must pass them in that order. startTime and endTime are copied unchanged, so
        // their unit is whatever the caller uses.
        Request<ApplyBusinessOut> request = new Request<>();
        request.method = "post";
        request.detail = new ApplyBusinessOut();
        request.detail.coName = coName;
        request.detail.coAddress = coAddress;
        request.detail.reason = reason;
        request.detail.startTime = startTime;
        request.detail.endTime = endTime;
        request.detail.latitude = wPoints;
        request.detail.longitude = toWPoint;
        // isCopyHr becomes notifyHR, the same flag name that applyLeave and applyMakeupTime fill.
        request.detail.notifyHR = isCopyHr;
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/apply-busi-out.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 申请请假
    public static void applyLeave(String orgId, String leaveType, String reason, long startTime, long endTime, boolean isCopyHr, ResponseCallback responseCallback, String loading) {
        // leaveType is a String stored in type as given. It is not checked against the setting
        // that getLeaveSetting reads.
        Request<ApplyLeave> request = new Request<>();
        request.method = "post";
        request.detail = new ApplyLeave();
        request.detail.type = leaveType;
        request.detail.reason = reason;
        request.detail.startTime = startTime;
        request.detail.endTime = endTime;
        request.detail.notifyHR = isCopyHr;
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/apply-leave.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 申请补签
    public static void applyMakeupTime(String orgId, int type, long signTime, String reason, boolean isCopyHR, ResponseCallback responseCallback, String loading) {
        // method is never assigned here, so it keeps whatever default Request gives. type is an
        // int here, unlike the String type in applyLeave.
        Request<AppApplyMakupTime> request = new Request<>();
        request.detail = new AppApplyMakupTime();
        request.detail.type = type;
        request.detail.signTime = signTime;
        request.detail.reason = reason;
        request.detail.notifyHR = isCopyHR;
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/apply-makeuptime.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 提交意见反馈
    public static void submitFeedback(String orgId, String content, ResponseCallback responseCallback, String loading) {
        // The feedback text is the whole detail, with no model object around it.
        Request<String> request = new Request<>();
        request.method = "post";
        request.detail = content;
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/feedback.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 获取工资查询
    public static void getSalaryRecord(String orgId, ResponseCallback responseCallback, String loading) {
        // The salary records are read for the organisation with no extra parameters, so the
        // selection rests on orgId alone.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/salary-record.json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 签到
    public static void signIn(String orgId, double lat, double lng, float radius, String location, SignResultEx bakSign, ResponseCallback responseCallback, String loading) {
        // The sign-in body is built from the method's arguments plus values read at call time from
        // the device and the session, and it is then posted. The caller's bakSign may also be
        // filled along the way.
        Request<SignResult> request = new Request<>();
        request.method = "post";
        request.detail = new SignResult();
        // SSID, device MAC and router BSSID are read from DeviceUtils2 at the moment of this call,
        // so the body reflects the connection at sign time.
        request.detail.ssid = DeviceUtils2.getWifiSsid();
        // String.valueOf turns the numbers into text. For example, lat 31.5 becomes "31.5" and
        // radius 50f becomes "50.0".
        request.detail.lat = String.valueOf(lat);
        request.detail.lng = String.valueOf(lng);
        request.detail.location = location;
        request.detail.radius = String.valueOf(radius);
        // workScheType is copied from the session employee only when an employee exists and the
        // value is non-empty. Otherwise the field keeps the default that SignResult gives it.
        if (UserSession.getEmployee() != null && !TextUtils.isEmpty(UserSession.getEmployee().workScheType)) {
            request.detail.workScheType = UserSession.getEmployee().workScheType;
        }
        // The stored sImei is used as deviceid as-is, without any check here.
        request.detail.deviceid = UZenithApplication.sImei;
        request.detail.devicemac = DeviceUtils2.getWifiMacAddress();
        request.detail.routemac = DeviceUtils2.getWifiBssid();
        // A backup is made when the SSID is non-empty or MapUtils accepts the coordinates. Every
        // request field is then copied into the caller's bakSign. Otherwise bakSign is left
        // untouched, so it must be non-null whenever this condition holds, or a
        // NullPointerException stops the call before anything is posted.
        if (!TextUtils.isEmpty(request.detail.ssid) || MapUtils.isValidCoordinate(lat, lng)) {
            bakSign.ssid = request.detail.ssid;
            bakSign.lat = request.detail.lat;
            bakSign.lng = request.detail.lng;
            bakSign.location = request.detail.location;
            bakSign.radius = request.detail.radius;
            bakSign.workScheType = request.detail.workScheType;
            bakSign.deviceid = request.detail.deviceid;
            bakSign.devicemac = request.detail.devicemac;
            bakSign.routemac = request.detail.routemac;
            // The timestamp is the device clock at call time in milliseconds, stored as text. It
            // is not taken from any server response.
            bakSign.timestamp = String.valueOf(System.currentTimeMillis());
            // "1" marks a sign-in backup, and signOut writes "2" into the same field.
            bakSign.type = "1";
        }
        // The backup is filled before postRequest is called, so its contents do not depend on how
        // the request turns out.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/signin.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 签退
    public static void signOut(String orgId, double lat, double lng, float radius, String location, SignResultEx bakSign, ResponseCallback responseCallback, String loading) {
        // Mirrors signIn step by step; only the backup type "2" and the signout.json path differ.
        // A change to one body usually belongs in the other too.
        Request<SignResult> request = new Request<>();
        request.method = "post";
        request.detail = new SignResult();
        request.detail.ssid = DeviceUtils2.getWifiSsid();
        request.detail.lat = String.valueOf(lat);
        request.detail.lng = String.valueOf(lng);
        request.detail.location = location;
        request.detail.radius = String.valueOf(radius);
        if (UserSession.getEmployee() != null && !TextUtils.isEmpty(UserSession.getEmployee().workScheType)) {
            request.detail.workScheType = UserSession.getEmployee().workScheType;
        }
        request.detail.deviceid = UZenithApplication.sImei;
        request.detail.devicemac = DeviceUtils2.getWifiMacAddress();
        request.detail.routemac = DeviceUtils2.getWifiBssid();
        // The condition is the same as in signIn. A missing SSID together with coordinates that
        // MapUtils rejects leaves bakSign unchanged.
        if (!TextUtils.isEmpty(request.detail.ssid) || MapUtils.isValidCoordinate(lat, lng)) {
            bakSign.ssid = request.detail.ssid;
            bakSign.lat = request.detail.lat;
            bakSign.lng = request.detail.lng;
            bakSign.location = request.detail.location;
            bakSign.radius = request.detail.radius;
            bakSign.workScheType = request.detail.workScheType;
            bakSign.deviceid = request.detail.deviceid;
            bakSign.devicemac = request.detail.devicemac;
            bakSign.routemac = request.detail.routemac;
            bakSign.timestamp = String.valueOf(System.currentTimeMillis());
            bakSign.type = "2";
        }
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/signout.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 外出签到
    public static void signForBusi(String orgId, double lat, double lng, String busiSignuuid, String location, ResponseCallback responseCallback, String loading) {
        // Carries the same device and session fields as signIn, plus busiSignuuid, but it has no
        // radius and makes no bakSign backup.
        Request<SignResult> request = new Request<>();
        request.method = "post";
        request.detail = new SignResult();
        request.detail.ssid = DeviceUtils2.getWifiSsid();
        request.detail.lat = String.valueOf(lat);
        request.detail.lng = String.valueOf(lng);
        request.detail.busisignuuid = busiSignuuid;
        request.detail.location = location;
        if (UserSession.getEmployee() != null && !TextUtils.isEmpty(UserSession.getEmployee().workScheType)) {
            request.detail.workScheType = UserSession.getEmployee().workScheType;
        }
        request.detail.deviceid = UZenithApplication.sImei;
        request.detail.devicemac = DeviceUtils2.getWifiMacAddress();
        request.detail.routemac = DeviceUtils2.getWifiBssid();
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/signforbusi.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 上传外出图片和拍照签到
    public static void uploadBusiOutSign(String orgId, double lat, double lng, String busiSignuuid, String location, String memo, String imagePath, ResponseCallback responseCallback, String loading) {
        // Unlike the other sign calls, the payload is an AppBusiOutSign. It is turned into JSON
        // and sent as form data together with an optional image file through uploadFiles, not
        // through postRequest.
        AppBusiOutSign signDto = new AppBusiOutSign();
        if (UserSession.getEmployee() != null && !TextUtils.isEmpty(UserSession.getEmployee().workScheType)) {
            signDto.workScheType = UserSession.getEmployee().workScheType;
        }
        signDto.ssid = DeviceUtils2.getWifiSsid();
        signDto.lat = String.valueOf(lat);
        signDto.lng = String.valueOf(lng);
        signDto.busisignuuid = busiSignuuid;
        signDto.location = location;
        signDto.deviceid = UZenithApplication.sImei;
        signDto.devicemac = DeviceUtils2.getWifiMacAddress();
        signDto.routemac = DeviceUtils2.getWifiBssid();
        signDto.memo = memo;
        HashMap<String, String> dataMap = new HashMap<>();
        // The whole sign object travels as one JSON string under the key "sign" instead of one
        // form field per property.
        dataMap.put("sign", JsonUtils.toJson(signDto));
        List<File> files = new ArrayList<>();
        // A null or empty imagePath leaves the list empty, because TextUtils.isEmpty treats both
        // alike. uploadFiles is still called, with the sign data and no file.
        if (!TextUtils.isEmpty(imagePath)) {
            files.add(new File(imagePath));
        }
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/busi-outRecord/sign.json").toString();
        VolleyRequests.uploadFiles(url, "file", files, dataMap, responseCallback, loading);
    }

    /**
     * 提交迟到说明
     */
    public static void submitLateRecord(String orgId, String availableRecordUuid, String memo, ResponseCallback responseCallback, String loading) {
        // The record uuid goes in the path and the memo is the whole detail, the same shape as
        // submitLateForBusi.
        Request<String> request = new Request<>();
        request.method = "post";
        request.detail = memo;
        // With availableRecordUuid "abc" and orgId "42", the URL ends in
        // "/org/42/commforlate/abc.json".
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/commforlate/").append(availableRecordUuid).append(".json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 获取指定日期的工作日历
    public static void getCalendar(String orgId, int year, int month, int day, ResponseCallback responseCallback, String loading) {
        // The date goes into the path with no ".json" suffix. Year 2024, month 3 and day 7 give
        // ".../calendar/all/2024-03-07". month is written as given, so callers pass the number
        // that should appear, for example 3 for March.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/calendar/all/").append(String.format("%4d", year)).append("-").append(String.format("%02d", month)).append("-").append(String.format("%02d", day)).toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    /**
     * The date String is appended verbatim with no padding and no ".json" suffix, so callers must
     * already hold it in its final form.
     */
    public static void getCalendarDetail(String orgId, String date, ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/calendar/detail/").append(date).toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 获取联系人
    public static void getContacts(String orgId, ResponseCallback responseCallback, String loading) {
        // Contacts are read for the whole organisation with no filter parameters.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/contacts.json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 获取社保明细
    public static void getSociInsuRecord(String orgId, ResponseCallback responseCallback, String loading) {
        // The record is selected only by orgId, in the same way as getHouseFundRecord and
        // getSalaryRecord.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/soci-insu-record.json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 获取公积金明细
    public static void getHouseFundRecord(String orgId, ResponseCallback responseCallback, String loading) {
        // The record is selected only by orgId, with no parameter map.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/house-fund-record.json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 获取是否有未签到或签退
    public static void getSign(String orgId, ResponseCallback responseCallback, String loading) {
        // The current sign state is read with no body, so the server decides from the session
        // alone.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/sign.json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 获取公司配置信息
    public static void getOrgConfig(String orgId, ResponseCallback responseCallback, String loading) {
        // The organisation's configuration is read with no parameters.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/orgconfig.json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 获取考勤配置
    public static void getAtteConfig(String orgId, ResponseCallback responseCallback, String loading) {
        // The attendance configuration is read separately from getOrgConfig at its own endpoint.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/atte-config.json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 获取轮播图
    public static void getBanner(String orgId, ResponseCallback responseCallback, String loading) {
        // The banner list is read for the organisation, with nothing sent besides the URL.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/banner.json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    /**
     * The filters go in a parameter map rather than the path. signType 1 and applyType 0 become
     * signedType "1" and statusType "0". searchKey may be null, which HashMap accepts.
     */
    public static void getBusiOutRecords(String orgId, int signType, int applyType, String searchKey, ResponseCallback responseCallback, String loading) {
        Map<String, String> parameters = new HashMap<String, String>(); // 参数数据
        parameters.put("signedType", String.valueOf(signType));
        parameters.put("statusType", String.valueOf(applyType));
        parameters.put("searchKey", searchKey);
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/busiOutRecord.json").toString();
        VolleyRequests.request(0, url, parameters, responseCallback, loading);
    }

    /**
     * The uuid goes in the path and code 3 is used with no parameters. getBusiOutRecord reaches
     * the same URL with code 0.
     */
    public static void deleteBusiOutRecord(String orgId, String uuid, ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/busi-outRecord/").append(uuid).append(".json").toString();
        VolleyRequests.request(3, url, null, responseCallback, loading);
    }

    /**
     * The uuid goes in the path as in getBusiOutRecord, and the call uses code 3 with no
     * parameters.
     */
    public static void cancelBusiOutRecord(String orgId, String uuid, ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/busi-outRecord/").append(uuid).append(".json").toString();
        VolleyRequests.request(3, url, null, responseCallback, loading);
    }

    /**
     * The company login list is read with code 0. A single entry is fetched by
     * getCompanyLoginDetail.
     */
    public static void getCompanyLogin(String orgId, ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/login/company.json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    /**
     * leaveType is passed through as given and applyType is converted to text. For example,
     * "annual" and 2 give leaveType "annual" and statusType "2".
     */
    public static void getLeaveRecords(String orgId, String leaveType, int applyType, ResponseCallback responseCallback, String loading) {
        Map<String, String> parameters = new HashMap<String, String>(); // 参数数据
        parameters.put("leaveType", leaveType);
        parameters.put("statusType", String.valueOf(applyType));
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/leaveRecords.json").toString();
        VolleyRequests.request(0, url, parameters, responseCallback, loading);
    }

    /**
     * The leave uuid in the path selects one application. deleteApplyLeave uses the same URL with
     * code 3.
     */
    public static void getApplyLeave(String orgId, String leaveUuid, ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/apply-leave/").append(leaveUuid).append(".json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    /**
     * One business-out record is read by its uuid. Note the path segment "busi-outRecord" in the
     * singular.
     */
    public static void getBusiOutRecord(String orgId, String busiOutUuid, ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/busi-outRecord/").append(busiOutUuid).append(".json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    /**
     * One makeup-time application is read by its uuid. replyMakeupTime posts to the same
     * "makeuptime" prefix.
     */
    public static void getMakeupTime(String orgId, String makeupuuid, ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/makeuptime/").append(makeupuuid).append(".json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    /**
     * An approval or refusal is posted as a RecordAuditDto holding the record uuid, memo and
     * isRefuse. method is never set. replyBusiOut and replyMakeupTime build the same body and
     * differ only in path.
     */
    public static void replyLeave(String orgId, String leaveUuid, String replyMemo, boolean isRefuse, ResponseCallback responseCallback, String loading) {
        Request<RecordAuditDto> request = new Request<>();
        request.detail = new RecordAuditDto();
        request.detail.uuid = leaveUuid;
        request.detail.replyMemo = replyMemo;
        request.detail.isRefuse = isRefuse;

        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/leave/reply.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    /**
     * The path here uses the plural "busi-outRecords/reply.json", unlike the singular
     * "busi-outRecord" used by the other business-out calls. Keep it exactly as written.
     */
    public static void replyBusiOut(String orgId, String busiOutUuid, String replyMemo, boolean isRefuse, ResponseCallback responseCallback, String loading) {
        Request<RecordAuditDto> request = new Request<>();
        request.detail = new RecordAuditDto();
        request.detail.uuid = busiOutUuid;
        request.detail.replyMemo = replyMemo;
        request.detail.isRefuse = isRefuse;

        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/busi-outRecords/reply.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    /**
     * Same body as replyLeave, with the makeup-time uuid and the "/makeuptime/reply.json" path.
     */
    public static void replyMakeupTime(String orgId, String makeupTimeUuid, String replyMemo, boolean isRefuse, ResponseCallback responseCallback, String loading) {
        Request<RecordAuditDto> request = new Request<>();
        request.detail = new RecordAuditDto();
        request.detail.uuid = makeupTimeUuid;
        request.detail.replyMemo = replyMemo;
        request.detail.isRefuse = isRefuse;

        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/makeuptime/reply.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    /**
     * 获取资料的列表
     */
    public static void getDocList(String orgId, String typeCode, ResponseCallback responseCallback, String loading) {
        // typeCode travels as a parameter, so one endpoint serves every document type.
        Map<String, String> parameters = new HashMap<String, String>(); // 参数数据
        parameters.put("typeCode", typeCode);
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/doc/list.json").toString();
        VolleyRequests.request(0, url, parameters, responseCallback, loading);
    }

    /**
     * typeCode goes into the form data and the image is optional. A null or empty imagePath still
     * calls uploadFiles, with an empty file list.
     */
    public static void uploadDoc(String orgId, String typeCode, String imagePath, ResponseCallback responseCallback, String loading) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("typeCode", typeCode);
        List<File> files = new ArrayList<>();
        if (!TextUtils.isEmpty(imagePath)) {
            files.add(new File(imagePath));
        }
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/doc/upload.json").toString();
        VolleyRequests.uploadFiles(url, "file", files, dataMap, responseCallback, loading);
    }

    // 获取消息列表
    public static void getMsgIndex(String orgId, String categories, Map<String, String> extraParameters, ResponseCallback responseCallback, String loading) {
        // categories is appended to the path with no ".json" suffix. extraParameters is passed on
        // as given, so null stays null.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/msg/index/").append(categories).toString();
        VolleyRequests.request(0, url, extraParameters == null ? null : extraParameters, responseCallback, loading);
    }

    /**
     * The query string is built by hand instead of with a parameter map. Category "x", firstIndex
     * 0 and maxIndex 20 give ".../msg/detail/x?start=0&length=20&draw=1". category is not encoded.
     */
    public static void getMsgDetail(String orgId, String category, int firstIndex, int maxIndex, ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/msg/detail/").append(category).append("?start=").append(firstIndex).append("&length=").append(maxIndex).append("&draw=1").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 获取统计数据
    public static void getStatistics(String orgId, String startDate, String endDate, ResponseCallback responseCallback, String loading) {
        // The path segment is spelled "statisics" in the code and the two dates are appended
        // verbatim. For example, "2024-01-01" and "2024-01-31" produce
        // ".../statisics/2024-01-01/2024-01-31.json".
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/statisics/").append(startDate).append("/").append(endDate).append(".json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    /**
     * The search is posted rather than sent as query parameters. The params map is stored in the
     * detail's timestamp field, and type 2 with pageIndex 1 become "2" and "1". method is never
     * set.
     */
    public static void getAuditList(String orgId, int type, int pageIndex, Map<String, String> params, ResponseCallback responseCallback, String loading) {
        Request<AppAuditSearchDomain> request = new Request<>();
        request.detail = new AppAuditSearchDomain();
        request.detail.timestamp = params;
        request.detail.type = String.valueOf(type);
        request.detail.pageIndex = String.valueOf(pageIndex);

        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/audit/list.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    /**
     * The leave uuid in the path ties the upload to one application. imagePath goes straight to
     * uploadFile with no emptiness check here, unlike uploadDoc.
     */
    public static void uploadLeaveAttachment(String orgId, String leaveUuid, String imagePath, ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/apply-leave/").append(leaveUuid).append("/upload.json").toString();
        VolleyRequests.uploadFile(url, "file", imagePath, responseCallback, loading);
    }

    /**
     * The path is the same one getApplyLeave reads, but this call uses code 3.
     */
    public static void deleteApplyLeave(String orgId, String leaveUuid, ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/apply-leave/").append(leaveUuid).append(".json").toString();
        VolleyRequests.request(3, url, null, responseCallback, loading);
    }

    /**
     * Same shape as submitLateRecord, but aimed at the "lateforbusisigned" endpoint.
     */
    public static void submitLateForBusi(String orgId, String busiOutUuid, String memo, ResponseCallback responseCallback, String loading) {
        Request<String> request = new Request<>();
        request.method = "post";
        // The busi-out uuid goes in the path, and the memo is the whole detail.
        request.detail = memo;
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/lateforbusisigned/").append(busiOutUuid).append(".json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    /**
     * A single company login entry is read by loginUuid under the same "login/company" prefix as
     * getCompanyLogin.
     */
    public static void getCompanyLoginDetail(String orgId, String loginUuid, ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/login/company/").append(loginUuid).append(".json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 发送短信验证码
    public static void sendSmsCode(String phoneNumber, ResponseCallback responseCallback, String loading) {
        // No "/org/" segment is used, so this works without an orgId. The phone number goes into
        // the path as given, and no body is sent.
        String url = new StringBuilder(AppUrls.apiUrl).append("/smspassword/sendcode/").append(phoneNumber).append(".json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 校验短信验证码并修改登录密码
    public static void verifySmsCode(String phoneNumber, String code, String newPwd, ResponseCallback responseCallback, String loading) {
        // The number, the code and the new password travel together in one SmsDto, and method is
        // left null. As in sendSmsCode, no orgId is involved.
        Request<SmsDto> request = new Request<>();
        request.method = null;
        request.detail = new SmsDto();
        request.detail.mobile = phoneNumber;
        request.detail.validCode = code;
        request.detail.password = newPwd;
        String url = new StringBuilder(AppUrls.apiUrl).append("/smspassword/codeverify.json").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 获取完善资料的信息
    public static void getEmplImproveDetail(String orgId, String userUuid, ResponseCallback responseCallback, String loading) {
        // The user uuid ends the path with no ".json" suffix, unlike most reads here.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/empl-improve/").append(userUuid).toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    //完善资料
    public static void submitEmplImprove(String orgId, AppEmployeeVo appEmployeeVo, ResponseCallback responseCallback, String loading) {
        // The caller's AppEmployeeVo is placed directly as detail, and the URL has no ".json"
        // suffix.
        Request<AppEmployeeVo> request = new Request<>();
        request.method = null;
        request.detail = appEmployeeVo;
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/empl-improve").toString();
        VolleyRequests.postRequest(url, request, responseCallback, loading);
    }

    // 上传身份证文件
    public static void uploadIdNumberImg(String orgId, String imagePath, String uuid, String fileType, ResponseCallback responseCallback, String loading) {
        // Both uuid and fileType are path segments with no ".json" suffix. uploadWageCard builds
        // the same shape under "wageCard".
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/idNumberImg/").append(uuid).append("/").append(fileType).toString();
        VolleyRequests.uploadFile(url, "file", imagePath, responseCallback, loading);
    }

    // 工资卡
    public static void uploadWageCard(String orgId, String imagePath, String uuid, String fileType, ResponseCallback responseCallback, String loading) {
        // Identical in structure to uploadIdNumberImg; only the "wageCard" path segment differs.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/wageCard/").append(uuid).append("/").append(fileType).toString();
        VolleyRequests.uploadFile(url, "file", imagePath, responseCallback, loading);
    }

    // 删除身份证
    public static void deleteIdCard(String orgId, String uuid, ResponseCallback responseCallback, String loading) {
        // The uuid ends the path with no ".json" suffix, and the call uses code 3 with no
        // parameters.
        String url = new StringBuilder(AppUrls.apiUrl).append("/org/").append(orgId).append("/empl/del/idcard/").append(uuid).toString();
        VolleyRequests.request(3, url, null, responseCallback, loading);
    }

    /**
     * No orgId is needed, and nothing is sent besides the URL.
     */
    public static void getLoginStatus(ResponseCallback responseCallback, String loading) {
        String url = new StringBuilder(AppUrls.apiUrl).append("/login/status.json").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }

    // 登录进入
    public static void enterLogin(ResponseCallback responseCallback, String loading) {
        // No orgId is needed, and the path has no ".json" suffix, unlike getLoginStatus.
        String url = new StringBuilder(AppUrls.apiUrl).append("/login/enter").toString();
        VolleyRequests.request(0, url, null, responseCallback, loading);
    }
}
