/*
 * Volley POST request that uploads one or more files, plus optional string fields, as a multipart
 * form and delivers the raw response text. Both constructors collect their inputs and build every
 * part into the entity at once through addParts. getBodyContentType and getBody then read from
 * that same entity. Responses are decoded with the charset named in the Content-Type header.
 * Headers are Volley's defaults plus the shared session and agent headers from VolleyRequests.
 */
package com.valrodor.uzenith.logic.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequest extends Request<String> {

    /**
     * Built once per request and written out again on each getBody call.
     */
    private MultipartEntity entity;
    private final Response.Listener<String> responseListener;
    private List<File> files;
    private String fieldName;
    private Map<String, String> params;

    @Override
    protected void deliverResponse(String response) {
        // Hands the decoded text straight to the listener given at construction.
        deliverString(response);
    }

    public MultipartRequest(
            String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
            String fieldName, File f, Map<String, String> params) {

        super(Method.POST, url, errorListener);
        this.entity = new MultipartEntity();
        this.files = new ArrayList<File>();
        // A null file gives a request with no file part rather than an error.
        if (f != null) {
            files.add(f);
        }
        this.fieldName = fieldName;
        this.responseListener = listener;
        this.params = params;

        // Parts are added only here, so changes to files or params after construction do not reach
        // the body.
        addParts();
    }

    public MultipartRequest(
            String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
            String fieldName, List<File> files, Map<String, String> params) {

        super(Method.POST, url, errorListener);
        this.entity = new MultipartEntity();
        this.fieldName = fieldName;
        this.responseListener = listener;
        this.files = files;
        this.params = params;

        addParts();
        // Multi-file uploads get a 12.5 s timeout with one retry; with backoff 1.0 the retry
        // allows 25 s. The single-file constructor keeps Volley's default policy.
        setRetryPolicy(new DefaultRetryPolicy(
                12500,
                1,
                1.0f));
    }

    private void addParts() {

        if (this.files != null && this.files.size() > 0) {
            for (File f : this.files) {
                // Every file goes under the same field name, so the server receives them as
                // repeated values of one field.
                entity.addPart(fieldName, new FileBody(f));
            }
        }

        try {

            if (params != null && params.size() > 0) {
                StringBody stringBody;
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Each param becomes its own text part labelled application/json in UTF-8.
                    stringBody = new StringBody(param.getValue(), "application/json", Charset.forName("UTF-8"));
                    entity.addPart(param.getKey(), stringBody);
                }
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    @Override
    public String getBodyContentType() {
        // The entity's content type carries its multipart boundary, which must match the body
        // written by getBody.
        return entity.getContentType().getValue();
    }

    /**
     * The body is rebuilt on every call, including retries. If the write fails, an unchecked
     * exception is thrown so that the request fails instead of sending a partial body.
     */
    @Override
    public byte[] getBody() {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new IllegalStateException("Could not write multipart body", e);
        }

        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        if (VolleyLog.DEBUG && response.headers != null) {
            for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                VolleyLog.d(entry.getKey() + "=" + entry.getValue());
            }
        }

        String parsed;
        try {
            // Uses the charset from the response's Content-Type; an unsupported charset name falls
            // back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        VolleyLog.d("getHeaders");

        Map<String, String> headers = super.getHeaders();

        // Volley's base getHeaders returns an immutable empty map, so an empty result is swapped
        // for a HashMap before headers are added. No Content-Type is set here, because
        // getBodyContentType supplies the multipart one.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        headers.putAll(VolleyRequests.buildCommonHeaders());
        return headers;
    }

    protected void deliverString(String response) {
        this.responseListener.onResponse(response);
    }
}
