/*
 * Process-wide login state held in static fields, with helpers that persist that state and
 * per-user cached data in SharedPreferences. The static initializer restores the last saved
 * LoginResult, so isLoggedIn and the getters reflect it as soon as the class loads. setLoginResult
 * replaces the state and can write it back as JSON. requireLogin puts a caller's action behind the
 * gesture dialog or the password dialog, and skips both for 60 seconds after a success. logout
 * resets the result, clears the analytics user fields, removes stored keys, empties the personal,
 * contact and address preference files and deletes the caches directory.
 */
package com.valrodor.uzenith.module.session;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.growingio.android.sdk.collection.GrowingIO;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.Address;
import com.valrodor.uzenith.data.model.AppEmpImproveVo;
import com.valrodor.uzenith.data.model.ContactResult;
import com.valrodor.uzenith.data.model.Employee;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.model.OrgConfig;
import com.valrodor.uzenith.utils.DialogUtils;
import com.valrodor.uzenith.utils.DigestUtils;
import com.valrodor.uzenith.utils.JsonUtils;
import com.valrodor.uzenith.utils.PreferenceUtils;
import com.valrodor.uzenith.utils.StorageUtils;
import com.valrodor.uzenith.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserSession {

    /**
     * onFailure can come only through the password dialog; the gesture path reports success or
     * cancel.
     */
    public interface LoginCallback {
        void onSuccess();     // 登录状态，验证通过
        void onFailure();     // 登录状态，验证失败
        void onCancel();      // 登录状态，取消验证
    }

    /**
     * This starts as an empty LoginResult rather than null, and the setters ignore null, so the
     * session object stays non-null; without a token it counts as logged out.
     */
    private static LoginResult loginResult = new LoginResult();
    /**
     * Kept so that a second show call while a dialog is on screen returns the existing dialog
     * instead of stacking another.
     */
    private static LoginDialog unlockDialog = null;
    private static WelcomeDialog setupDialog = null;
    /**
     * Milliseconds of the last successful check; it is 0 at startup, so the first requireLogin
     * prompts.
     */
    private static long lastVerifyTime;

    static {
        // Runs when the class first loads, so saved login data is in memory before any getter is
        // used.
        loadSavedLogin();
    }

    public static boolean isLoggedIn() {
        // A session counts as logged in only while its token is non-empty.
        return loginResult != null && !TextUtils.isEmpty(loginResult.token);
    }

    public static String getOrg() {
        return loginResult == null ? "" : loginResult.org;
    }

    public static String getEmployeeUuid() {
        return loginResult == null ? "" : loginResult.empluuid;
    }

    public static LoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * Same as the two-argument form with sticky set to true, so the result is also saved.
     */
    public static synchronized void setLoginResult(LoginResult loginResult) {
        setLoginResult(loginResult, true);
    }

    public static Employee getEmployee() {
        return loginResult == null ? null : loginResult.employee;
    }

    public static OrgConfig getOrgConfig() {
        return loginResult == null ? null : loginResult.config;
    }

    /**
     * Null is ignored and the current session is kept. With sticky false the new result lives in
     * memory only and is lost on the next process start.
     */
    public static synchronized void setLoginResult(LoginResult loginResult, boolean sticky) {
        if (loginResult == null) {
            return;
        }
        UserSession.loginResult = loginResult;
        if (sticky) {
            PreferenceUtils.putString("u", JsonUtils.toJson(UserSession.loginResult));
        }
    }

    /**
     * 上报用户属性
     */
    public static synchronized void reportEmployeeTags(Employee employee) {
        // The six GrowingIO custom user fields are set from the employee; with a null employee
        // every field gets null, which is how logout uses it.
        GrowingIO growingIO = GrowingIO.getInstance();
        String mobile = employee != null ? employee.mobile : null;
        String company = employee != null ? employee.comp : null;
        String name = employee != null ? employee.name : null;
        String department = employee != null ? employee.dept : null;
        String title = employee != null ? employee.title : null;
        String workschetype = employee != null ? employee.workScheType : null;
        growingIO.setCS1("mobile", mobile);
        growingIO.setCS2("company_name", company);
        growingIO.setCS3("name", name);
        growingIO.setCS4("department", department);
        growingIO.setCS5("title", title);
        growingIO.setCS6("workschetype", workschetype);
    }

    /**
     * The empty result is persisted first and the stored key is removed afterwards, so after
     * logout neither memory nor preferences hold a token.
     */
    public static void logout() {
        setLoginResult(new LoginResult());
        reportEmployeeTags((Employee) null);
        PreferenceUtils.removeDefault("u");
        PreferenceUtils.removeDefault("updev");
        PreferenceUtils.removeDefault("br");
        PreferenceUtils.removeDefault("hasM");
        PreferenceUtils.removeDefault("b_company");
        PreferenceUtils.removeDefault("b_addr");
        PreferenceUtils.removeDefault("is_show_remind");
        // 清除用户个人信息
        PreferenceUtils.clear(getEmpImprovePrefs());
        // 联系人信息
        PreferenceUtils.clear(getContactPrefs());
        // 收货地址历史记录
        PreferenceUtils.clear(getAddressPrefs());
        StorageUtils.deleteRecursively(StorageUtils.getAppDir(UZenithApplication.sGlobalContext, "caches"));
    }

    /**
     * Changes the config on the live session object and then saves the whole result.
     */
    public static void setOrgConfig(OrgConfig orgConfig) {
        if (loginResult != null) {
            loginResult.config = orgConfig;
            setLoginResult(loginResult);
        }
    }

    public static LoginDialog showLoginDialog(Activity activity, LoginDialog.LoginListener listener) {
        // If a dialog is already showing it is returned as is, and the new listener is not
        // attached.
        if (unlockDialog != null && unlockDialog.isShowing()) {
            return unlockDialog;
        }
        unlockDialog = new LoginDialog(activity);
        unlockDialog.setListener(listener);
        // A failure to show is printed and swallowed; the new dialog is still stored and returned.
        try {
            if (!unlockDialog.isShowing()) {
                unlockDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unlockDialog;
    }

    public static WelcomeDialog showSetupDialog(Activity activity, WelcomeDialog.WelcomeListener listener) {
        // Same single-instance rule as showLoginDialog: a dialog already showing keeps its old
        // listener.
        if (setupDialog != null && setupDialog.isShowing()) {
            return setupDialog;
        }
        setupDialog = new WelcomeDialog(activity);
        setupDialog.setListener(listener);
        try {
            if (!setupDialog.isShowing()) {
                setupDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setupDialog;
    }

    private static void loadSavedLogin() {
        // Needs the key to exist and be non-empty; a parse that yields null leaves the empty
        // default session in place.
        if (PreferenceUtils.containsDefault("u")
                && !TextUtils.isEmpty(PreferenceUtils.getString("u", ""))) {
            LoginResult loginResult = JsonUtils.fromJson(PreferenceUtils.getString("u", "{}"), LoginResult.class);
            if (loginResult != null) {
                UserSession.loginResult = loginResult;
            }
        }
    }


    /**
     * 权限校验
     */
    public static void requireLogin(Activity activity, final LoginCallback callback) {
        // The time is taken when the check starts and that value is stored on success, so the 60 s
        // window counts from the request, not from when the user finished.
        final long now = System.currentTimeMillis();
        // 1分钟之内不需要再次验证
        if (now - UserSession.lastVerifyTime <= 60000) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else if (PreferenceUtils.getBoolean("ge_lo", false)) {
            DialogUtils.showGestureUnlockDialog(activity, new GestureUnlockDialog.UnlockListener() {
                @Override
                public void onUnlocked() {
                    lastVerifyTime = now;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onUnlockCancelled() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        } else {
            // Otherwise the password dialog decides; its three outcomes map one to one onto the
            // callback, and only success refreshes lastVerifyTime.
            DialogUtils.showPwdInputDialog(activity, new DialogUtils.PwdInputCallback() {
                @Override
                public void onSuccess() {
                    lastVerifyTime = now;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
    }

    public static synchronized List<Address> getAddressList() {
        // When parsing yields null an empty list is returned instead, so callers get a list in
        // both cases.
        List<Address> result = JsonUtils.fromJsonArray(PreferenceUtils.getString(getAddressPrefs(), getAddressCacheKey(), ""), Address.class);
        return result == null ? new ArrayList<Address>() : result;
    }

    /**
     * Null stores an empty array, which replaces the current user's list.
     */
    public static synchronized void setAddressList(List<Address> addresses) {
        if (addresses == null) {
            addresses = new ArrayList<Address>();
        }
        PreferenceUtils.putString(getAddressPrefs(), getAddressCacheKey(), JsonUtils.toJson(addresses));
    }

    public static synchronized void saveAddress(Address address) {
        if (address == null) {
            return;
        }
        List<Address> addressList = JsonUtils.fromJsonArray(PreferenceUtils.getString(getAddressPrefs(), getAddressCacheKey(), ""), Address.class);
        if (addressList == null) {
            addressList = new ArrayList<Address>();
        }
        boolean found = false;
        int index = 0;
        // The first stored entry that isTheSame matches is reused; in that case the object passed
        // in is dropped and only the stored entry's timestamp changes.
        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).isTheSame(address)) {
                index = i;
                address = addressList.get(i);
                found = true;
                break;
            }
        }
        address.timestamp = System.currentTimeMillis();
        // New addresses go to the front and a match keeps its position. For example, adding a new
        // C to [A, B] gives [C, A, B], while saving B again gives [A, B] with B's time updated.
        if (!found) {
            addressList.add(0, address);
        } else {
            addressList.set(index, address);
        }
        setAddressList(addressList);
    }

    public static synchronized String getAddressCacheKey() {
        // Each employee name gets its own key in the b_hist file, and with no employee the bare
        // b_hist key is shared; the name goes through base64ThenHex, with null treated as empty.
        return getEmployee() == null ? "b_hist" : ("b_hist_" +
                DigestUtils.base64ThenHex(StringUtils.nullToEmpty(getEmployee().name)));
    }

    private static synchronized SharedPreferences getAddressPrefs() {
        return PreferenceUtils.getPreferences("b_hist");
    }

    /* 联系人 */
    public static synchronized ContactResult getContactResult() {
        return JsonUtils.fromJson(PreferenceUtils.getString(getContactPrefs(), getContactCacheKey(), ""), ContactResult.class);
    }

    public static synchronized void setContactResult(ContactResult contactResult) {
        if (contactResult == null) {
            contactResult = new ContactResult();
        }
        PreferenceUtils.putString(getContactPrefs(), getContactCacheKey(), JsonUtils.toJson(contactResult));
    }

    public static synchronized String getContactCacheKey() {
        // Contact data is keyed by organization, not by employee name, so users of the same org on
        // this device share one entry.
        return getEmployee() == null ? "c_info" : ("c_info_" +
                DigestUtils.base64ThenHex(StringUtils.nullToEmpty(getOrg())));
    }

    private static synchronized SharedPreferences getContactPrefs() {
        return PreferenceUtils.getPreferences("c_info");
    }

    /**
     * 个人信息设置
     */
    public static synchronized AppEmpImproveVo getEmpImproveVo() {
        return JsonUtils.fromJson(PreferenceUtils.getString(getEmpImprovePrefs(), getEmpImproveKey(), ""), AppEmpImproveVo.class);
    }

    public static synchronized void setEmpImproveVo(AppEmpImproveVo vo) {
        if (vo == null) {
            vo = new AppEmpImproveVo();
        }
        PreferenceUtils.putString(getEmpImprovePrefs(), getEmpImproveKey(), JsonUtils.toJson(vo));
    }

    public static synchronized String getEmpImproveKey() {
        // Keyed by organization, like the contact cache.
        return getEmployee() == null ? "p_info" : ("p_info_" +
                DigestUtils.base64ThenHex(StringUtils.nullToEmpty(getOrg())));
    }

    public static synchronized String getProgressKey() {
        // With no employee this returns the same p_info key as getEmpImproveKey; with one it
        // returns a separate progress key.
        return getEmployee() == null ? "p_info" : ("p_info_progress_" +
                DigestUtils.base64ThenHex(StringUtils.nullToEmpty(getOrg())));
    }

    public static synchronized SharedPreferences getEmpImprovePrefs() {
        // This file holds both the personal-info and the progress entries, and logout clears the
        // whole file.
        return PreferenceUtils.getPreferences("p_info");
    }

    /**
     * 读写系统设置中的值
     * @param name 键名
     * @param value 值
     */
    public static synchronized void putSystemLong(String name, long value) {
        // These read and write the device-wide system settings table, not app preferences; writing
        // there needs the WRITE_SETTINGS permission.
        Settings.System.putLong(UZenithApplication.sGlobalContext.getContentResolver(), name, value);
    }

    public static synchronized long getSystemLong(String name, long defaultValue) {
        // Returns defaultValue when the name is not defined or its value is not a valid long.
        return Settings.System.getLong(UZenithApplication.sGlobalContext.getContentResolver(), name, defaultValue);
    }

    public static synchronized void putSystemInt(String name, int value) {
        Settings.System.putInt(UZenithApplication.sGlobalContext.getContentResolver(), name, value);
    }

    public static synchronized int getSystemInt(String name, int defaultValue) {
        return Settings.System.getInt(UZenithApplication.sGlobalContext.getContentResolver(), name, defaultValue);
    }

}
