/*
 * Submits a make-up time application, forwarding type, signTime, reason and isCopyHR unchanged to
 * ServerApi and reporting the detail as a String.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

public class SettingRepository {

    public void applyMakeupTime(String orgId, int type, long signTime, String reason, boolean isCopyHR, final ResultCallback<String> callback, String tag) {
        ServerApi.applyMakeupTime(orgId, type, signTime, reason, isCopyHR, new ApiCallback<String>(callback, new TypeToken<String>() {
        }), tag);
    }
}
