// Stand-in for the app's HR server (the real one cannot be had here): in-memory state, seeded from one JSON file.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Everything the server knows; all access happens under the store's monitor (see HrServer). */
final class Store {

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    static final class Employee {
        String uuid, username, password, name, sex, jobNum, deptId, title, mobile, tel, email, profile;
        String inDate, birthday, pinyin, workScheType, approver;
        String avatar; // URL, may be null
        boolean welcomeShown, hr;
        boolean infoImproved;
        long updateTime;
        String deviceClientId;
        JSONObject detailVo = new JSONObject(true); // EmployeeDetaiInfolEditVo fields, as posted
        final List<String> orgs = new ArrayList<>(); // ids of the companies the employee belongs to, home org first
    }

    static final class Dept {
        String id, name;
    }

    static final class SignPoint {
        String uuid, name, address;
        double lat, lng;
    }

    static final class Session {
        String token, emplUuid, orgId; // orgId: the company this session is logged into
        long created, expires;
    }

    static final class Upload {
        String id, name, contentType, owner;
        byte[] data;
        long time;
    }

    /** One sign-in (type 1) or sign-out (type 2) attempt. */
    static final class Sign {
        String uuid, emplUuid, type, lat, lng, location, ssid, deviceid, lateMemo;
        long time;
        boolean valid;
        double distance;
    }

    /** Common part of the three kinds of applications. Status: 1 pending, 2 approved, 3 refused. */
    static class Application {
        String uuid, emplUuid, approver, memo, auditMemo;
        long created, auditTime;
        boolean notifyHR;
        int status = 1;
        final List<String> docs = new ArrayList<>(); // upload ids
    }

    static final class Leave extends Application {
        String typeKey;
        long start, end;
    }

    static final class BusiOut extends Application {
        String company, address, busiLat, busiLng;
        long start, end;
        // sign data
        long signTime;
        String actLat, actLng, signedAddress, signMemo, signedValidReason;
        boolean signed, signValid, outOfRange, outOfTime;
        double signDistance = -1;
    }

    static final class Makeup extends Application {
        int type; // 1 sign-in, 2 sign-out
        long signTime;
    }

    static final class Message {
        String uuid, category, superCategory, title, content, link, to, avatar;
        long time;
        final Set<String> readBy = new HashSet<>();
    }

    static final class Folder {
        String typeCode, parent, name;
        boolean canUpload, personal;
        int maxUploadNum;
    }

    static final class Doc {
        String uuid, parent, uploadId, owner; // owner null = company-wide
        long time;
    }

    static final class PayRow {
        String uuid, emplUuid, month, type, base, total, kind; // kind: soci or fund
        boolean paid;
    }

    static final class Salary {
        String uuid, emplUuid, month, date;
        JSONArray details; // [{title, deduct, items:{name:value}}]
    }

    static final class SmsCode {
        String code;
        long expires;
    }

    // ---- state ----
    String orgId, orgName, welcomePath;
    final Map<String, String> orgNames = new LinkedHashMap<>(); // every company, id -> name, the home org first
    ZoneId zone = ZoneId.of("GMT+08:00");
    List<String> workday = new ArrayList<>();
    String workStart = "09:00", workEnd = "18:00";
    int radius = 300, busiSignRange = 500;
    final List<SignPoint> signPoints = new ArrayList<>();
    final List<JSONObject> ssids = new ArrayList<>();
    final Map<String, Dept> depts = new LinkedHashMap<>();
    final Map<String, Employee> employees = new LinkedHashMap<>();
    final List<JSONObject> leaveTypes = new ArrayList<>();
    final List<JSONObject> banners = new ArrayList<>();
    final Map<String, Folder> folders = new LinkedHashMap<>();
    final Map<String, Doc> docs = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<Salary> salaries = new ArrayList<>();
    final List<PayRow> payments = new ArrayList<>();
    JSONObject appUpdate = new JSONObject();
    JSONObject options = new JSONObject();

    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final List<Sign> signs = new ArrayList<>();
    final Map<String, Leave> leaves = new LinkedHashMap<>();
    final Map<String, BusiOut> busiOuts = new LinkedHashMap<>();
    final Map<String, Makeup> makeups = new LinkedHashMap<>();
    final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Loads the seed file; lines starting with "//" are comments and are dropped first. */
    static Store load(Path seedPath) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String line : Files.readAllLines(seedPath, StandardCharsets.UTF_8)) {
            if (!line.trim().startsWith("//")) {
                sb.append(line).append('\n');
            }
        }
        JSONObject s = JSON.parseObject(sb.toString(), com.alibaba.fastjson.parser.Feature.OrderedField);
        Store st = new Store();
        JSONObject org = s.getJSONObject("org");
        st.orgId = org.getString("id");
        st.orgName = org.getString("name");
        st.welcomePath = Json.str(org, "welcomeHtml", "<h1>Welcome</h1>");
        st.orgNames.put(st.orgId, st.orgName);
        if (org.containsKey("timezone")) {
            st.zone = ZoneId.of(org.getString("timezone"));
        }
        JSONObject att = s.getJSONObject("attendance");
        for (Object d : att.getJSONArray("workday")) {
            st.workday.add(String.valueOf(d));
        }
        st.workStart = att.getString("workStart");
        st.workEnd = att.getString("workEnd");
        st.radius = att.getIntValue("radius");
        st.busiSignRange = att.containsKey("busiSignRange") ? att.getIntValue("busiSignRange") : 500;
        for (Object o : att.getJSONArray("signPoints")) {
            JSONObject j = (JSONObject) o;
            SignPoint p = new SignPoint();
            p.uuid = Json.str(j, "uuid", newId());
            p.name = j.getString("name");
            p.address = j.getString("address");
            p.lat = j.getDoubleValue("lat");
            p.lng = j.getDoubleValue("lng");
            st.signPoints.add(p);
        }
        JSONArray ss = att.getJSONArray("ssid");
        if (ss != null) {
            for (Object o : ss) {
                st.ssids.add((JSONObject) o);
            }
        }
        for (Object o : s.getJSONArray("depts")) {
            JSONObject j = (JSONObject) o;
            Dept d = new Dept();
            d.id = j.getString("id");
            d.name = j.getString("name");
            st.depts.put(d.id, d);
        }
        for (Object o : s.getJSONArray("employees")) {
            JSONObject j = (JSONObject) o;
            Employee e = new Employee();
            e.uuid = j.getString("uuid");
            e.username = j.getString("username");
            e.password = j.getString("password");
            e.name = j.getString("name");
            e.sex = Json.str(j, "sex", "1");
            e.jobNum = j.getString("jobNum");
            e.deptId = j.getString("dept");
            e.title = j.getString("title");
            e.mobile = Json.str(j, "mobile", e.username);
            e.tel = j.getString("tel");
            e.email = j.getString("email");
            e.profile = Json.str(j, "profile", "");
            e.inDate = j.getString("inDate");
            e.birthday = j.getString("birthday");
            e.pinyin = Json.str(j, "pinyin", e.name);
            e.workScheType = Json.str(j, "workScheType", "1");
            e.approver = j.getString("approver");
            e.hr = j.getBooleanValue("hr");
            e.updateTime = System.currentTimeMillis();
            e.orgs.add(st.orgId);
            st.employees.put(e.uuid, e);
        }
        JSONArray others = s.getJSONArray("otherOrgs");
        for (Object o : others == null ? new JSONArray() : others) {
            JSONObject j = (JSONObject) o;
            st.orgNames.put(j.getString("id"), j.getString("name"));
            for (Object member : j.getJSONArray("members")) {
                st.employees.get(String.valueOf(member)).orgs.add(j.getString("id"));
            }
        }
        for (Object o : s.getJSONArray("leaveTypes")) {
            st.leaveTypes.add((JSONObject) o);
        }
        for (Object o : s.getJSONArray("banners")) {
            st.banners.add((JSONObject) o);
        }
        for (Object o : s.getJSONArray("folders")) {
            JSONObject j = (JSONObject) o;
            Folder f = new Folder();
            f.typeCode = j.getString("typeCode");
            f.parent = j.getString("parent");
            f.name = j.getString("name");
            f.canUpload = j.getBooleanValue("canUpload");
            f.personal = j.getBooleanValue("personal");
            f.maxUploadNum = j.getIntValue("maxUploadNum");
            st.folders.put(f.typeCode, f);
        }
        for (Object o : s.getJSONArray("documents")) {
            JSONObject j = (JSONObject) o;
            Upload u = st.addUpload(j.getString("name"), Json.str(j, "contentType", "text/plain; charset=utf-8"),
                    Json.str(j, "content", "").getBytes(StandardCharsets.UTF_8), null);
            Doc d = new Doc();
            d.uuid = Json.str(j, "uuid", newId());
            d.parent = j.getString("folder");
            d.uploadId = u.id;
            d.owner = j.getString("owner");
            d.time = st.parseTime(Json.str(j, "time", null), System.currentTimeMillis());
            st.docs.put(d.uuid, d);
        }
        for (Object o : s.getJSONArray("messages")) {
            JSONObject j = (JSONObject) o;
            Message m = new Message();
            m.uuid = Json.str(j, "uuid", newId());
            m.category = j.getString("category");
            m.superCategory = Json.str(j, "superCategory", m.category);
            m.title = j.getString("title");
            m.content = Json.str(j, "content", "");
            m.link = Json.str(j, "link", "");
            m.to = j.getString("to");
            m.time = st.parseTime(j.getString("time"), System.currentTimeMillis());
            st.messages.add(m);
        }
        for (Object o : s.getJSONArray("salary")) {
            JSONObject j = (JSONObject) o;
            Salary sa = new Salary();
            sa.uuid = Json.str(j, "uuid", newId());
            sa.emplUuid = j.getString("empl");
            sa.month = j.getString("month");
            sa.date = j.getString("date");
            sa.details = j.getJSONArray("details");
            st.salaries.add(sa);
        }
        for (String kind : new String[] {"sociInsu", "houseFund"}) {
            JSONArray rows = s.getJSONArray(kind);
            for (int i = 0; i < rows.size(); i++) {
                JSONObject j = rows.getJSONObject(i);
                PayRow p = new PayRow();
                p.uuid = Json.str(j, "uuid", kind + "-" + (i + 1));
                p.kind = kind;
                p.emplUuid = j.getString("empl");
                p.month = j.getString("month");
                p.type = j.getString("type");
                p.base = j.getString("base");
                p.total = j.getString("total");
                p.paid = j.getBooleanValue("paid");
                st.payments.add(p);
            }
        }
        st.appUpdate = s.getJSONObject("appUpdate");
        st.options = s.getJSONObject("options") == null ? new JSONObject() : s.getJSONObject("options");
        return st;
    }

    long parseTime(String text, long def) {
        if (text == null || text.isEmpty()) {
            return def;
        }
        String t = text.trim();
        if (t.length() == 10) {
            t += " 00:00";
        }
        return LocalDateTime.parse(t, DT).atZone(zone).toInstant().toEpochMilli();
    }

    Upload addUpload(String name, String contentType, byte[] data, String owner) {
        Upload u = new Upload();
        u.id = newId();
        u.name = Multipart.baseName(name);
        u.contentType = contentType == null || contentType.isEmpty() ? guessType(u.name) : contentType;
        u.data = data;
        u.owner = owner;
        u.time = System.currentTimeMillis();
        uploads.put(u.id, u);
        return u;
    }

    static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    Employee byLogin(String username) {
        if (username == null) {
            return null;
        }
        for (Employee e : employees.values()) {
            if (username.equals(e.username) || username.equals(e.mobile) || username.equals(e.jobNum)) {
                return e;
            }
        }
        return null;
    }

    String deptName(Employee e) {
        Dept d = depts.get(e.deptId);
        return d == null ? "" : d.name;
    }

    String leaveTypeName(String key) {
        for (JSONObject t : leaveTypes) {
            if (t.getString("key").equals(key)) {
                return t.getString("name");
            }
        }
        return null;
    }

    // ---- time helpers (organisation time zone) ----
    LocalDateTime ldt(long millis) {
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), zone);
    }

    LocalDate date(long millis) {
        return ldt(millis).toLocalDate();
    }

    String fmt(long millis) {
        return ldt(millis).format(DT);
    }

    String hm(long millis) {
        return ldt(millis).format(HM);
    }

    long at(LocalDate d, LocalTime t) {
        return d.atTime(t).atZone(zone).toInstant().toEpochMilli();
    }

    LocalTime start() {
        return LocalTime.parse(workStart, HM);
    }

    LocalTime end() {
        return LocalTime.parse(workEnd, HM);
    }

    /** OrgConfig digits: 1 = Sunday, 2 = Monday ... 7 = Saturday. */
    boolean isWorkday(LocalDate d) {
        int digit = d.getDayOfWeek().getValue() % 7 + 1;
        return workday.contains(String.valueOf(digit));
    }

    /** A small solid-colour PNG standing in for a banner picture (no image files in the seed). */
    static byte[] solidPng(String hex) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(640, 256, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(hex.replace("#", ""), 16);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        } catch (Throwable t) {
            // 1x1 grey PNG
            return java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");
        }
    }

    static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
