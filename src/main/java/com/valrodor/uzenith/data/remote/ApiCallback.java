/*
 * Turns a Result envelope from ServerApi into a typed outcome for a ResultCallback. onSuccess
 * checks the envelope first. It then turns the detail text into Data through JsonUtils, using the
 * type held by the TypeToken, and forwards either the value or an error code. onError passes
 * transport errors straight through. Repository methods build one per request, and some override
 * onSuccess when they don't need the detail.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.Result;
import com.valrodor.uzenith.logic.api.ResponseCallback;
import com.valrodor.uzenith.utils.JsonUtils;
import com.valrodor.uzenith.utils.TypeToken;

public class ApiCallback<Data> extends ResponseCallback<Result> {

    /**
     * Reported when the envelope itself is null; the message is then DEFAULT_MESSAGE.
     */
    public static int UNKNOWN_CODE = -1;
    /**
     * Reported when the code signals success but no Data could be produced, for example when
     * parser is null or the detail fails to parse as the requested type.
     */
    public static int PARSE_ERROR_CODE = -100;
    public static String DEFAULT_MESSAGE = "";

    protected TypeToken<Data> parser;
    protected ResultCallback<Data> callback;

    /**
     * Leaves parser and callback null, so every outcome is dropped unless a subclass overrides
     * onSuccess.
     */
    public ApiCallback() {

    }

    public ApiCallback(ResultCallback<Data> callback, TypeToken<Data> parser) {
        this.parser = parser;
        this.callback = callback;
    }

    @Override
    public Class<Result> getType() {
        return Result.class;
    }

    @Override
    public void onSuccess(Result obj) {
        if (obj == null) {
            if (callback != null) {
                callback.onError(UNKNOWN_CODE, DEFAULT_MESSAGE);
            }
        } else {
            if (obj.code != Result.CODE_SUCCESS) {
                if (callback != null) {
                    callback.onError(obj.code, obj.msg);
                }
            } else {
                Data data = null;

                // A null detail becomes "" before parsing, so the JsonUtils calls below are never
                // handed null.
                if (obj.detail == null) {
                    obj.detail = "";
                }

                if (parser != null && obj.detail != null) {
                    // Only text that JsonUtils accepts for the target type is deserialized, and
                    // for other types a non-JSON detail leaves data null. Example: with
                    // TypeToken<String>, a detail ok that fails this check is passed through raw,
                    // so onSuccess receives ok.
                    if (JsonUtils.isValidJson(obj.detail, parser.getType())) {
                        data = JsonUtils.fromJsonType(obj.detail, parser.getType());
                    } else if (String.class.equals(parser.getType())) {
                        //不是Json，只能当字符串返回吧
                        try {
                            //noinspection unchecked
                            data = (Data) obj.detail;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // data stays null when parser is null, when the detail fails the JSON check for a
                // non-String type, or when fromJsonType returns null; each of these is reported as
                // PARSE_ERROR_CODE.
                if (data == null) {
                    if (callback != null) {
                        callback.onError(PARSE_ERROR_CODE, DEFAULT_MESSAGE);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }
            }
        }
    }

    /**
     * Errors raised before any Result exists are relayed unchanged, with code and message as
     * received.
     */
    @Override
    public void onError(int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }
}
