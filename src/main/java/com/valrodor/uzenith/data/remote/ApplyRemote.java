/*
 * Sends an SMS code to a phone number through ServerApi, then verifies that code together with a
 * new password.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

public class ApplyRemote {
    public void sendSmsCode(String phoneNumber, ResultCallback<String> callback, String apiTag) {
        // Wraps the caller's callback in an ApiCallback whose TypeToken asks for a String reply;
        // apiTag is passed through unchanged.
        ServerApi.sendSmsCode(phoneNumber, new ApiCallback<String>(callback, new TypeToken<String>(){}), apiTag);
    }

    public void verifySmsCode(String phoneNumber, String code, String newPwd, ResultCallback<String> callback, String apiTag) {
        ServerApi.verifySmsCode(phoneNumber, code, newPwd, new ApiCallback<String>(callback, new TypeToken<String>(){}), apiTag);
    }
}
