/*
 * Sends employee self-service requests: loading and saving the improvement profile, uploading or
 * deleting card images, and uploading an avatar. Each call forwards its arguments to ServerApi and
 * wraps the caller's ResultCallback in an ApiCallback that parses the detail into the named model.
 * saveEmployee replaces that parsing with its own onSuccess, so only the status code matters for
 * it.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.AppEmpImproveVo;
import com.valrodor.uzenith.data.model.AppEmployeeVo;
import com.valrodor.uzenith.data.model.Idcard;
import com.valrodor.uzenith.data.model.Result;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

public class EmployeeRepository {

    /**
     * orgId and userUuid are sent in this order, and tag is the request tag.
     */
    public void getEmployeeImprove(String orgId, String userUuid, final ResultCallback<AppEmpImproveVo> callback, String tag) {
        ServerApi.getEmplImproveDetail(orgId, userUuid, new ApiCallback<>(callback, new TypeToken<AppEmpImproveVo>() {
        }), tag);
    }

    public void saveEmployee(String orgId, AppEmployeeVo vo, final ResultCallback<String> callback, String tag) {
        // Overrides onSuccess so that code 200 reports "" without parsing the detail. A null
        // result gives UNKNOWN_CODE, and a non-200 code passes the server's code and msg.
        ServerApi.submitEmplImprove(orgId, vo, new ApiCallback<String>(callback, new TypeToken<String>() {
        }) {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    if (callback != null) {
                        callback.onError(UNKNOWN_CODE, DEFAULT_MESSAGE);
                    }
                } else {
                    if (result.code != Result.CODE_SUCCESS) {
                        if (callback != null) {
                            callback.onError(result.code, result.msg);
                        }
                    } else {
                        if (callback != null) {
                            // The detail is ignored here, so a save never returns data to the
                            // caller.
                            callback.onSuccess("");
                        }
                    }
                }
            }
        }, tag);
    }

    /**
     * type picks the endpoint: 14 goes to uploadIdNumberImg and 12 to uploadWageCard, both parsed
     * as Idcard. Any other value sends no request and never calls callback, so the caller hears
     * nothing back.
     */
    public void uploadCardImage(int type, String orgId, String imagePath, String uuid, String fileType, final ResultCallback<Idcard> callback, String tag) {
        if (type == 14) {
            ServerApi.uploadIdNumberImg(orgId, imagePath, uuid, fileType, new ApiCallback<Idcard>(callback, new TypeToken<Idcard>() {
            }), tag);
        } else if (type == 12) {
            ServerApi.uploadWageCard(orgId, imagePath, uuid, fileType, new ApiCallback<Idcard>(callback, new TypeToken<Idcard>() {
            }), tag);
        }
    }

    /**
     * The card to delete is identified by uuid; success delivers the detail as a String.
     */
    public void deleteIdCard(String orgId, String uuid, final ResultCallback<String> callback, String tag) {
        ServerApi.deleteIdCard(orgId, uuid, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    public void uploadAvatar(String orgId, String avatarPath, final ResultCallback<String> callback, String tag) {
        // orgId and avatarPath are forwarded in this order.
        ServerApi.uploadAvatar(orgId, avatarPath, new ApiCallback<String>(callback, new TypeToken<String>() {
        }), tag);
    }
}
