/*
 * Holds one shared Volley queue and sends the app's JSON-body, query-string and multipart requests
 * through it. init must run first: while the queue is null, every sender returns silently and
 * never calls its callback. Each sender wraps a ResponseCallback. A successful body is re-parsed
 * into the callback's generic type. A 403 broadcasts a logout intent instead of calling onError.
 * Other failures reach onError with the HTTP status, or -1 when no response arrived, plus a
 * message from ErrorMessageResolver. Requests carry a tag that cancelRequests matches, and all of
 * them send the token and agent headers built here.
 */
package com.valrodor.uzenith.logic.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.valrodor.uzenith.UZenithApplication;
import com.valrodor.uzenith.data.model.Request;
import com.valrodor.uzenith.module.session.UserSession;
import com.valrodor.uzenith.utils.DeviceUtils2;
import com.valrodor.uzenith.utils.JsonUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequests {

    /**
     * Created by init and shared by every sender; null until init has run.
     */
    private static RequestQueue requestQueue;

    /**
     * Value of the app-agent header, built on first use and then reused for the life of the
     * process.
     */
    private static String userAgent;

    public static void init(Context context) {

        if (requestQueue == null) {
            // Uses the application context so the queue does not hold the caller's activity;
            // repeated init calls keep the first queue.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     *
     * Methods 0, 3, 4, 5 and 6 send params in the URL query; 1, 2 and 7 send them as a JSON body.
     * 0  -  Method.GET,
     * 1  -  Method.POST,
     * 2  -  Method.PUT,
     * 3  -  Method.DELETE,
     * 4  -  Method.HEAD,
     * 5  -  Method.OPTIONS,
     * 6  -  Method.TRACE,
     * 7  -  Method.PATCH,
     */
    public static void request(int method, String url, Map<String, String> params, final ResponseCallback callback, String tag) {

        // Before init, the request is dropped and the callback is never called.
        if (requestQueue == null) {
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject result) {
                handleResponse(result);
            }

            public void handleResponse(JSONObject result) {
                if(callback != null) {
                    // The JSONObject is turned back into text and parsed into the type resolved by
                    // the callback, e.g. Result.class for a ResponseCallback<Result>.
                    callback.onSuccess(JsonUtils.fromJson(result.toString(), callback.getType()));
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null && error != null) {

                    if (error.networkResponse != null) {
                        // A 403 is treated as a lost session: a logout broadcast goes out, and the
                        // callback receives neither onSuccess nor onError.
                        if (error.networkResponse.statusCode == 403) {

                            // Notify logged out.
                            LocalBroadcastManager manager =
                                    LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext);
                            manager.sendBroadcast(new Intent("com.valrodor.uzenith.logout"));

                        } else {
                            callback.onError(error.networkResponse.statusCode,
                                    ErrorMessageResolver.resolveErrorMessage(error, UZenithApplication.sGlobalContext));
                        }
                    } else {
                        // When no network response exists, as with a timeout or no connection, the
                        // status is reported as -1.
                        callback.onError(-1,
                                ErrorMessageResolver.resolveErrorMessage(error, UZenithApplication.sGlobalContext));
                    }
                }
            }
        };

        switch (method) {
           case 1: // POST
           case 2: // PUT
           case 7: // PATCH
           {
               JSONObject jsonObject = null;
               if (params != null) {
                   // Params become the JSON body; null params give a request with no JSON body.
                   jsonObject = new JSONObject(params);
               }
               AuthJsonRequest request =
                       new AuthJsonRequest(method, url, jsonObject, listener, errorListener);
               request.setShouldCache(false);
               request.setTag(tag);
               // 2.5 s timeout with one retry; backoff 1.0 doubles the timeout, so the retry
               // allows 5 s.
               request.setRetryPolicy(new DefaultRetryPolicy(
                       2500,
                       1,
                       1.0f));
               enqueue(request);
           }
            break;
           case 0: // GET
           case 3: // DELETE
           case 4: // HEAD
           case 5: // OPTIONS
           case 6: // TRACE
           {
               // Params go into the URL query and the body is an empty string; unlike the body
               // methods, caching is left at the request default.
               AuthJsonRequest jsonReq =
                       new AuthJsonRequest(method, buildUrl(url, params), "", listener, errorListener);
               jsonReq.setTag(tag);
               jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                       2500,
                       1,
                       1.0f));
               enqueue(jsonReq);
           }
           break;
           default:
               // Any method number outside 0 to 7, for example 8, is rejected.
               throw new IllegalStateException("Unknown method type.");
        }

    }

    public static void postRequest(String url, final Request<?> locationRequest, final ResponseCallback callback, String tag) {

        if (requestQueue == null) {
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject result) {
                handleResponse(result);
            }

            public void handleResponse(JSONObject result) {
                if(callback != null) {
                    callback.onSuccess(JsonUtils.fromJson(result.toString(), callback.getType()));
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Here the 403 logout broadcast goes out even when callback is null; only onError
                // needs a callback.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 403) {

                        // Notify logged out.
                        LocalBroadcastManager manager =
                                LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext);
                        manager.sendBroadcast(new Intent("com.valrodor.uzenith.logout"));

                    } else if (callback != null) {
                        callback.onError(error.networkResponse.statusCode,
                                ErrorMessageResolver.resolveErrorMessage(error, UZenithApplication.sGlobalContext));
                    }
                } else if (callback != null) {
                    callback.onError(-1,
                            ErrorMessageResolver.resolveErrorMessage(error, UZenithApplication.sGlobalContext));
                }
            }
        };

        AuthJsonRequest request = null;

        // With no method set, only the detail payload is sent as the body; otherwise the whole
        // Request wrapper, method included, is serialized. locationRequest must not be null.
        if (TextUtils.isEmpty(locationRequest.method)) {
            request = new AuthJsonRequest(
                    com.android.volley.Request.Method.POST, url, JsonUtils.toJson(locationRequest.detail),
                    listener, errorListener);
        } else {
            request = new AuthJsonRequest(
                    com.android.volley.Request.Method.POST, url, JsonUtils.toJson(locationRequest),
                    listener, errorListener);
        }
        request.setShouldCache(false);
        request.setTag(tag);
        // 5 s timeout with one retry, so the retry allows 10 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0f));

        enqueue(request);
    }

    public static void uploadFile(String url, String fieldName, String path,
                                  final ResponseCallback callback, String tag) {

        if (requestQueue == null) {
            return;
        }

        Response.Listener<String> listener = new Response.Listener<String>() {
            public void onResponse(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                if(callback != null) {
                    callback.onSuccess(JsonUtils.fromJson(result.toString(), callback.getType()));
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 403) {

                        // Notify logged out.
                        LocalBroadcastManager manager =
                                LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext);
                        manager.sendBroadcast(new Intent("com.valrodor.uzenith.logout"));

                    } else if (callback != null) {
                        callback.onError(error.networkResponse.statusCode,
                                ErrorMessageResolver.resolveErrorMessage(error, UZenithApplication.sGlobalContext));
                    }
                } else if (callback != null) {
                    callback.onError(-1,
                            ErrorMessageResolver.resolveErrorMessage(error, UZenithApplication.sGlobalContext));
                }
            }
        };

        // A single file under fieldName with no extra fields; this constructor sets no retry
        // policy, so Volley's default applies.
        MultipartRequest request = new MultipartRequest(
                url, errorListener, listener, fieldName, new File(path), null);
        request.setShouldCache(false);
        request.setTag(tag);
        enqueue(request);
    }

    public static void uploadFiles(String url, String name, List<File> in,  Map<String, String> params,
                                   final ResponseCallback callback, String tag) {

        if (requestQueue == null) {
            return;
        }

        Response.Listener<String> listener = new Response.Listener<String>() {
            public void onResponse(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                if(callback != null) {
                    callback.onSuccess(JsonUtils.fromJson(result.toString(), callback.getType()));
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 403) {

                        // Notify logged out.
                        LocalBroadcastManager manager =
                                LocalBroadcastManager.getInstance(UZenithApplication.sGlobalContext);
                        manager.sendBroadcast(new Intent("com.valrodor.uzenith.logout"));

                    } else if (callback != null) {
                        callback.onError(error.networkResponse.statusCode,
                                ErrorMessageResolver.resolveErrorMessage(error, UZenithApplication.sGlobalContext));
                    }
                } else if (callback != null) {
                    callback.onError(-1,
                            ErrorMessageResolver.resolveErrorMessage(error, UZenithApplication.sGlobalContext));
                }
            }
        };

        // Files and params go into one multipart body; this constructor sets a 12.5 s timeout with
        // one retry.
        MultipartRequest request = new MultipartRequest(
                url, errorListener, listener, name, in, params);
        request.setShouldCache(false);
        request.setTag(tag);
        enqueue(request);
    }

    public static void cancelRequests(final String tag) {

        if (requestQueue != null && !TextUtils.isEmpty(tag)) {
            // Compares each tag's string form with the given tag, so the String tags set by these
            // senders match by value. Requests with no tag are never cancelled, and a null or
            // empty tag cancels nothing.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> request) {
                    return request.getTag() != null && tag.equals(request.getTag().toString());
                }
            });
        }
    }

    public static HashMap<String, String> getHeaders() {

        HashMap<String, String> headers = new HashMap<>();

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.putAll(buildCommonHeaders());

        return headers;
    }

    public static HashMap<String, String> buildCommonHeaders() {

        HashMap<String, String> headers = new HashMap<>();

        // Build ytoken
        if (UserSession.isLoggedIn()) {
            headers.put("ytoken", UserSession.getLoginResult().token);
        }

        if (TextUtils.isEmpty(userAgent)) {
            // Built once, in the form "<package>/<versionName>(Platform=<device>/<release>/<sdk>;
            // MobileDevice=Android/<model>; ...; Channel=Main;)". Empty Build fields become
            // "Unknown". Screen size and the other values are captured at first use, so later
            // changes are not reflected.
            userAgent = String.format("%s/%s(Platform=%s/%s; MobileDevice=Android/%s; MobileDeviceId=%s; DeviceSize=%s/%s; Channel=%s;)",
                    UZenithApplication.sGlobalContext.getPackageName(),
                    UZenithApplication.sVersionName,
                    TextUtils.isEmpty(Build.DEVICE) ? "Unknown" : Build.DEVICE,
                    (TextUtils.isEmpty(Build.VERSION.RELEASE) ? "Unknown" : Build.VERSION.RELEASE) + "/" + String.valueOf(Build.VERSION.SDK_INT),
                    TextUtils.isEmpty(Build.MODEL) ? "Unknown" : Build.MODEL,
                    UZenithApplication.sImei,
                    String.valueOf(DeviceUtils2.getScreenWidth(UZenithApplication.sGlobalContext)),
                    String.valueOf(DeviceUtils2.getScreenHeight(UZenithApplication.sGlobalContext)),
                    "Main");
        }

        headers.put("app-agent", userAgent);
        // yver carries the version code as a decimal string, e.g. "15".
        headers.put("yver", String.valueOf(String.valueOf(UZenithApplication.sVersionCode)));

        return headers;
    }

    private static void enqueue(com.android.volley.Request<?> request) {

        // Drops a null request or one made before init without any callback.
        if (request != null && requestQueue != null) {
            requestQueue.add(request);
        }
    }

    /**
     * url "/list" with {q: "a b", n: "1"} gives "/list?q=a+b&n=1", in the map's iteration order;
     * null or empty params return url unchanged.
     */
    private static String buildUrl(String url, Map<String, String> params) {

        if (params == null || params.size() == 0) {
            return url;
        }

        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                encodedParams.append('&');
            }

            // Removes the trailing '&' and then prepends url and '?'.
            if (encodedParams.length() > 0) {
                encodedParams.deleteCharAt(encodedParams.length() - 1);
                encodedParams.insert(0, url + "?");
            }

            return encodedParams.toString();

        } catch (UnsupportedEncodingException e) {
            // Java always provides UTF-8, so this branch is not expected to run.
            throw new RuntimeException("Encoding not supported: " + "UTF-8", e);
        }
    }

}
