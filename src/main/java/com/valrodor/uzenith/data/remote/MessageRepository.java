/*
 * Reads message records for an organisation. The two list methods pass categories and the extra
 * params map to getMsgIndex through an anonymous ListCallback<MsgIndexRecord>. The per-message
 * methods use ApiCallback with getMsgDetail and get one MsgIndexRecord back.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.MsgIndexRecord;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

import java.util.List;
import java.util.Map;

public class MessageRepository {

    public void listMessages(String orgId, String categories, Map<String, String> params, final ResultCallback<List<MsgIndexRecord>> callback, String tag) {
        ServerApi.getMsgIndex(orgId, categories, params, new ListCallback<MsgIndexRecord>(callback) {
        }, tag);
    }

    /**
     * Takes the same arguments and sends the same getMsgIndex call as listMessages, so any
     * narrowing to unread messages has to come from categories or params.
     */
    public void listUnreadMessages(String orgId, String categories, Map<String, String> params, final ResultCallback<List<MsgIndexRecord>> callback, String tag) {
        ServerApi.getMsgIndex(orgId, categories, params, new ListCallback<MsgIndexRecord>(callback) {
        }, tag);
    }

    public void getMessageDetail(String orgId, String category, int start, int length, final ResultCallback<MsgIndexRecord> callback, String tag) {
        // start and length are forwarded unchecked, and the detail is parsed as a single
        // MsgIndexRecord. The three methods below send this same request.
        ServerApi.getMsgDetail(orgId, category, start, length, new ApiCallback<>(callback, new TypeToken<MsgIndexRecord>() {
        }), tag);
    }

    /**
     * Arguments pass through unchanged, so the result is the same MsgIndexRecord that
     * getMessageDetail returns for them.
     */
    public void markMessageRead(String orgId, String category, int start, int length, final ResultCallback<MsgIndexRecord> callback, String tag) {
        ServerApi.getMsgDetail(orgId, category, start, length, new ApiCallback<>(callback, new TypeToken<MsgIndexRecord>() {
        }), tag);
    }

    public void deleteMessage(String orgId, String category, int start, int length, final ResultCallback<MsgIndexRecord> callback, String tag) {
        ServerApi.getMsgDetail(orgId, category, start, length, new ApiCallback<>(callback, new TypeToken<MsgIndexRecord>() {
        }), tag);
    }

    public void pinMessage(String orgId, String category, int start, int length, final ResultCallback<MsgIndexRecord> callback, String tag) {
        ServerApi.getMsgDetail(orgId, category, start, length, new ApiCallback<>(callback, new TypeToken<MsgIndexRecord>() {
        }), tag);
    }
}
