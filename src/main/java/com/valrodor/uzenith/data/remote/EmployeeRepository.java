package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.AppEmpImproveVo;
import com.valrodor.uzenith.data.model.AppEmployeeVo;
import com.valrodor.uzenith.data.model.Idcard;
import com.valrodor.uzenith.data.model.Result;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

public class EmployeeRepository {

    /**
     * id and id1 are sent in this order, and tag is the request tag.
     */
    public void getEmployeeImprove(String id, String id1, final ResultCallback<AppEmpImproveVo> callback, String tag) {
        ServerApi.getEmplImproveDetail(id, id1, new ApiCallback<>(callback, new TypeToken<AppEmpImproveVo>() {
        }), tag);
    }

    public void saveEmployee(String tag, AppEmployeeVo vo, final ResultCallback<String> callback, String tag2) {
        // Overrides onSuccess so that code 200 reports "" without parsing the detail. A null
        // result gives UNKNOWN_CODE, and a non-200 code passes the server's code and msg.
        ServerApi.submitEmplImprove(tag, vo, new ApiCallback<String>(callback, new TypeToken<String>() {
        }) {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    if (callback != null) {
                        callback.onError(UNKNOWN_CODE, DEFAULT_MESSAGE);
                    }
                } else {
                    if (result.code != 200) {
                        if (callback != null) {
                            callback.onError(result.code, result.msg);
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess("");
                        }
                    }
                }
            }
        }, tag2);
    }

    public void verifyIdcard(int name, String phone, String sex, String phone1, String name1, final ResultCallback<Idcard> callback, String tag) {
        // Only the values 14 and 12 send a request. Any other value returns without invoking the
        // callback, so a caller waiting on loading would never see it cleared.
        if (name == 14) {
            ServerApi.uploadIdNumberImg(phone, sex, phone1, name1, new ApiCallback<Idcard>(callback, new TypeToken<Idcard>() {
            }), tag);
        } else if (name == 12) {
            ServerApi.uploadWageCard(phone, sex, phone1, name1, new ApiCallback<Idcard>(callback, new TypeToken<Idcard>() {
            }), tag);
        }
    }

    public void listEmployeeRecords(String tag, String urgent, final ResultCallback<String> callback, String tag2) {
        ServerApi.deleteIdCard(tag, urgent, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag2);
    }

    public void getEmployeeStatus(String phone, String name, final ResultCallback<String> callback, String tag) {
        // phone and name are forwarded in this order.
        ServerApi.uploadAvatar(phone, name, new ApiCallback<String>(callback, new TypeToken<String>() {
        }), tag);
    }
}
