/*
 * Volley JSON-object request whose headers always come from VolleyRequests.getHeaders: JSON Accept
 * and Content-Type plus the session token and agent headers. Both constructors only forward to
 * JsonObjectRequest, one with a JSONObject body and one with a raw string body.
 */
package com.valrodor.uzenith.logic.api;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public class AuthJsonRequest extends JsonObjectRequest {

    public AuthJsonRequest(
            int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public AuthJsonRequest(
            int method, String url, String requestBody,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return VolleyRequests.getHeaders();
    }
}
