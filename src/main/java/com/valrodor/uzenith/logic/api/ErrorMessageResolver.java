/*
 * Turns a Volley error into a user-facing message, taken from the app's string resources or from
 * the server's response body. Timeouts are checked first. Server and auth failures come next, and
 * their JSON body may carry an "error" text. Network and no-connection errors follow. Anything
 * else gets the generic error message.
 */
package com.valrodor.uzenith.logic.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.valrodor.uzenith.R;

import java.util.Map;

public class ErrorMessageResolver {

    /**
     * error is typed Object, but only the server branch casts it to VolleyError, and that branch
     * is reached only for ServerError or AuthFailureError.
     */
    public static String resolveErrorMessage(Object error, Context context) {

        String errorMsg;
        if (error instanceof TimeoutError) {
            errorMsg = context.getResources().getString(R.string.msg_generic_server_down);
        } else if (isServerError(error)) {
            errorMsg = extractServerError(error, context);
        } else if (isNetworkError(error)) {
            errorMsg = context.getResources().getString(R.string.msg_no_internet);
        } else {
            errorMsg = context.getResources().getString(R.string.msg_generic_error);
        }
        return errorMsg;
    }

    private static boolean isNetworkError(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerError(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    private static String extractServerError(Object error, Context context) {

        String errorMessage;

        VolleyError err = (VolleyError) error;
        NetworkResponse response = err.networkResponse;

        if (response != null) {

            try {

                // fastjson parses the raw body bytes, so {"error":"Token expired"} yields "Token
                // expired". A body that is not a JSON object, or whose "error" is not a string,
                // throws inside the try and ends in the server-down message.
                Map<String, String> map = (Map<String, String>) JSON.parse(response.data);
                if (map != null && map.containsKey("error")) {
                    errorMessage = map.get("error");
                } else {
                    errorMessage = context.getResources().getString(R.string.msg_generic_server_down);
                }

            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = context.getResources().getString(R.string.msg_generic_server_down);
            }
        } else {
            // An error with no network response at all gets the generic error message instead.
            errorMessage = context.getResources().getString(R.string.msg_generic_error);
        }

        return errorMessage;
    }
}
