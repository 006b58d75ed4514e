// Stand-in for the app's HR server (the real one cannot be had here): the endpoint implementations.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.HrServer.ApiError;
import server.HrServer.Raw;
import server.HrServer.Req;
import server.Store.Application;
import server.Store.BusiOut;
import server.Store.Employee;
import server.Store.Leave;
import server.Store.Makeup;
import server.Store.Message;
import server.Store.Sign;

import static server.Json.o;

/** All 57 endpoints; each computes its answer from the request and the store. */
final class Api {

    private static final String[][] CATEGORIES = {
            {"COMP_ANNOUNCEMENTS", "1", "公司公告"}, {"WISH_REMIND", "2", "心愿提醒"}, {"APPROVAL", "3", "审件助手"},
            {"ATTENDANCE", "4", "考勤助手"}, {"DEPARTMENT_TRENDS", "5", "部门动态"}, {"DOCUMENT", "6", "云文件"},
            {"BAMBOO_TRENDS", "7", "竹力"},
            // department news kinds (DepartmentMsgFragment / DepartmentCommonFragment codes)
            {"CONTRACT_RENEW", "18", "合同续签"}, {"DEPT_EMPLOYEE_ENTRY", "29", "员工入职"},
            {"DEPT_EMPLOYEE_RESIGN", "30", "员工离职"}, {"INTERVIEW", "20", "面试安排"}, {"EMPLOYEE_PROBATION", "99", "员工转正"}};
    private static final long DAY = 24L * 3600 * 1000;
    private static final int AUDIT_PAGE = 10;

    private final Store s;
    private final HrServer srv;
    private final SecureRandom random = new SecureRandom();
    /** Records exist only from the server's start on, so earlier days are never marked as missed. */
    private LocalDate firstTrackedDay;
    /** The star-sign icon of the contact cards (the app shows constellationUrl with the birthday). */
    private final Store.Upload constellationIcon;

    Api(Store s, HrServer srv) {
        this.s = s;
        this.srv = srv;
        this.firstTrackedDay = s.date(srv.clock.millis());
        this.constellationIcon = s.addUpload("constellation.png", "image/png", Store.solidPng("#F6BB42"), null);
        for (JSONObject b : s.banners) {
            if (b.getString("picUrl") == null) {
                Store.Upload u = s.addUpload("banner-" + b.getString("uuid") + ".png", "image/png",
                        Store.solidPng(Json.str(b, "color", "#3BAFDA")), null);
                b.put("imageId", u.id);
            }
        }
    }

    /** Called when tests move the clock: days from the new "now" on are tracked too. */
    void clockMoved() {
        LocalDate d = s.date(srv.clock.millis());
        if (d.isBefore(firstTrackedDay)) {
            firstTrackedDay = d;
        }
    }

    void register(HrServer h) {
        String org = "/org/([^/]+)";
        h.route("POST", "/user-login\\.json", false, this::login);
        h.route("POST", "/logout\\.json", false, this::logout);
        h.route("GET", "/login/status\\.json", true, r -> loginResult(r.me, r.session));
        h.route("GET", "/login/enter", true, this::loginEnter);
        h.route("GET", "/smspassword/sendcode/([^/]+)\\.json", false, this::sendCode);
        h.route("POST", "/smspassword/codeverify\\.json", false, this::verifyCode);
        h.route("GET", org + "/login/company\\.json", true, this::companies);
        h.route("GET", org + "/login/company/([^/]+)\\.json", true, this::companyLogin);
        h.route("GET", org + "/app-update/1/([^/]+)\\.json", false, this::appUpdate);
        h.route("POST", org + "/device\\.json", true, this::device);
        h.route("POST", org + "/valid-pass\\.json", true, this::validPass);
        h.route("POST", org + "/update-password\\.json", true, this::updatePassword);
        h.route("POST", org + "/empl/profile\\.json", true, this::profile);
        h.route("POST", org + "/empl/avatar\\.json", true, this::avatar);
        h.route("GET", org + "/orgconfig\\.json", true, r -> orgConfig(r.session.orgId));
        h.route("GET", org + "/atte-config\\.json", true, r -> atteConfig(r.session.orgId));
        h.route("GET", org + "/banner\\.json", true, r -> banners());
        h.route("GET", org + "/sign\\.json", true, r -> signTag(r.me));
        h.route("POST", org + "/signin\\.json", true, r -> sign(r, "1"));
        h.route("POST", org + "/signout\\.json", true, r -> sign(r, "2"));
        h.route("POST", org + "/signforbusi\\.json", true, r -> busiSign(r, r.detailObj(), null));
        h.route("POST", org + "/commforlate/([^/]+)\\.json", true, this::lateMemo);
        h.route("GET", org + "/calendar/all/([^/]+)", true, this::calendarMonth);
        h.route("GET", org + "/calendar/detail/([^/]+)", true, r -> dayRecords(r.me, day(r.g(2))));
        h.route("GET", org + "/statisics/([^/]+)/([^/]*)\\.json", true, this::statistics);
        h.route("GET", org + "/leave-setting\\.json", true, r -> leaveSetting());
        h.route("POST", org + "/apply-leave\\.json", true, this::applyLeave);
        h.route("POST", org + "/apply-leave/([^/]+)/upload\\.json", true, this::uploadLeaveProof);
        h.route("GET", org + "/apply-leave/([^/]+)\\.json", true, r -> leaveJson(visible(s.leaves.get(r.g(2)), r.me), r.me, true));
        h.route("DELETE", org + "/apply-leave/([^/]+)\\.json", true, r -> withdraw(s.leaves.get(r.g(2)), r.me));
        h.route("GET", org + "/leaveRecords\\.json", true, this::leaveRecords);
        h.route("POST", org + "/leave/reply\\.json", true, r -> leaveJson((Leave) reply(r, s.leaves, "请假"), r.me, true));
        h.route("POST", org + "/apply-busi-out\\.json", true, this::applyBusiOut);
        h.route("GET", org + "/busiOutRecord\\.json", true, this::busiOutRecords);
        h.route("GET", org + "/busi-outRecord/([^/]+)\\.json", true, r -> busiJson(visible(s.busiOuts.get(r.g(2)), r.me), r.me, true));
        h.route("DELETE", org + "/busi-outRecord/([^/]+)\\.json", true, this::deleteBusiOrMakeup);
        h.route("POST", org + "/busi-outRecord/sign\\.json", true, this::busiSignUpload);
        h.route("POST", org + "/busi-outRecords/reply\\.json", true, r -> busiJson((BusiOut) reply(r, s.busiOuts, "外出"), r.me, true));
        h.route("POST", org + "/lateforbusisigned/([^/]+)\\.json", true, this::lateForBusi);
        h.route("POST", org + "/apply-makeuptime\\.json", true, this::applyMakeup);
        h.route("GET", org + "/makeuptime/([^/]+)\\.json", true, r -> makeupJson(visible(s.makeups.get(r.g(2)), r.me), r.me, true));
        h.route("POST", org + "/makeuptime/reply\\.json", true, r -> makeupJson((Makeup) reply(r, s.makeups, "补签"), r.me, true));
        h.route("POST", org + "/audit/list\\.json", true, this::auditList);
        h.route("GET", org + "/msg/index/([^/]*)", true, this::msgIndex);
        h.route("GET", org + "/msg/detail/([^/]+)", true, this::msgDetail);
        h.route("GET", org + "/doc/list\\.json", true, r -> docList(r.query.get("typeCode"), r.me));
        h.route("POST", org + "/doc/upload\\.json", true, this::docUpload);
        h.route("GET", org + "/contacts\\.json", true, r -> contacts());
        h.route("GET", org + "/salary-record\\.json", true, r -> salary(r.me));
        h.route("GET", org + "/soci-insu-record\\.json", true, r -> payments(r.me, "sociInsu"));
        h.route("GET", org + "/house-fund-record\\.json", true, r -> payments(r.me, "houseFund"));
        h.route("POST", org + "/feedback\\.json", true, this::feedback);
        h.route("GET", org + "/empl-improve/([^/]+)", true, this::improveGet);
        h.route("POST", org + "/empl-improve", true, this::improvePost);
        h.route("POST", org + "/idNumberImg/([^/]+)/([^/]+)", true, this::cardUpload);
        h.route("POST", org + "/wageCard/([^/]+)/([^/]+)", true, this::cardUpload);
        h.route("DELETE", org + "/empl/del/idcard/([^/]+)", true, this::deleteCard);
        h.route("GET", "/files/([^/]+)(/.*)?", false, this::file);
        h.route("GET", "/web/welcome\\.html", false,
                r -> new Raw(s.welcomePath.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8", null));
    }

    // ------------------------------------------------------------------ helpers

    private long now() {
        return srv.clock.millis();
    }

    private LocalDate today() {
        return s.date(now());
    }

    private static ApiError err(int code, String msg) {
        return new ApiError(code, msg);
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    String url(Store.Upload u) {
        try {
            return srv.baseUrl() + "/files/" + u.id + "/" + java.net.URLEncoder.encode(u.name, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim());
        } catch (DateTimeParseException e) {
            throw err(400, "日期格式错误: " + text);
        }
    }

    private Employee emp(String uuid) {
        Employee e = s.employees.get(uuid);
        if (e == null) {
            throw err(404, "员工不存在");
        }
        return e;
    }

    private void notify(String to, String category, String superCategory, String title, String content) {
        Message m = new Message();
        m.uuid = Store.newId();
        m.category = category;
        m.superCategory = superCategory;
        m.title = title;
        m.content = content;
        m.link = "";
        m.to = to;
        m.time = now();
        s.messages.add(m);
    }

    private void notifyHr(Employee from, String title, String content) {
        for (Employee e : s.employees.values()) {
            if (e.hr && !e.uuid.equals(from.uuid)) {
                notify(e.uuid, "ATTENDANCE", "ATTENDANCE", title, content);
            }
        }
    }

    private String duration(long start, long end) {
        long minutes = Math.max(0, (end - start) / 60000);
        if (minutes >= 24 * 60) {
            long days = minutes / (24 * 60);
            long hours = (minutes % (24 * 60)) / 60;
            return days + "天" + (hours > 0 ? hours + "小时" : "");
        }
        return minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "");
    }

    private String interval(long start, long end) {
        return s.fmt(start) + " 至 " + s.fmt(end) + "（" + duration(start, end) + "）";
    }

    private static boolean covers(long start, long end, long dayStart) {
        return start < dayStart + DAY && end > dayStart;
    }

    /** The records' time filter (statusType): 0 all, 1 covering today, 2 starting after today, 3 ended before today. */
    private boolean inTime(int statusType, long start, long end) {
        long ds = dayStart(today());
        switch (statusType) {
            case 1: return covers(start, end, ds);
            case 2: return start >= ds + DAY;
            case 3: return end <= ds;
            default: return true;
        }
    }

    private long dayStart(LocalDate d) {
        return s.at(d, LocalTime.MIDNIGHT);
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static boolean validCoord(double lat, double lng) {
        return !Double.isNaN(lat) && !Double.isNaN(lng) && Math.abs(lat) <= 90 && Math.abs(lng) <= 180
                && !(lat == 0 && lng == 0);
    }

    // ------------------------------------------------------------------ session

    private Object login(Req r) {
        JSONObject d = r.detailObj();
        String user = Json.str(d, "username");
        String pwd = Json.str(d, "password");
        if (blank(user) || blank(pwd)) {
            throw err(400, "请输入用户名和密码");
        }
        Employee e = s.byLogin(user.trim());
        if (e == null || !e.password.equals(pwd)) {
            throw err(400, "用户名或密码错误");
        }
        return loginResult(e, newSession(e, e.orgs.get(0)));
    }

    /** A new session (token) of the employee in one of their companies. */
    private Store.Session newSession(Employee e, String orgId) {
        Store.Session ss = new Store.Session();
        ss.token = Store.newId();
        ss.emplUuid = e.uuid;
        ss.orgId = orgId;
        ss.created = now();
        ss.expires = now() + 7 * DAY;
        s.sessions.put(ss.token, ss);
        return ss;
    }

    private JSONObject loginResult(Employee e, Store.Session ss) {
        return o("uuid", e.uuid, "token", ss.token, "org", ss.orgId, "empluuid", e.uuid,
                "welcomeUrl", srv.baseUrl() + "/web/welcome.html", "welcomeShown", e.welcomeShown,
                "validTime", ss.expires, "imporvePersonalInfo", !e.infoImproved, "TokenExpireTime", ss.expires,
                "config", orgConfig(ss.orgId), "employee", employeeJson(e, ss.orgId));
    }

    private JSONObject employeeJson(Employee e, String orgId) {
        return o("uuid", e.uuid, "name", e.name, "sex", e.sex, "jobNum", e.jobNum, "smallAvatar", e.avatar,
                "largeAvatar", e.avatar, "avatar", e.avatar, "comp", s.orgNames.get(orgId), "dept", s.deptName(e), "title", e.title,
                "inDate", e.inDate, "workScheType", e.workScheType, "mobile", e.mobile, "tel", e.tel, "email", e.email,
                "profile", e.profile, "updateTime", e.updateTime);
    }

    private Object logout(Req r) {
        if (r.token != null) {
            s.sessions.remove(r.token);
        }
        return "已退出登录";
    }

    private Object loginEnter(Req r) {
        r.me.welcomeShown = true;
        return "ok";
    }

    /** The companies the logged-in employee belongs to. */
    private Object companies(Req r) {
        JSONArray list = new JSONArray();
        for (String id : r.me.orgs) {
            list.add(o("uuid", id, "name", s.orgNames.get(id)));
        }
        return list;
    }

    /** Logs the employee into another of their companies: a new session (token) for that org. */
    private Object companyLogin(Req r) {
        if (!r.me.orgs.contains(r.g(2))) {
            throw err(404, "您不属于该企业");
        }
        return loginResult(r.me, newSession(r.me, r.g(2)));
    }

    private Object sendCode(Req r) {
        String phone = r.g(1);
        Employee e = s.byLogin(phone);
        if (e == null) {
            throw err(400, "该手机号未注册");
        }
        Store.SmsCode c = new Store.SmsCode();
        c.code = String.format("%06d", random.nextInt(1_000_000));
        c.expires = now() + 5 * 60_000;
        s.smsCodes.put(phone, c);
        System.out.println("[HrServer] SMS code for " + phone + ": " + c.code);
        String masked = phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone;
        return "验证码已发送至 " + masked + "，5分钟内有效";
    }

    private Object verifyCode(Req r) {
        JSONObject d = r.detailObj();
        String phone = Json.str(d, "mobile");
        String code = Json.str(d, "validCode");
        String pwd = Json.str(d, "password");
        Store.SmsCode c = phone == null ? null : s.smsCodes.get(phone);
        if (c == null || c.expires < now()) {
            throw err(400, "验证码已过期，请重新获取");
        }
        if (!c.code.equals(code)) {
            throw err(400, "验证码错误");
        }
        if (blank(pwd) || pwd.length() < 6) {
            throw err(400, "新密码至少6位");
        }
        Employee e = s.byLogin(phone);
        if (e == null) {
            throw err(400, "该手机号未注册");
        }
        e.password = pwd;
        s.smsCodes.remove(phone);
        return "密码重置成功，请使用新密码登录";
    }

    private Object appUpdate(Req r) {
        int code;
        try {
            code = Integer.parseInt(r.g(2).trim());
        } catch (NumberFormatException e) {
            throw err(400, "版本号错误");
        }
        int latest = s.appUpdate.getIntValue("versionCode");
        if (code >= latest) {
            return null; // no update
        }
        int minSupported = s.appUpdate.getIntValue("minVersionCode");
        return o("uuid", "v" + latest, "versionId", s.appUpdate.getString("versionName"), "versionSeq", String.valueOf(latest),
                "forceUpdate", code < minSupported, "downloadUrl", s.appUpdate.getString("downloadUrl"),
                "memo", Json.str(s.appUpdate, "memo", ""), "type", "1");
    }

    private Object device(Req r) {
        String id = r.detailStr();
        if (blank(id)) {
            throw err(400, "设备标识为空");
        }
        r.me.deviceClientId = id;
        return "ok";
    }

    private Object validPass(Req r) {
        String pwd = r.detailStr();
        if (pwd == null || !pwd.equals(r.me.password)) {
            throw err(400, "密码错误");
        }
        return "true";
    }

    private Object updatePassword(Req r) {
        JSONObject d = r.detailObj();
        if (!r.me.password.equals(Json.str(d, "oldPwd"))) {
            throw err(400, "原密码错误");
        }
        String n = Json.str(d, "newPwd");
        if (blank(n) || n.length() < 6) {
            throw err(400, "新密码至少6位");
        }
        r.me.password = n;
        return "密码修改成功";
    }

    private Object profile(Req r) {
        JSONObject d = r.detailObj();
        String p = Json.str(d, "profile", "");
        if (p.length() > 200) {
            throw err(400, "简介不能超过200字");
        }
        r.me.profile = p;
        r.me.updateTime = now();
        return "修改成功";
    }

    private Store.Upload firstFile(Req r, String owner) {
        Multipart mp = r.multipart();
        List<Multipart.Part> files = mp.files("file");
        if (files.isEmpty()) {
            throw err(400, "没有收到文件");
        }
        Multipart.Part p = files.get(0);
        return s.addUpload(p.filename, p.contentType, p.data, owner);
    }

    private Object avatar(Req r) {
        Store.Upload u = firstFile(r, r.me.uuid);
        r.me.avatar = url(u);
        r.me.updateTime = now();
        return r.me.avatar;
    }

    private Object file(Req r) {
        Store.Upload u = s.uploads.get(r.g(1));
        if (u == null) {
            throw new HrServer.HttpError(404, "文件不存在");
        }
        return new Raw(u.data, u.contentType, u.name);
    }

    // ------------------------------------------------------------------ configuration

    private JSONObject orgConfig(String orgId) {
        return o("uuid", orgId, "workday", new ArrayList<>(s.workday), "workStart", s.workStart, "workEnd", s.workEnd);
    }

    private JSONObject atteConfig(String orgId) {
        JSONArray loc = new JSONArray();
        for (Store.SignPoint p : s.signPoints) {
            loc.add(o("uuid", p.uuid, "lat", p.lat, "lng", p.lng, "name", p.name, "address", p.address, "compUuid", orgId));
        }
        JSONArray ss = new JSONArray();
        for (JSONObject j : s.ssids) {
            ss.add(o("uuid", Json.str(j, "uuid", j.getString("ssidName")), "ssidName", j.getString("ssidName"),
                    "mac", j.getString("mac"), "compUuid", orgId));
        }
        return o("radius", s.radius, "location", loc, "ssid", ss);
    }

    private JSONArray banners() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : s.banners) {
            long expired = s.parseTime(b.getString("expires"), Long.MAX_VALUE);
            if (expired < now()) {
                continue;
            }
            String pic = b.getString("picUrl") != null ? b.getString("picUrl") : url(s.uploads.get(b.getString("imageId")));
            list.add(o("uuid", b.getString("uuid"), "title", b.getString("title"), "type", Json.str(b, "type", "1"),
                    "picUrl", pic, "url", b.getString("url"), "priority", b.getIntValue("priority"), "expired", expired));
        }
        list.sort(Comparator.comparingInt(j -> j.getIntValue("priority")));
        return new JSONArray(new ArrayList<>(list));
    }

    private JSONArray leaveSetting() {
        JSONArray a = new JSONArray();
        for (JSONObject t : s.leaveTypes) {
            a.add(o("uuid", Json.str(t, "uuid", t.getString("key")), "key", t.getString("key"), "name", t.getString("name"),
                    "info", Json.str(t, "info", "")));
        }
        return a;
    }

    // ------------------------------------------------------------------ sign-in / sign-out

    private Sign firstSign(Employee e, LocalDate d, String type) {
        for (Sign g : s.signs) {
            if (g.valid && g.emplUuid.equals(e.uuid) && g.type.equals(type) && s.date(g.time).equals(d)) {
                return g;
            }
        }
        return null;
    }

    private Sign lastSign(Employee e, LocalDate d, String type) {
        Sign last = null;
        for (Sign g : s.signs) {
            if (g.valid && g.emplUuid.equals(e.uuid) && g.type.equals(type) && s.date(g.time).equals(d)) {
                last = g;
            }
        }
        return last;
    }

    /** The pending or approved make-up of a type for a day (the latest one). */
    private Makeup makeupFor(Employee e, LocalDate d, int type) {
        Makeup found = null;
        for (Makeup m : s.makeups.values()) {
            if (m.emplUuid.equals(e.uuid) && m.type == type && m.status != 3 && s.date(m.signTime).equals(d)) {
                found = m;
            }
        }
        return found;
    }

    private JSONObject signTag(Employee e) {
        LocalDate d = today();
        Sign in = firstSign(e, d, "1");
        Sign out = lastSign(e, d, "2");
        Makeup mIn = makeupFor(e, d, 1);
        String inText = in != null ? s.hm(in.time) : (mIn != null && mIn.status == 2 ? s.hm(mIn.signTime) : null);
        return o("uuid", in != null ? in.uuid : null, "canSignIn", in == null && out == null,
                "canSignOut", true, "signIn", inText, "signOut", out != null ? s.hm(out.time) : null);
    }

    private Object sign(Req r, String type) {
        JSONObject d = r.detailObj();
        double lat = Json.dbl(d.get("lat"), Double.NaN);
        double lng = Json.dbl(d.get("lng"), Double.NaN);
        String ssid = Json.str(d, "ssid");
        long now = now();
        LocalDate today = s.date(now);
        if (type.equals("1")) {
            Sign already = firstSign(r.me, today, "1");
            if (already != null) {
                throw err(400, "今天已经签到过了（" + s.hm(already.time) + "）");
            }
        }
        boolean coord = validCoord(lat, lng);
        double best = Double.MAX_VALUE;
        Store.SignPoint nearest = null;
        if (coord) {
            for (Store.SignPoint p : s.signPoints) {
                double dist = haversine(lat, lng, p.lat, p.lng);
                if (dist < best) {
                    best = dist;
                    nearest = p;
                }
            }
        }
        boolean wifi = false;
        if (!blank(ssid)) {
            String clean = ssid.replace("\"", "").trim();
            for (JSONObject j : s.ssids) {
                wifi |= clean.equalsIgnoreCase(j.getString("ssidName"));
            }
        }
        boolean inRange = (nearest != null && best <= s.radius) || wifi;
        Sign g = new Sign();
        g.uuid = Store.newId();
        g.emplUuid = r.me.uuid;
        g.type = type;
        g.lat = Json.str(d, "lat");
        g.lng = Json.str(d, "lng");
        g.location = Json.str(d, "location");
        g.ssid = ssid;
        g.deviceid = Json.str(d, "deviceid");
        g.time = now;
        g.valid = inRange;
        g.distance = nearest == null ? -1 : best;
        s.signs.add(g);
        String word = type.equals("1") ? "签到" : "签退";
        if (!inRange) {
            String msg = nearest == null ? "未获取到有效定位，无法" + word
                    : String.format("不在考勤范围内：距离%s约%.0f米，允许范围%d米", nearest.name, best, s.radius);
            return o("status", "2", "reason", "超出考勤范围", "message", msg, "alertMessage", msg, "time", s.hm(now));
        }
        LocalTime t = s.ldt(now).toLocalTime().truncatedTo(ChronoUnit.MINUTES);
        boolean workday = s.isWorkday(today);
        String where = wifi && nearest == null ? "Wi-Fi " + ssid : (nearest != null ? nearest.name : "");
        if (type.equals("1")) {
            long late = workday && t.isAfter(s.start()) ? ChronoUnit.MINUTES.between(s.start(), t) : 0;
            String alert = late > 0 ? "签到成功（" + where + "），迟到" + late + "分钟" : "签到成功（" + where + "）";
            return o("status", late > 0 ? "1" : "0", "reason", late > 0 ? "迟到" : "", "message", "0",
                    "alertMessage", alert, "time", s.hm(now));
        }
        long early = workday && t.isBefore(s.end()) ? ChronoUnit.MINUTES.between(t, s.end()) : 0;
        String alert = early > 0 ? "签退成功（" + where + "），早退" + early + "分钟" : "签退成功（" + where + "）";
        return o("status", "0", "reason", early > 0 ? "早退" : "", "message", "0", "alertMessage", alert, "time", s.hm(now));
    }

    private Object lateMemo(Req r) {
        String uuid = r.g(2);
        for (Sign g : s.signs) {
            if (g.uuid.equals(uuid)) {
                if (!g.emplUuid.equals(r.me.uuid)) {
                    throw err(403, "不能为他人提交说明");
                }
                String memo = r.detailStr();
                if (blank(memo)) {
                    throw err(400, "请填写迟到原因");
                }
                g.lateMemo = memo;
                return "迟到说明已提交";
            }
        }
        throw err(404, "签到记录不存在");
    }

    // ------------------------------------------------------------------ calendar

    private JSONArray dayRecords(Employee e, LocalDate d) {
        JSONArray rows = new JSONArray();
        long now = now();
        LocalDate today = s.date(now);
        boolean workday = s.isWorkday(d);
        Sign in = firstSign(e, d, "1");
        Sign out = lastSign(e, d, "2");
        Makeup mIn = makeupFor(e, d, 1);
        Makeup mOut = makeupFor(e, d, 2);
        if (workday || in != null || out != null || mIn != null || mOut != null) {
            rows.add(signRow(d, 1, in, mIn, workday, now, today));
            rows.add(signRow(d, 100, out, mOut, workday, now, today));
        }
        long ds = dayStart(d);
        for (Leave l : s.leaves.values()) {
            if (l.emplUuid.equals(e.uuid) && l.status != 3 && covers(l.start, l.end, ds)) {
                String name = s.leaveTypeName(l.typeKey) + (l.status == 1 ? "（审批中）" : "");
                rows.add(o("uuid", l.uuid, "startDate", s.fmt(l.start).substring(5), "endDate", s.fmt(l.end).substring(5),
                        "type", "4", "status", String.valueOf(l.status), "content", name, "signIn", false,
                        "supplement", false, "level", 4, "highlight", l.status == 1));
            }
        }
        for (BusiOut b : s.busiOuts.values()) {
            if (b.emplUuid.equals(e.uuid) && b.status != 3 && covers(b.start, b.end, ds)) {
                rows.add(o("uuid", b.uuid, "startDate", s.hm(b.start), "endDate", s.hm(b.end), "type", "3",
                        "status", b.signed && b.signValid ? "1" : (b.signed ? "2" : "0"), "content", b.company,
                        "signIn", false, "supplement", false, "level", 3, "highlight", b.status == 1));
            }
        }
        if (d.toString().equals(e.inDate)) {
            rows.add(o("uuid", e.uuid, "startDate", d.toString(), "endDate", "", "type", "99", "status", "0",
                    "content", "入职日", "signIn", false, "supplement", false, "level", 99, "highlight", false));
        }
        return rows;
    }

    private JSONObject signRow(LocalDate d, int level, Sign g, Makeup m, boolean workday, long now, LocalDate today) {
        boolean isIn = level == 1;
        LocalTime sched = isIn ? s.start() : s.end();
        String end = "";
        String status;
        String content;
        boolean highlight = false;
        if (g != null) {
            end = s.hm(g.time);
            LocalTime t = s.ldt(g.time).toLocalTime().truncatedTo(ChronoUnit.MINUTES);
            boolean off = workday && (isIn ? t.isAfter(sched) : t.isBefore(sched));
            status = off ? "1" : "0";
            content = off ? (isIn ? "迟到" : "早退") : "正常";
            highlight = off;
        } else if (m != null && m.status == 2) {
            end = s.hm(m.signTime);
            status = "5";
            content = "已补签";
        } else if (m != null) {
            status = "4";
            content = "补签审批中";
        } else {
            boolean passed = d.isBefore(today) || (d.equals(today) && now > s.at(d, sched));
            status = passed && workday ? "3" : "0";
            content = passed && workday ? "缺卡" : (isIn ? "上班时间" : "下班时间");
            highlight = passed && workday;
        }
        boolean passed = d.isBefore(today) || (d.equals(today) && now > s.at(d, sched));
        boolean supplement = g == null && m == null && passed && workday;
        return o("uuid", g != null ? g.uuid : (m != null ? m.uuid : null), "startDate", sched.format(Store.HM), "endDate", end,
                "type", String.valueOf(level), "status", status, "content", content, "signIn", isIn,
                "supplement", supplement, "level", level, "highlight", highlight);
    }

    private int dayFlags(Employee e, LocalDate d, LocalDate today) {
        int level = 0;
        long ds = dayStart(d);
        boolean leaveApproved = false;
        boolean busiApproved = false;
        for (Leave l : s.leaves.values()) {
            if (l.emplUuid.equals(e.uuid) && l.status != 3 && covers(l.start, l.end, ds)) {
                level |= 0x08;
                leaveApproved |= l.status == 2;
            }
        }
        for (BusiOut b : s.busiOuts.values()) {
            if (b.emplUuid.equals(e.uuid) && b.status != 3 && covers(b.start, b.end, ds)) {
                level |= 0x04;
                busiApproved |= b.status == 2;
            }
        }
        if (s.isWorkday(d) && !d.isAfter(today)) {
            Sign in = firstSign(e, d, "1");
            Sign out = lastSign(e, d, "2");
            boolean inOk = in != null || isApproved(makeupFor(e, d, 1));
            boolean outOk = out != null || isApproved(makeupFor(e, d, 2));
            boolean tracked = !d.isBefore(firstTrackedDay) && (e.inDate == null || !d.isBefore(LocalDate.parse(e.inDate)));
            if (tracked && d.isBefore(today) && (!inOk || !outOk) && !leaveApproved && !busiApproved) {
                level |= 0x01;
            }
            if (in != null && s.ldt(in.time).toLocalTime().truncatedTo(ChronoUnit.MINUTES).isAfter(s.start())) {
                level |= 0x02;
            }
            if (out != null && d.isBefore(today) && s.ldt(out.time).toLocalTime().isBefore(s.end())) {
                level |= 0x02;
            }
        }
        return level;
    }

    private static boolean isApproved(Makeup m) {
        return m != null && m.status == 2;
    }

    private Object calendarMonth(Req r) {
        LocalDate d = day(r.g(2));
        LocalDate today = today();
        JSONArray errors = new JSONArray();
        YearMonth ym = YearMonth.from(d);
        for (int i = 1; i <= ym.lengthOfMonth(); i++) {
            LocalDate x = ym.atDay(i);
            int level = dayFlags(r.me, x, today);
            if (level != 0) {
                errors.add(o("day", x.toString(), "level", level, "festival", false));
            }
        }
        JSONObject daily = o("today", d.toString(), "records", dayRecords(r.me, d), "errorInfo", errors);
        return o("uuid", r.me.uuid + "-" + ym, "year", String.valueOf(d.getYear()), "month", String.valueOf(d.getMonthValue()),
                "daily", daily);
    }

    // ------------------------------------------------------------------ applications

    private <T extends Application> T visible(T a, Employee me) {
        if (a == null) {
            throw err(404, "记录不存在或已撤销");
        }
        if (!a.emplUuid.equals(me.uuid) && !me.uuid.equals(a.approver) && !me.hr) {
            throw err(403, "无权查看该记录");
        }
        return a;
    }

    private JSONObject handle(Application a, Employee viewer, boolean isLeave) {
        boolean owner = a.emplUuid.equals(viewer.uuid);
        return o("canAudit", viewer.uuid.equals(a.approver) && a.status == 1,
                "canAppendOperation", isLeave ? owner && a.status != 3 && a.docs.isEmpty()
                        // an approved business-out is signed from its detail until a valid sign
                        : a instanceof BusiOut && owner && a.status == 2 && !((BusiOut) a).signValid,
                "canCancel", owner && a.status == 1, "showTopBanner", !owner);
    }

    private JSONObject audit(Application a) {
        if (a.status == 1) {
            return null;
        }
        Employee ap = s.employees.get(a.approver);
        return o("emplUuid", a.approver, "emplName", ap == null ? "" : ap.name, "isRefuse", a.status == 3 ? "1" : "0",
                "memo", a.auditMemo == null ? "" : a.auditMemo, "auditTime", s.fmt(a.auditTime));
    }

    private JSONArray docInfos(Application a) {
        JSONArray arr = new JSONArray();
        for (String id : a.docs) {
            Store.Upload u = s.uploads.get(id);
            if (u != null) {
                arr.add(o("uuid", u.id, "groupUuid", a.uuid, "downloadPath", url(u)));
            }
        }
        return arr;
    }

    private void fillPerson(JSONObject o, Application a) {
        Employee e = s.employees.get(a.emplUuid);
        o.put("compUuid", s.orgId);
        o.put("emplUuid", e.uuid);
        o.put("emplName", e.name);
        if (e.avatar != null) {
            o.put("avatar", e.avatar);
        }
        o.put("deptUuid", e.deptId);
        o.put("deptName", s.deptName(e));
    }

    private void fillAudit(JSONObject o, Application a, Employee viewer, boolean withHandle, boolean isLeave) {
        if (withHandle) {
            o.put("handle", handle(a, viewer, isLeave));
            JSONObject au = audit(a);
            // A business-out's detail shows its audit as the rejection; an approved one has none.
            if (au != null && !(a instanceof BusiOut && a.status == 2)) {
                o.put("audit", au);
            }
        } else {
            o.put("auditStatus", a.status == 1 ? 0 : (a.status == 2 ? 1 : 2));
        }
    }

    private void approverOf(Employee e, Application a) {
        a.approver = e.approver;
        if (a.approver == null || !s.employees.containsKey(a.approver)) {
            throw err(400, "未设置审批人，请联系HR");
        }
    }

    JSONObject leaveJson(Leave l, Employee viewer, boolean withHandle) {
        JSONObject o = o("uuid", l.uuid, "beginTime", s.fmt(l.start), "endTime", s.fmt(l.end), "memo", l.memo,
                "type", s.leaveTypeName(l.typeKey), "typeValue", l.typeKey, "status", l.status,
                "timeInterval", interval(l.start, l.end), "listDocInfo", docInfos(l));
        fillPerson(o, l);
        fillAudit(o, l, viewer, withHandle, true);
        return o;
    }

    private Object applyLeave(Req r) {
        JSONObject d = r.detailObj();
        String type = Json.str(d, "type");
        long start = Json.lng(d, "startTime", 0);
        long end = Json.lng(d, "endTime", 0);
        if (s.leaveTypeName(type) == null) {
            throw err(400, "请选择请假类型");
        }
        if (start <= 0 || end <= start) {
            throw err(400, "结束时间必须晚于开始时间");
        }
        for (Leave o : s.leaves.values()) {
            if (o.emplUuid.equals(r.me.uuid) && o.status != 3 && o.start < end && o.end > start) {
                throw err(400, "该时间段已有请假申请");
            }
        }
        Leave l = new Leave();
        l.uuid = Store.newId();
        l.emplUuid = r.me.uuid;
        approverOf(r.me, l);
        l.typeKey = type;
        l.start = start;
        l.end = end;
        l.memo = Json.str(d, "reason", "");
        l.notifyHR = Json.bool(d, "notifyHR");
        l.created = now();
        s.leaves.put(l.uuid, l);
        String text = s.leaveTypeName(type) + " " + interval(start, end) + "：" + l.memo;
        notify(l.approver, "APPROVAL", "APPROVAL", r.me.name + "的请假申请待审批", text);
        if (l.notifyHR) {
            notifyHr(r.me, r.me.name + "提交了请假申请", text);
        }
        return l.uuid;
    }

    private Object uploadLeaveProof(Req r) {
        Leave l = s.leaves.get(r.g(2));
        if (l == null) {
            throw err(404, "请假记录不存在");
        }
        if (!l.emplUuid.equals(r.me.uuid)) {
            throw err(403, "只能为自己的请假上传证明");
        }
        Multipart mp = r.multipart();
        List<Multipart.Part> files = mp.files("file");
        if (files.isEmpty()) {
            throw err(400, "没有收到文件");
        }
        for (Multipart.Part p : files) {
            l.docs.add(s.addUpload(p.filename, p.contentType, p.data, r.me.uuid).id);
        }
        return leaveJson(l, r.me, true);
    }

    private Object withdraw(Application a, Employee me) {
        if (a == null) {
            throw err(404, "记录不存在或已撤销");
        }
        if (!a.emplUuid.equals(me.uuid)) {
            throw err(403, "只能撤销自己的申请");
        }
        if (a.status == 2) {
            throw err(400, "已审批通过的申请不能撤销");
        }
        s.leaves.remove(a.uuid);
        s.busiOuts.remove(a.uuid);
        s.makeups.remove(a.uuid);
        if (a.status == 1) {
            notify(a.approver, "APPROVAL", "APPROVAL", me.name + "撤销了一条申请", "申请已撤销，无需审批");
        }
        return a.status == 1 ? "撤销成功" : "删除成功";
    }

    private Object deleteBusiOrMakeup(Req r) {
        String uuid = r.g(2);
        Application a = s.busiOuts.containsKey(uuid) ? s.busiOuts.get(uuid) : s.makeups.get(uuid);
        return withdraw(a, r.me);
    }

    private Object leaveRecords(Req r) {
        String type = r.query.get("leaveType");
        int status = (int) Json.lng(o("v", r.query.get("statusType")), "v", 0);
        List<Leave> mine = new ArrayList<>();
        for (Leave l : s.leaves.values()) {
            if (l.emplUuid.equals(r.me.uuid) && (blank(type) || "0".equals(type) || type.equals(l.typeKey))
                    && inTime(status, l.start, l.end)) {
                mine.add(l);
            }
        }
        mine.sort(Comparator.comparingLong((Leave l) -> l.created).reversed());
        JSONArray arr = new JSONArray();
        for (Leave l : mine) {
            arr.add(o("uuid", l.uuid, "beginTime", s.fmt(l.start), "endTime", s.fmt(l.end), "timeInterval", interval(l.start, l.end),
                    "canCancel", l.status == 1, "memo", l.memo, "status", l.status, "type", s.leaveTypeName(l.typeKey)));
        }
        return arr;
    }

    private Application reply(Req r, Map<String, ? extends Application> map, String kind) {
        JSONObject d = r.detailObj();
        Application a = map.get(Json.str(d, "uuid"));
        if (a == null) {
            throw err(404, "记录不存在或已撤销");
        }
        if (!r.me.uuid.equals(a.approver)) {
            throw err(403, "您不是该申请的审批人");
        }
        if (a.status != 1) {
            throw err(400, "该申请已审批");
        }
        boolean refuse = Json.bool(d, "isRefuse");
        a.status = refuse ? 3 : 2;
        a.auditMemo = Json.str(d, "replyMemo", "");
        a.auditTime = now();
        notify(a.emplUuid, "APPROVAL", "APPROVAL", "你的" + kind + "申请" + (refuse ? "被驳回" : "已通过"),
                r.me.name + (refuse ? "驳回了" : "同意了") + "你的" + kind + "申请" + (blank(a.auditMemo) ? "" : "：" + a.auditMemo));
        return a;
    }

    // business out
    private int busiStatus(BusiOut b) {
        if (b.status == 3) {
            return 7;
        }
        if (b.status == 1) {
            return 1;
        }
        if (b.signed) {
            return b.signValid ? (hasBusiGps(b) ? 4 : 6) : 3;
        }
        return now() > b.end ? 5 : 2;
    }

    private static boolean hasBusiGps(BusiOut b) {
        return validCoord(Json.dbl(b.busiLat, Double.NaN), Json.dbl(b.busiLng, Double.NaN));
    }

    private String busiDays(BusiOut b) {
        long days = ChronoUnit.DAYS.between(s.date(b.start), s.date(b.end)) + 1;
        return days + "天";
    }

    JSONObject busiJson(BusiOut b, Employee viewer, boolean withHandle) {
        JSONObject o = o("uuid", b.uuid, "company", b.company, "address", b.address, "applyTime", s.fmt(b.created),
                "signTime", b.signed ? s.hm(b.signTime) : "", "signedAddress", b.signedAddress,
                "timeInterval", interval(b.start, b.end), "signedValidReason", b.signedValidReason,
                "actLat", b.actLat, "actLng", b.actLng, "actDate", b.signed ? s.date(b.signTime).toString() : null,
                "signValidRange", s.busiSignRange, "busiLat", b.busiLat, "busiLng", b.busiLng,
                "hasActGps", b.actLat != null, "hasBusiGps", hasBusiGps(b), "memo", b.memo, "busiDate", busiDays(b),
                "busiTimeRange", duration(b.start, b.end), "busiTimeBegin", s.fmt(b.start), "status", busiStatus(b),
                "listDocInfo", docInfos(b));
        fillPerson(o, b);
        fillAudit(o, b, viewer, withHandle, false);
        return o;
    }

    private JSONObject busiSignJson(BusiOut b, Employee viewer) {
        return o("uuid", b.uuid, "company", b.company, "address", b.address, "applyTime", s.fmt(b.created),
                "signTime", b.signed ? s.fmt(b.signTime) : "", "signed", b.signed, "signedAddress", b.signedAddress,
                "actLat", b.actLat, "actLng", b.actLng, "busiLat", b.busiLat, "busiLng", b.busiLng, "hasBusiGps", hasBusiGps(b),
                "memo", b.memo, "rejectFlag", b.status == 3 ? 1 : 0, "rejectReason", b.status == 3 ? b.auditMemo : "",
                "signedVaild", b.signed && b.signValid, "canCancel", b.emplUuid.equals(viewer.uuid) && b.status == 1,
                "busiDate", busiDays(b), "busiTimeRange", duration(b.start, b.end), "busiTimeBegin", s.fmt(b.start),
                "status", busiStatus(b), "outOfTime", b.outOfTime, "outOfRange", b.outOfRange,
                "signValidRange", s.busiSignRange, "signedValidReason", b.signedValidReason);
    }

    private Object applyBusiOut(Req r) {
        JSONObject d = r.detailObj();
        long start = Json.lng(d, "startTime", 0);
        long end = Json.lng(d, "endTime", 0);
        if (blank(Json.str(d, "coName"))) {
            throw err(400, "请填写外出单位");
        }
        if (start <= 0 || end <= start) {
            throw err(400, "结束时间必须晚于开始时间");
        }
        BusiOut b = new BusiOut();
        b.uuid = Store.newId();
        b.emplUuid = r.me.uuid;
        approverOf(r.me, b);
        b.company = Json.str(d, "coName");
        b.address = Json.str(d, "coAddress", "");
        b.busiLat = Json.str(d, "latitude");
        b.busiLng = Json.str(d, "longitude");
        b.start = start;
        b.end = end;
        b.memo = Json.str(d, "reason", "");
        b.notifyHR = Json.bool(d, "notifyHR");
        b.created = now();
        s.busiOuts.put(b.uuid, b);
        String text = b.company + " " + interval(start, end) + "：" + b.memo;
        notify(b.approver, "APPROVAL", "APPROVAL", r.me.name + "的外出申请待审批", text);
        if (b.notifyHR) {
            notifyHr(r.me, r.me.name + "提交了外出申请", text);
        }
        return b.uuid;
    }

    private Object busiOutRecords(Req r) {
        int signed = (int) Json.lng(o("v", r.query.get("signedType")), "v", 0);
        int status = (int) Json.lng(o("v", r.query.get("statusType")), "v", 0);
        String key = r.query.get("searchKey");
        List<BusiOut> mine = new ArrayList<>();
        for (BusiOut b : s.busiOuts.values()) {
            if (!b.emplUuid.equals(r.me.uuid)) continue;
            if (signed == 1 && !b.signed || signed == 2 && b.signed) continue;
            if (!inTime(status, b.start, b.end)) continue;
            if (!blank(key) && !(b.company + " " + b.address + " " + b.memo).contains(key.trim())) continue;
            mine.add(b);
        }
        mine.sort(Comparator.comparingLong((BusiOut b) -> b.start).reversed());
        JSONArray list = new JSONArray();
        JSONArray todayList = new JSONArray();
        long ds = dayStart(today());
        for (BusiOut b : mine) {
            list.add(busiSignJson(b, r.me));
            if (b.status == 2 && covers(b.start, b.end, ds)) {
                todayList.add(busiSignJson(b, r.me));
            }
        }
        return o("list", list, "todayList", todayList);
    }

    private Object busiSignUpload(Req r) {
        Multipart mp = r.multipart();
        Object sign = Json.parse(mp.field("sign"));
        if (!(sign instanceof JSONObject)) {
            throw err(400, "缺少签到数据");
        }
        return busiSign(r, (JSONObject) sign, mp.files("file"));
    }

    private Object busiSign(Req r, JSONObject d, List<Multipart.Part> files) {
        BusiOut b = s.busiOuts.get(Json.str(d, "busisignuuid"));
        if (b == null) {
            throw err(404, "外出记录不存在");
        }
        if (!b.emplUuid.equals(r.me.uuid)) {
            throw err(403, "只能为自己的外出签到");
        }
        if (b.status != 2) {
            throw err(400, b.status == 1 ? "外出申请尚未审批通过" : "外出申请未通过，不能签到");
        }
        if (b.signed && b.signValid) {
            throw err(400, "已经签到过了");
        }
        double lat = Json.dbl(d.get("lat"), Double.NaN);
        double lng = Json.dbl(d.get("lng"), Double.NaN);
        long now = now();
        b.signed = true;
        b.signTime = now;
        b.actLat = validCoord(lat, lng) ? Json.str(d, "lat") : null;
        b.actLng = validCoord(lat, lng) ? Json.str(d, "lng") : null;
        b.signedAddress = Json.str(d, "location", "");
        b.signMemo = Json.str(d, "memo");
        b.outOfTime = now < b.start - 3600_000L || now > b.end;
        b.outOfRange = false;
        List<String> reasons = new ArrayList<>();
        if (hasBusiGps(b)) {
            if (!validCoord(lat, lng)) {
                b.outOfRange = true;
                reasons.add("未获取到有效定位");
            } else {
                b.signDistance = haversine(lat, lng, Json.dbl(b.busiLat, 0), Json.dbl(b.busiLng, 0));
                b.outOfRange = b.signDistance > s.busiSignRange;
                if (b.outOfRange) {
                    reasons.add(String.format("距离外出地点约%.0f米，超出%d米范围", b.signDistance, s.busiSignRange));
                }
            }
        }
        if (b.outOfTime) {
            reasons.add("不在外出时间内");
        }
        b.signValid = !b.outOfRange && !b.outOfTime;
        b.signedValidReason = b.signValid ? "有效签到" : String.join("，", reasons);
        if (files != null) {
            for (Multipart.Part p : files) {
                b.docs.add(s.addUpload(p.filename, p.contentType, p.data, r.me.uuid).id);
            }
        }
        return busiSignJson(b, r.me);
    }

    private Object lateForBusi(Req r) {
        BusiOut b = s.busiOuts.get(r.g(2));
        if (b == null) {
            throw err(404, "外出记录不存在");
        }
        if (!b.emplUuid.equals(r.me.uuid)) {
            throw err(403, "只能为自己的外出提交说明");
        }
        String reason = r.detailStr();
        if (blank(reason)) {
            throw err(400, "请填写原因");
        }
        b.signedValidReason = (blank(b.signedValidReason) ? "" : b.signedValidReason + "；") + "说明：" + reason;
        return "说明已提交";
    }

    // make-up
    JSONObject makeupJson(Makeup m, Employee viewer, boolean withHandle) {
        JSONObject o = o("uuid", m.uuid, "type", String.valueOf(m.type), "typeName", m.type == 1 ? "上班补签" : "下班补签",
                "timeInterval", s.fmt(m.signTime), "signTime", s.fmt(m.signTime),
                "signShortTime", s.ldt(m.signTime).format(DateTimeFormatter.ofPattern("MM-dd HH:mm")), "memo", m.memo,
                "status", m.status);
        fillPerson(o, m);
        fillAudit(o, m, viewer, withHandle, false);
        return o;
    }

    private Object applyMakeup(Req r) {
        JSONObject d = r.detailObj();
        int type = (int) Json.lng(d, "type", 0);
        long t = Json.lng(d, "signTime", 0);
        if (type != 1 && type != 2) {
            throw err(400, "补签类型错误");
        }
        if (t <= 0 || t > now()) {
            throw err(400, "不能为未来的时间补签");
        }
        LocalDate day = s.date(t);
        if (makeupFor(r.me, day, type) != null) {
            throw err(400, "该时间已有补签申请");
        }
        if (type == 1 ? firstSign(r.me, day, "1") != null : lastSign(r.me, day, "2") != null) {
            throw err(400, "当天已有" + (type == 1 ? "签到" : "签退") + "记录，无需补签");
        }
        Makeup m = new Makeup();
        m.uuid = Store.newId();
        m.emplUuid = r.me.uuid;
        approverOf(r.me, m);
        m.type = type;
        m.signTime = t;
        m.memo = Json.str(d, "reason", "");
        m.notifyHR = Json.bool(d, "notifyHR");
        m.created = now();
        s.makeups.put(m.uuid, m);
        String text = (type == 1 ? "上班补签 " : "下班补签 ") + s.fmt(t) + "：" + m.memo;
        notify(m.approver, "APPROVAL", "APPROVAL", r.me.name + "的补签申请待审批", text);
        if (m.notifyHR) {
            notifyHr(r.me, r.me.name + "提交了补签申请", text);
        }
        return m.uuid;
    }

    // audit list: type 1 make-up, 2 business out, 3 leave
    private Object auditList(Req r) {
        JSONObject d = r.detailObj();
        String type = Json.str(d, "type", "3");
        int offset = Math.max(0, (int) Json.lng(d, "pageIndex", 0));
        int length = (int) Json.lng(d, "pageLength", AUDIT_PAGE);
        if (length <= 0) {
            length = AUDIT_PAGE;
        }
        JSONObject ts = d.getJSONObject("timestamp") == null ? new JSONObject() : d.getJSONObject("timestamp");
        Map<String, ? extends Application> map = type.equals("1") ? s.makeups : type.equals("2") ? s.busiOuts : s.leaves;
        List<Application> mine = new ArrayList<>();
        for (Application a : map.values()) {
            if (r.me.uuid.equals(a.approver)) {
                mine.add(a);
            }
        }
        // pending first, then newest first
        mine.sort(Comparator.comparingInt((Application a) -> a.status == 1 ? 0 : 1)
                .thenComparing(Comparator.comparingLong((Application a) -> a.created).reversed()));
        long seen = Json.lng(ts, type, 0);
        JSONArray list = new JSONArray();
        for (int i = offset; i < Math.min(mine.size(), offset + length); i++) {
            Application a = mine.get(i);
            JSONObject o = a instanceof Leave ? leaveJson((Leave) a, r.me, false)
                    : a instanceof BusiOut ? busiJson((BusiOut) a, r.me, false) : makeupJson((Makeup) a, r.me, false);
            o.put("isNew", a.created > seen);
            list.add(o);
        }
        JSONObject summary = o("checkInOutCount", pendingSince(s.makeups, r.me, Json.lng(ts, "1", 0)),
                "workOutCount", pendingSince(s.busiOuts, r.me, Json.lng(ts, "2", 0)),
                "leaveCount", pendingSince(s.leaves, r.me, Json.lng(ts, "3", 0)));
        JSONObject newTs = new JSONObject(true);
        for (String k : new String[] {"1", "2", "3"}) {
            newTs.put(k, k.equals(type) ? String.valueOf(now()) : Json.str(ts, k, "0"));
        }
        return o("timestamp", newTs, "summary", summary,
                "pageData", o("list", list, "hasNextPage", offset + length < mine.size(), "total", mine.size()));
    }

    private int pendingSince(Map<String, ? extends Application> map, Employee me, long since) {
        int n = 0;
        for (Application a : map.values()) {
            if (me.uuid.equals(a.approver) && a.status == 1 && a.created > since) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ statistics

    private Object statistics(Req r) {
        LocalDate d = day(r.g(2));
        String deptId = r.g(3);
        JSONArray orgs = new JSONArray();
        List<Store.Dept> ordered = new ArrayList<>(s.depts.values());
        ordered.sort(Comparator.comparingInt(x -> x.id.equals(r.me.deptId) ? 0 : 1));
        for (Store.Dept x : ordered) {
            orgs.add(o("id", x.id, "name", x.name, "displayName", x.name));
        }
        if (blank(deptId)) {
            deptId = ordered.isEmpty() ? "" : ordered.get(0).id;
        }
        if (!s.depts.containsKey(deptId)) {
            throw err(404, "部门不存在");
        }
        long ds = dayStart(d);
        int count = 0;
        JSONArray leaves = new JSONArray();
        JSONArray busi = new JSONArray();
        JSONArray remedy = new JSONArray();
        for (Employee e : s.employees.values()) {
            if (!deptId.equals(e.deptId)) {
                continue;
            }
            count++;
            for (Leave l : s.leaves.values()) {
                if (l.emplUuid.equals(e.uuid) && l.status != 3 && covers(l.start, l.end, ds)) {
                    leaves.add(leaveJson(l, r.me, false));
                }
            }
            for (BusiOut b : s.busiOuts.values()) {
                if (b.emplUuid.equals(e.uuid) && b.status != 3 && covers(b.start, b.end, ds)) {
                    busi.add(busiJson(b, r.me, false));
                }
            }
            Makeup mIn = makeupFor(e, d, 1);
            Makeup mOut = makeupFor(e, d, 2);
            if (mIn != null || mOut != null) {
                Sign in = firstSign(e, d, "1");
                Sign out = lastSign(e, d, "2");
                remedy.add(o("uuid", (mIn != null ? mIn : mOut).uuid, "avatar", e.avatar,
                        "checkInTime", mIn != null ? s.hm(mIn.signTime) : (in != null ? s.hm(in.time) : ""),
                        "checkOutTime", mOut != null ? s.hm(mOut.signTime) : (out != null ? s.hm(out.time) : ""),
                        "compUuid", s.orgId, "date", d.toString(), "deptName", s.deptName(e), "emplName", e.name,
                        "emplUuid", e.uuid));
            }
        }
        JSONObject summary = o("emplCount", count, "leaveCount", leaves.size(), "leaveInfo", leaves.size() + "人次请假",
                "workOutCount", busi.size(), "workOutInfo", busi.size() + "人次外出",
                "checkInOutCount", remedy.size(), "checkInOutInfo", remedy.size() + "人补签");
        return o("listOrg", orgs, "listLeave", leaves, "listBusiness", busi, "listSignRecord", remedy, "recordSummary", summary);
    }

    // ------------------------------------------------------------------ messages

    private static String[] category(String name) {
        for (String[] c : CATEGORIES) {
            if (c[0].equals(name)) {
                return c;
            }
        }
        return null;
    }

    private List<Message> messagesFor(Employee me, String cat) {
        List<Message> out = new ArrayList<>();
        for (Message m : s.messages) {
            if ((m.to == null || m.to.equals(me.uuid)) && (cat.equals(m.category) || cat.equals(m.superCategory))) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparingLong((Message m) -> m.time).reversed());
        return out;
    }

    private String showDate(long t) {
        LocalDate d = s.date(t);
        if (d.equals(today())) {
            return s.hm(t);
        }
        return d.getYear() == today().getYear() ? s.ldt(t).format(DateTimeFormatter.ofPattern("MM-dd")) : d.toString();
    }

    private Object msgIndex(Req r) {
        JSONArray arr = new JSONArray();
        for (String name : r.g(2).split(",")) {
            String[] c = category(name.trim());
            if (c == null) {
                continue;
            }
            List<Message> list = messagesFor(r.me, c[0]);
            int unread = 0;
            for (Message m : list) {
                if (!m.readBy.contains(r.me.uuid)) {
                    unread++;
                }
            }
            arr.add(o("uuid", c[0], "count", unread, "title", c[2], "category", c[1],
                    "subTitle", list.isEmpty() ? "暂无消息" : list.get(0).title,
                    "showDate", list.isEmpty() ? "" : showDate(list.get(0).time), "data", new JSONArray()));
        }
        return arr;
    }

    private Object msgDetail(Req r) {
        String cat = r.g(2);
        int page = Math.max(0, (int) Json.lng(o("v", r.query.get("start")), "v", 0));
        int length = (int) Json.lng(o("v", r.query.get("length")), "v", 10);
        if (length <= 0) {
            length = 10;
        }
        String[] c = category(cat);
        List<Message> list = messagesFor(r.me, cat);
        JSONArray data = new JSONArray();
        for (int i = page * length; i < Math.min(list.size(), (page + 1) * length); i++) {
            Message m = list.get(i);
            data.add(o("uuid", m.uuid, "category", m.category, "superCategory", m.superCategory, "title", m.title,
                    "content", m.content, "link", m.link, "time", m.time, "showDate", showDate(m.time),
                    // never omitted: DepartmentCommonAdapter parses it as a Uri unchecked
                    "avatar", m.avatar == null ? "" : m.avatar,
                    "status", m.readBy.contains(r.me.uuid) ? "READ" : "UNREAD", "compUuid", s.orgId));
            m.readBy.add(r.me.uuid);
        }
        return o("uuid", cat, "count", list.size(), "title", c == null ? cat : c[2], "category", c == null ? cat : c[1],
                "subTitle", list.isEmpty() ? "" : list.get(0).title, "showDate", list.isEmpty() ? "" : showDate(list.get(0).time),
                "data", data);
    }

    // ------------------------------------------------------------------ documents

    private static String size(int bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format("%.1fKB", bytes / 1024.0);
        }
        return String.format("%.1fMB", bytes / 1024.0 / 1024.0);
    }

    private JSONArray docList(String typeCode, Employee me) {
        if (blank(typeCode)) {
            throw err(400, "缺少目录参数");
        }
        boolean known = s.folders.containsKey(typeCode);
        JSONArray arr = new JSONArray();
        for (Store.Folder f : s.folders.values()) {
            if (typeCode.equals(f.parent)) {
                known = true;
                boolean hasSub = false;
                int files = 0;
                long last = 0;
                for (Store.Folder x : s.folders.values()) {
                    hasSub |= f.typeCode.equals(x.parent);
                }
                for (Store.Doc d : s.docs.values()) {
                    if (f.typeCode.equals(d.parent) && (d.owner == null || d.owner.equals(me.uuid))) {
                        files++;
                        last = Math.max(last, d.time);
                    }
                }
                arr.add(o("uuid", f.typeCode, "name", f.name, "docSize", files + "个文件", "canHasSub", hasSub,
                        "canUpload", f.canUpload, "maxUploadNum", f.maxUploadNum, "typeCode", f.typeCode, "downloadPath", "",
                        "compUuid", s.orgId, "empUuid", f.personal ? me.uuid : null, "groupUuid", typeCode,
                        "lastUpdateTime", last == 0 ? "" : s.fmt(last)));
            }
        }
        if (!known) {
            throw err(404, "目录不存在");
        }
        List<Store.Doc> files = new ArrayList<>();
        for (Store.Doc d : s.docs.values()) {
            if (typeCode.equals(d.parent) && (d.owner == null || d.owner.equals(me.uuid))) {
                files.add(d);
            }
        }
        files.sort(Comparator.comparingLong((Store.Doc d) -> d.time).reversed());
        for (Store.Doc d : files) {
            Store.Upload u = s.uploads.get(d.uploadId);
            arr.add(o("uuid", d.uuid, "name", u.name, "docSize", size(u.data.length), "canHasSub", false, "canUpload", false,
                    "maxUploadNum", 0, "typeCode", "", "downloadPath", url(u), "compUuid", s.orgId, "empUuid", d.owner,
                    "groupUuid", d.parent, "lastUpdateTime", s.fmt(d.time)));
        }
        return arr;
    }

    private Object docUpload(Req r) {
        Multipart mp = r.multipart();
        String typeCode = mp.field("typeCode");
        Store.Folder f = typeCode == null ? null : s.folders.get(typeCode.trim());
        if (f == null) {
            throw err(404, "目录不存在");
        }
        if (!f.canUpload) {
            throw err(403, "该目录不允许上传");
        }
        List<Multipart.Part> files = mp.files("file");
        if (files.isEmpty()) {
            throw err(400, "没有收到文件");
        }
        int existing = 0;
        for (Store.Doc d : s.docs.values()) {
            if (f.typeCode.equals(d.parent) && r.me.uuid.equals(d.owner)) {
                existing++;
            }
        }
        if (f.maxUploadNum > 0 && existing + files.size() > f.maxUploadNum) {
            throw err(400, "最多上传" + f.maxUploadNum + "个文件");
        }
        for (Multipart.Part p : files) {
            Store.Doc d = new Store.Doc();
            d.uuid = Store.newId();
            d.parent = f.typeCode;
            d.owner = r.me.uuid;
            d.uploadId = s.addUpload(p.filename, p.contentType, p.data, r.me.uuid).id;
            d.time = now();
            s.docs.put(d.uuid, d);
        }
        return docList(f.typeCode, r.me);
    }

    // ------------------------------------------------------------------ people and pay

    private static String constellation(String birthday) {
        if (birthday == null || birthday.length() < 10) {
            return "";
        }
        int m = Integer.parseInt(birthday.substring(5, 7));
        int d = Integer.parseInt(birthday.substring(8, 10));
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] edges = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        return d < edges[m - 1] ? names[m - 1] : names[m];
    }

    private JSONObject contacts() {
        JSONArray cs = new JSONArray();
        LocalDate today = today();
        for (Employee e : s.employees.values()) {
            String py = e.pinyin == null ? "" : e.pinyin;
            String first = py.isEmpty() ? "#" : py.substring(0, 1).toUpperCase();
            boolean isNew = e.inDate != null && !LocalDate.parse(e.inDate).isBefore(today.minusDays(30));
            cs.add(o("uuid", e.uuid, "name", e.name, "sex", "2".equals(e.sex) ? 2 : 1, "deptId", e.deptId, "dept", s.deptName(e),
                    "title", e.title, "jobNum", e.jobNum, "mobile", e.mobile, "tel", e.tel, "email", e.email,
                    "smallAvatar", e.avatar, "largeAvatar", e.avatar, "avatar", e.avatar, "profile", e.profile,
                    "firstLetter", first, "pinyin", py, "birthday", e.birthday == null ? "" : e.birthday.substring(5),
                    "constellation", constellation(e.birthday),
                    "constellationUrl", e.birthday == null ? null : url(constellationIcon), "isNew", isNew, "showEmail", e.email != null,
                    "showMobile", e.mobile != null, "showTel", e.tel != null, "showBirthday", e.birthday != null));
        }
        JSONArray orgs = new JSONArray();
        for (Store.Dept d : s.depts.values()) {
            orgs.add(o("uuid", d.id, "id", d.id, "name", d.name, "displayname", d.name));
        }
        return o("uuid", s.orgId, "contacts", cs, "orgs", orgs);
    }

    private JSONArray salary(Employee me) {
        List<Store.Salary> rows = new ArrayList<>();
        for (Store.Salary sa : s.salaries) {
            if (sa.emplUuid.equals(me.uuid)) {
                rows.add(sa);
            }
        }
        rows.sort(Comparator.comparing((Store.Salary x) -> x.month).reversed());
        JSONArray arr = new JSONArray();
        for (Store.Salary sa : rows) {
            double total = 0;
            JSONArray details = new JSONArray();
            for (Object o : sa.details) {
                JSONObject det = (JSONObject) o;
                boolean deduct = det.getBooleanValue("deduct");
                JSONArray items = new JSONArray();
                JSONObject values = det.getJSONObject("items");
                for (String k : values.keySet()) {
                    double v = Json.dbl(values.get(k), 0);
                    total += deduct ? -v : v;
                    items.add(o("uuid", sa.uuid + "-" + k, "title", k, "value", String.format("%.2f", v)));
                }
                details.add(o("uuid", sa.uuid + "-" + det.getString("title"), "title", det.getString("title"), "subItems", items));
            }
            arr.add(o("uuid", sa.uuid, "month", sa.month, "date", sa.date, "total", String.format("%.2f", total), "details", details));
        }
        return arr;
    }

    private JSONArray payments(Employee me, String kind) {
        JSONArray arr = new JSONArray();
        List<Store.PayRow> rows = new ArrayList<>();
        for (Store.PayRow p : s.payments) {
            if (p.kind.equals(kind) && p.emplUuid.equals(me.uuid)) {
                rows.add(p);
            }
        }
        rows.sort(Comparator.comparing((Store.PayRow p) -> p.month).reversed());
        for (Store.PayRow p : rows) {
            arr.add(o("uuid", p.uuid, "month", p.month, "type", p.type, "base", p.base, "total", p.total, "paid", p.paid));
        }
        return arr;
    }

    private Object feedback(Req r) {
        String text = r.detailStr();
        if (blank(text)) {
            throw err(400, "请输入反馈内容");
        }
        s.feedback.add(o("empl", r.me.uuid, "text", text, "time", now()));
        return "感谢您的反馈";
    }

    // ------------------------------------------------------------------ personal information

    private JSONObject options() {
        JSONObject out = new JSONObject(true);
        for (String key : new String[] {"citizenShip", "nationality", "politics", "mariStatus", "fertStatus", "educationLevel",
                "critDiseases", "disability", "injuDecide", "regiProperty", "domicile", "injuRank"}) {
            JSONArray list = new JSONArray();
            JSONArray names = s.options.getJSONArray(key);
            if (names != null) {
                for (int i = 0; i < names.size(); i++) {
                    list.add(o("id", key + "-" + (i + 1), "name", names.getString(i), "org", s.orgId, "deleteFlag", "0"));
                }
            }
            out.put(key, list);
        }
        return out;
    }

    private Object improveGet(Req r) {
        Employee e = emp(r.g(2));
        if (!e.uuid.equals(r.me.uuid) && !r.me.hr) {
            throw err(403, "无权查看他人资料");
        }
        JSONObject detail = (JSONObject) e.detailVo.clone();
        int filled = 0;
        int total = 0;
        for (String k : new String[] {"liveAddress", "regiAddress", "eduLevel", "gradAcademy", "nationality", "citizenShip",
                "mariStatus", "poliStatus", "exigPerson", "exigTel", "wagesBank", "wagesCardNumber", "idNumberForwardPath",
                "idNumberBackPath"}) {
            total++;
            filled += blank(detail.getString(k)) ? 0 : 1;
        }
        detail.put("detailInfoEnterRate", (filled * 100 / total) + "%");
        JSONObject vo = o("uuid", e.uuid, "canSubmit", e.uuid.equals(r.me.uuid), "compuuid", s.orgId, "depaUuid", e.deptId,
                "title", e.title, "name", e.name, "depaName", s.deptName(e), "mobile", e.mobile, "largeAvatar", e.avatar,
                "smallAvatar", e.avatar, "avatarPath", e.avatar, "detailVo", detail, "updateTime", e.updateTime,
                "sex", e.sex, "inDate", e.inDate);
        return o("employeeVo", vo, "option", options());
    }

    private Object improvePost(Req r) {
        JSONObject vo = r.detailObj();
        String uuid = Json.str(vo, "uuid");
        if (uuid != null && !uuid.equals(r.me.uuid)) {
            throw err(403, "只能修改自己的资料");
        }
        JSONObject detail = vo.getJSONObject("detailVo");
        if (detail == null) {
            throw err(400, "缺少资料内容");
        }
        for (Map.Entry<String, Object> en : detail.entrySet()) {
            if (!en.getKey().equals("detailInfoEnterRate")) {
                r.me.detailVo.put(en.getKey(), en.getValue());
            }
        }
        if (!blank(Json.str(vo, "mobile"))) {
            r.me.mobile = Json.str(vo, "mobile");
        }
        r.me.infoImproved = true;
        r.me.updateTime = now();
        return "保存成功";
    }

    private Object cardUpload(Req r) {
        Employee e = emp(r.g(2));
        if (!e.uuid.equals(r.me.uuid)) {
            throw err(403, "只能上传自己的证件");
        }
        String old = r.g(3);
        Store.Upload u = firstFile(r, e.uuid);
        if (!"0".equals(old)) {
            Store.Upload prev = s.uploads.get(old);
            if (prev != null && e.uuid.equals(prev.owner)) {
                s.uploads.remove(old);
                replaceRefs(e, old, u.id, url(u));
            }
        }
        return o("docInfoUuid", u.id, "idNumberImgUrl", url(u));
    }

    /** Keeps the stored detailVo in step when a card image is replaced or deleted. */
    private void replaceRefs(Employee e, String oldId, String newId, String newUrl) {
        String[][] pairs = {{"idNumberForwardPath", "idNumberForwardUrl"}, {"idNumberBackPath", "idNumberBackUrl"},
                {"wagesCardKey", "wagesCardPath"}};
        for (String[] p : pairs) {
            if (oldId.equals(e.detailVo.getString(p[0]))) {
                if (newId == null) {
                    e.detailVo.remove(p[0]);
                    e.detailVo.remove(p[1]);
                } else {
                    e.detailVo.put(p[0], newId);
                    e.detailVo.put(p[1], newUrl);
                }
            }
        }
    }

    private Object deleteCard(Req r) {
        String id = r.g(2);
        Store.Upload u = s.uploads.get(id);
        if (u == null) {
            throw err(404, "证件图片不存在");
        }
        if (!r.me.uuid.equals(u.owner)) {
            throw err(403, "只能删除自己的证件");
        }
        s.uploads.remove(id);
        replaceRefs(r.me, id, null, null);
        return "删除成功";
    }

    /** For debugging: a compact dump of counts. */
    @Override
    public String toString() {
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("signs", s.signs.size());
        m.put("leaves", s.leaves.size());
        m.put("busiOuts", s.busiOuts.size());
        m.put("makeups", s.makeups.size());
        return JSON.toJSONString(m);
    }
}
