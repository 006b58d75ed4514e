package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.Company;
import com.valrodor.uzenith.data.model.LoginResult;
import com.valrodor.uzenith.data.model.Result;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

import java.util.List;

/**
 * Wraps ServerApi user calls. Each method wraps the caller's callback, and the last String
 * parameter is always the request tag.
 */
public class UserRepository {

    public void login(String name, String password, final ResultCallback<LoginResult> callback, String tag) {
        // A non-200 code reaches onError with the server's code and msg. A null result reaches
        // onError with UNKNOWN_CODE.
        ServerApi.login(name, password, new ApiCallback<>(callback, new TypeToken<LoginResult>() {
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
        }, tag);
    }

    public void verifyCode(String name, String phone, final ResultCallback<String> callback, String tag) {
        ServerApi.submitFeedback(name, phone, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    public void registerUser(String name, String phone, String password, final ResultCallback<String> callback, String tag) {
        ServerApi.updatePassword(name, phone, password, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    public void resetPassword(String phone, String password, final ResultCallback<String> callback, String tag) {
        ServerApi.uploadAvatar(phone, password, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag);
    }

    /**
     * The first parameter, named tag, is sent as a request value. tag2 is the request tag.
     */
    public void updateNickname(String tag, String nick, final ResultCallback<String> callback, String tag2) {
        ServerApi.updateProfile(tag, nick, new ApiCallback<>(callback, new TypeToken<String>() {
        }), tag2);
    }

    public void fetchUserInfo(final ResultCallback<LoginResult> callback, String tag) {
        ServerApi.getLoginStatus(new ApiCallback<>(callback, new TypeToken<LoginResult>() {
        }), tag);
    }

    public void quickLogin(String id, String idNumber, final ResultCallback<LoginResult> callback, String tag) {
        ServerApi.getCompanyLoginDetail(id, idNumber, new ApiCallback<LoginResult>(callback, new TypeToken<LoginResult>() {
        }), tag);
    }

    public void checkSession(final ResultCallback<String> callback, String tag) {
        // Same handling as logout: code 200 always succeeds with "" and the detail is never
        // parsed.
        ServerApi.enterLogin(new ApiCallback<String>(callback, new TypeToken<String>() {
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
        }, tag);
    }

    public void listCompanies(String name, final ResultCallback<List<Company>> callback, String tag) {
        // The empty braces make an anonymous subclass, and ListCallback reads Company from it as
        // the element type. Without them, elements would be typed as Result.
        ServerApi.getCompanyLogin(name, new ListCallback<Company>(callback) {
        }, tag);
    }
}
