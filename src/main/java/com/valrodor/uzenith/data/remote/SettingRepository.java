package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

public class SettingRepository {

    /**
     * All five values are forwarded by position, so their order must match the ServerApi parameter
     * order.
     */
    public void saveSetting(String name, int type, long idType, String reason, boolean remark, final ResultCallback<String> callback, String tag) {
        ServerApi.applyMakeupTime(name, type, idType, reason, remark, new ApiCallback<String>(callback, new TypeToken<String>() {
        }), tag);
    }
}
