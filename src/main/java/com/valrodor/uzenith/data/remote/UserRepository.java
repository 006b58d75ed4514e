/*
 * Handles account and session requests: login and logout, session checks, company selection,
 * password, profile, avatar and feedback. Each method forwards to one ServerApi call with an
 * ApiCallback or ListCallback that parses the detail into the model named by its type. logout and
 * checkSession override onSuccess to report only success or failure, never the detail.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.Company;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.model.Result;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

import java.util.List;

public class UserRepository {

    /**
     * userName and password go to ServerApi.login as given. A parsed LoginResult is the only
     * success outcome, and a detail that cannot become one reports PARSE_ERROR_CODE.
     */
    public void login(String userName, String password, final ResultCallback<LoginResult> callback, String tag) {
        ServerApi.login(userName, password, new ApiCallback<>(callback, new TypeToken<LoginResult>() {
        }), tag);
    }

    public void logout(final ResultCallback<String> callback, String tag) {
        // Overrides onSuccess so that a 200 response reports "" without reading the detail. A
        // null callback silently drops every outcome.
        ServerApi.logout(new ApiCallback<String>(callback, new TypeToken<String>() {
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
                            callback.onSuccess("");
                        }
                    }
                }
            }
        }, tag);
    }

    public void submitFeedback(String orgId, String content, final ResultCallback<String> callback, String tag) {
        ServerApi.submitFeedback(orgId, content, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    /**
     * oldPwd and newPwd are both Strings forwarded by position, so swapping them still compiles.
     */
    public void updatePassword(String orgId, String oldPwd, String newPwd, final ResultCallback<String> callback, String tag) {
        ServerApi.updatePassword(orgId, oldPwd, newPwd, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    /**
     * Sends the same request as EmployeeRepository.uploadAvatar, with the ApiCallback type
     * inferred by the diamond.
     */
    public void uploadAvatar(String orgId, String avatarPath, final ResultCallback<String> callback, String tag) {
        ServerApi.uploadAvatar(orgId, avatarPath, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    /**
     * orgId and profile are sent as request values, and tag is the request tag.
     */
    public void updateProfile(String orgId, String profile, final ResultCallback<String> callback, String tag) {
        ServerApi.updateProfile(orgId, profile, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    /**
     * Sends getLoginStatus with no request values and parses its detail into a LoginResult, the
     * same type login returns.
     */
    public void fetchUserInfo(final ResultCallback<LoginResult> callback, String tag) {
        ServerApi.getLoginStatus(new ApiCallback<>(callback, new TypeToken<LoginResult>() {
        }), tag);
    }

    /**
     * Uses getCompanyLoginDetail with orgId and loginUuid and also yields a LoginResult, so
     * callers can handle it like login.
     */
    public void quickLogin(String orgId, String loginUuid, final ResultCallback<LoginResult> callback, String tag) {
        ServerApi.getCompanyLoginDetail(orgId, loginUuid, new ApiCallback<LoginResult>(callback, new TypeToken<LoginResult>() {
        }), tag);
    }

    /**
     * Uses the same override as logout: success from enterLogin is reported as "" and its detail
     * is never parsed.
     */
    public void checkSession(final ResultCallback<String> callback, String tag) {
        ServerApi.enterLogin(new ApiCallback<String>(callback, new TypeToken<String>() {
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
                            callback.onSuccess("");
                        }
                    }
                }
            }
        }, tag);
    }

    /**
     * The detail from getCompanyLogin must be a JSON array; the anonymous ListCallback subclass
     * fixes Company as the element class.
     */
    public void listCompanies(String orgId, final ResultCallback<List<Company>> callback, String tag) {
        ServerApi.getCompanyLogin(orgId, new ListCallback<Company>(callback) {
        }, tag);
    }
}
