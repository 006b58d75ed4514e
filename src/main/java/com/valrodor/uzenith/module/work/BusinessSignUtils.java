package com.valrodor.uzenith.module.work;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.Address;
import com.valrodor.uzenith.data.model.BusinessRecordStatus;
import com.valrodor.uzenith.data.model.BusinessSign;
import com.valrodor.uzenith.data.model.LeaveConfig;
import com.valrodor.uzenith.data.remote.ApiCallback;
import com.valrodor.uzenith.data.remote.BusinessRepository;
import com.valrodor.uzenith.data.remote.ResultCallback;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.logic.location.LocationHelper;
import com.valrodor.uzenith.logic.location.LocationInfo;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.presenter.ErrorHandler;
import com.valrodor.uzenith.utils.ToastUtils;
import com.valrodor.uzenith.utils.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the business-out and leave pages: signing a business trip from a list or the
 * map, the sign button look, the leave type list, filter positions and the address history
 * groups.
 */
public class BusinessSignUtils {

    /**
     * Header titles of the address history groups.
     */
    private static final String HEADER_TOP = "置顶";
    private static final String HEADER_HISTORY = "历史记录";

    public interface BusinessSignCallback {
        /**
         * The sign as the server returned it, with its new status.
         */
        void onSigned(BusinessSign sign);

        void onSignFailed();
    }

    public interface LeaveConfigCallback {
        /**
         * Both lists are new, non-null and of the same length and order: names.get(i) is the
         * name of configs.get(i), "" when it has none.
         */
        void onLoaded(List<LeaveConfig> configs, List<String> names);

        void onLoadFailed();
    }

    /**
     * A sign can still be made while it needs signing or must be signed again.
     */
    public static boolean isSignPending(BusinessSign sign) {
        return sign != null
                && (sign.status == BusinessRecordStatus.NeedSign || sign.status == BusinessRecordStatus.ReSigned);
    }

    /**
     * Labels the sign button for the status: "重新签到" after a failed sign, the plain sign-in label
     * otherwise. The button is enabled only while the sign is pending.
     */
    public static void applySignButtonStyle(TextView button, int status) {
        if (button == null) {
            return;
        }
        if (status == BusinessRecordStatus.ReSigned) {
            button.setText("重新签到");
        } else {
            button.setText(R.string.label_sign_in);
        }
        button.setEnabled(status == BusinessRecordStatus.NeedSign || status == BusinessRecordStatus.ReSigned);
    }

    /**
     * Signs the business trip signUuid at the current location, without photo or memo. The
     * location must be a fix from the last 5 minutes: without one a locating hint is shown,
     * location is restarted and onSignFailed is called, so the user can retry once a fix arrives.
     * Server errors are toasted and end in onSignFailed. tag is the request tag used to cancel the
     * request with the page.
     */
    public static void submitBusinessSign(Fragment fragment, String signUuid, String tag, final BusinessSignCallback callback) {
        final Context context = fragment != null && fragment.getActivity() != null
                ? fragment.getActivity() : UZenithApplication.sGlobalContext;
        if (TextUtils.isEmpty(signUuid)) {
            ToastUtils.show(context, R.string.msg_generic_error);
            if (callback != null) {
                callback.onSignFailed();
            }
            return;
        }

        LocationInfo location = LocationHelper.getLastLocation();
        if (location == null) {
            ToastUtils.show(context, R.string.tip_locating);
            LocationHelper.startLocation();
            if (callback != null) {
                callback.onSignFailed();
            }
            return;
        }

        // LocationHelper fixes are already in the coordinates the server takes, so they are sent
        // as they are.
        new BusinessRepository().signBusiness(UserSession.getOrg(), location.latitude, location.longitude,
                signUuid, location.address, null, null, new ResultCallback<BusinessSign>() {
                    @Override
                    public void onSuccess(BusinessSign result) {
                        ToastUtils.show(UZenithApplication.sGlobalContext, R.string.msg_business_sign_success);
                        if (callback != null) {
                            callback.onSigned(result);
                        }
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        ErrorHandler.showError(errMsg);
                        if (callback != null) {
                            callback.onSignFailed();
                        }
                    }
                }, tag);
    }

    /**
     * Loads the organisation's leave types (GET leave-setting.json). Null entries are dropped.
     */
    public static void loadLeaveConfigs(String tag, final LeaveConfigCallback callback) {
        ServerApi.getLeaveSetting(UserSession.getOrg(), new ApiCallback<List<LeaveConfig>>(new ResultCallback<List<LeaveConfig>>() {
            @Override
            public void onSuccess(List<LeaveConfig> result) {
                List<LeaveConfig> configs = new ArrayList<>();
                if (result != null) {
                    for (LeaveConfig config : result) {
                        if (config != null) {
                            configs.add(config);
                        }
                    }
                }
                if (callback != null) {
                    callback.onLoaded(configs, leaveConfigNames(configs));
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                ErrorHandler.showError(errMsg);
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        }, new TypeToken<List<LeaveConfig>>() {
        }), tag);
    }

    /**
     * A new modifiable list with the name of each config in order; a null name becomes "".
     */
    public static List<String> leaveConfigNames(List<LeaveConfig> configs) {
        List<String> names = new ArrayList<>();
        if (configs != null) {
            for (LeaveConfig config : configs) {
                names.add(config == null || config.name == null ? "" : config.name);
            }
        }
        return names;
    }

    /**
     * Position of the first config whose key equals key, or -1 when none does.
     */
    public static int indexOfLeaveKey(List<LeaveConfig> configs, String key) {
        if (configs != null && key != null) {
            for (int i = 0; i < configs.size(); i++) {
                LeaveConfig config = configs.get(i);
                if (config != null && key.equals(config.key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Position of the first option whose first value equals key, or -1 when none does.
     */
    public static int indexOfPairKey(List<Pair<Integer, String>> options, int key) {
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                Pair<Integer, String> option = options.get(i);
                if (option != null && option.first != null && option.first == key) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds the list shown by the address history: the pinned (top) addresses under a "置顶"
     * header, then the others under a "历史记录" header. Header entries already in the input are
     * dropped first, and a group without addresses gets no header. Order within a group is kept.
     * Always returns a new list.
     */
    public static List<Address> groupAddresses(List<Address> addresses) {
        List<Address> top = new ArrayList<>();
        List<Address> others = new ArrayList<>();
        for (Address address : removeHeaders(addresses)) {
            if (address.top) {
                top.add(address);
            } else {
                others.add(address);
            }
        }
        List<Address> grouped = new ArrayList<>();
        if (!top.isEmpty()) {
            grouped.add(newHeader(HEADER_TOP));
            grouped.addAll(top);
        }
        if (!others.isEmpty()) {
            grouped.add(newHeader(HEADER_HISTORY));
            grouped.addAll(others);
        }
        return grouped;
    }

    /**
     * A new list of the real addresses only: header entries and nulls are left out.
     */
    public static List<Address> removeHeaders(List<Address> addresses) {
        List<Address> result = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                if (address != null && !address.header) {
                    result.add(address);
                }
            }
        }
        return result;
    }

    private static Address newHeader(String title) {
        Address header = new Address();
        header.header = true;
        header.title = title;
        return header;
    }
}
