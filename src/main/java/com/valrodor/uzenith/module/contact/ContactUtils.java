/*
 * Stateless static helpers for the contact module. Two produce avatar text and a repeatable
 * background choice, and two filter contact lists in memory by keyword or department prefix.
 * Another fills display names on Org lists, and saveToContacts opens the system insert-contact
 * screen filled with name, organization, email and phone rows. The filter and fill methods can
 * hand back the very list they were given, so callers should not assume a copy.
 */
package com.valrodor.uzenith.module.contact;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.Contact;
import com.valrodor.uzenith.data.model.Org;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.DigestUtils;
import com.valrodor.uzenith.utils.StringUtils;
import com.valrodor.uzenith.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for Contact module
 */
public class ContactUtils {

    // 五組頭像背景，按名稱雜湊選取
    private static final int[] avatarBackgrounds = {
            R.drawable.bg_avatar1,
            R.drawable.bg_avatar2,
            R.drawable.bg_avatar3,
            R.drawable.bg_avatar4,
            R.drawable.bg_avatar5
    };

    /**
     * 根據鍵値獲取聯絡人最後兩個字元
     */
    public static String lastTwoChars(String value) {

        String display = "";

        if (TextUtils.isEmpty(value)) {
            display = "";
        } else {

            // The value is trimmed before measuring and then cut to its last two characters, e.g.
            // " abcd " gives "cd"; "ab" or "a" are returned whole.
            display = value.trim();

            if (display.length() > 2) {

                display = new String(display.substring(display.length() - 2, display.length()));
            }
        }

        return display;
    }

    /**
     * The same name always maps to the same background. An empty or null name, or any exception
     * thrown while hashing, falls back to the first background.
     */
    public static int pickAvatarBackground(String value) {

        int result = avatarBackgrounds[0];

        try {

            if (!TextUtils.isEmpty(value)) {

                byte[] bytes = DigestUtils.md5Bytes(value);

                // The first MD5 byte is masked to 0..255 so the modulo is never negative, e.g.
                // byte -3 becomes 253, and 253 % 5 = 3 picks the fourth background.
                int index = (bytes[0] & 0x000000FF) % avatarBackgrounds.length;

                result = avatarBackgrounds[index];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /*
    Filter given list with given key word
     */
    public static List<Contact> filterContacts(List<Contact> source, String keyword) {


        // With an empty keyword or an empty source, the source list instance itself is returned,
        // not a copy.
        List<Contact> dest = source;

        if (!TextUtils.isEmpty(keyword) && !source.isEmpty()) {

            dest = new ArrayList<>();

            // Name, pinyin and first letter are lowercased for case-insensitive substring
            // matching. Mobile and job number are matched as stored against the lowercased
            // keyword.
            String lowerKeyword = keyword.toLowerCase();

            for (Contact contact : source) {

                String name = TextUtils.isEmpty(contact.name)
                        ? "" : contact.name.toLowerCase();

                String pinyin = TextUtils.isEmpty(contact.pinyin)
                        ? "" : contact.pinyin.toLowerCase();

                String firstLetter = TextUtils.isEmpty(contact.firstLetter)
                        ? "" : contact.firstLetter.toLowerCase();

                String mobile = TextUtils.isEmpty(contact.mobile) ? "" : contact.mobile;

                String jobNum = TextUtils.isEmpty(contact.jobNum) ? "" : contact.jobNum;

                // A contact is added at most once even when several fields match, and source order
                // is kept.
                if (pinyin.contains(lowerKeyword) ||
                        firstLetter.contains(lowerKeyword) ||
                        name.contains(lowerKeyword) ||
                        mobile.contains(lowerKeyword) ||
                        jobNum.contains(lowerKeyword)) {

                    dest.add(contact);

                }
            }

        }

        return dest;

    }

    /**
     * Filter contact list by department id prefix
     *
     * @param source contacts
     * @param prefix dept_id prefix
     * @return list
     */
    public static List<Contact> filterContactsByDept(List<Contact> source, String prefix) {


        // As in filterContacts, an empty prefix or empty source returns the source instance
        // unchanged.
        List<Contact> dest = source;

        if (!TextUtils.isEmpty(prefix) && !source.isEmpty()) {

            dest = new ArrayList<>();

            for (Contact contact : source) {

                // This is a plain prefix match: prefix "01" keeps deptIds "01" and "0102" but not
                // "1001". Contacts with no deptId are always dropped.
                if (!TextUtils.isEmpty(contact.deptId) && contact.deptId.startsWith(prefix)) {
                    dest.add(contact);
                }
            }
        }

        return dest;

    }

    /**
     * Mutates each Org in place and returns the same list; null or empty input comes back
     * unchanged.
     */
    public static List<Org> fillDisplayNames(List<Org> items) {

        if (items == null || items.size() == 0) {

            return items;
        }

        for (Org org : items) {

            // A missing displayname falls back to name. Otherwise each "█" in it is turned into a
            // space.
            if (TextUtils.isEmpty(org.displayname)) {
                org.displayname = org.name;
            } else {
                org.displayname = org.displayname.replace("█", " ");
            }

        }

        return items;

    }

    /**
     * 调起系统通讯录，保存联系人
     */
    public static void saveToContacts(Activity activity, Contact contact) {

        // A null contact only shows the failure toast; no intent is launched.
        if (contact == null) {

            ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_save_contact_fail);

            return;
        }

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");

        // Each ContentValues row is keyed by a mimetype plus data columns and travels in the
        // "data" extra. The full name is also sent separately as the "name" extra.
        ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();

        // 添加姓名
        if (!TextUtils.isEmpty(contact.name)) {

            String[] names = splitName(contact.name);

            intent.putExtra("name", contact.name);

            ContentValues name = new ContentValues();
            name.put("mimetype", "vnd.android.cursor.item/name");
            // names[0] goes to data3 and names[1] to data2; see splitName for how the name is
            // divided.
            name.put("data3", names[0]);
            name.put("data2", names[1]);
            name.put("data1", contact.name);

            contactData.add(name);
        }

        // 添加其他信息
        ContentValues company = new ContentValues();
        company.put("mimetype", "vnd.android.cursor.item/organization");
        company.put("data4", StringUtils.nullToEmpty(contact.title));
        company.put("data1", StringUtils.nullToEmpty(UserSession.getEmployee().comp));
        company.put("data2", 1);
        contactData.add(company);

        ContentValues email = new ContentValues();
        email.put("mimetype", "vnd.android.cursor.item/email_v2");
        email.put("data1", StringUtils.nullToEmpty(contact.email));
        email.put("data2", 2);
        contactData.add(email);

        ContentValues mobile = new ContentValues();
        mobile.put("mimetype", "vnd.android.cursor.item/phone_v2");
        mobile.put("data1", StringUtils.nullToEmpty(contact.mobile));
        mobile.put("data2", 2);
        contactData.add(mobile);

        intent.putParcelableArrayListExtra("data", contactData);

        // If starting the activity throws, for instance when no app handles the intent, the same
        // failure toast is shown.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {

            e.printStackTrace();

            ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_save_contact_fail);
        }

    }

    /**
     * Returns two parts. With spaces: "Ab Cd" gives ["Cd","Ab"], and "a b c" gives ["c","ab"]
     * since earlier parts are joined with no spaces. Without spaces: "x" gives ["x",""], "ab"
     * gives ["a","b"] and "abcd" gives ["ab","cd"].
     */
    private static String[] splitName(String value) {

        String[] result = {"", ""};

        if (!TextUtils.isEmpty(value)) {

            if (value.contains(" ")) {

                // split drops trailing empty strings, so "Ab " yields one part and takes the
                // whole-value branch below.
                String[] splits = value.split(" ");

                if (splits == null || splits.length <= 1) {
                    result[0] = value;
                    result[1] = "";
                } else {

                    if (splits.length == 2) {

                        result[0] = splits[1];
                        result[1] = splits[0];

                    } else {

                        result[0] = splits[splits.length - 1];

                        for (int i = 0; i < splits.length - 1; i++) {
                            result[1] = result[1] + splits[i];
                        }

                    }
                }
            } else {

                if (value.length() == 1) {

                    result[0] = value;
                    result[1] = "";

                } else if (value.length() == 2) {

                    result[1] = new String(value.substring(1, 2));
                    result[0] = new String(value.substring(0, 1));

                } else {

                    result[1] = new String(value.substring(value.length() - 2, value.length()));
                    result[0] = new String(value.substring(0, value.length() - 2));

                }
            }

        }

        return result;
    }

}
