package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.MsgIndexRecord;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

import java.util.List;
import java.util.Map;

public class MessageRepository {

    /**
     * The braces create the subclass that gives MsgIndexRecord as the element type.
     * listUnreadMessages sends the same request with the same arguments.
     */
    public void listMessages(String tag, String phone, Map<String, String> filter, final ResultCallback<List<MsgIndexRecord>> callback, String tag2) {
        ServerApi.getMsgIndex(tag, phone, filter, new ListCallback<MsgIndexRecord>(callback) {
        }, tag2);
    }

    public void listUnreadMessages(String tag, String phone, Map<String, String> filter, final ResultCallback<List<MsgIndexRecord>> callback, String tag2) {
        ServerApi.getMsgIndex(tag, phone, filter, new ListCallback<MsgIndexRecord>(callback) {
        }, tag2);
    }

    public void getMessageDetail(String tag, String id, int position, int messageType, final ResultCallback<MsgIndexRecord> callback, String tag2) {
        // position and messageType are forwarded unchecked, and the detail is parsed as a single
        // MsgIndexRecord. The three methods below send this same request.
        ServerApi.getMsgDetail(tag, id, position, messageType, new ApiCallback<>(callback, new TypeToken<MsgIndexRecord>() {
        }), tag2);
    }

    public void markMessageRead(String tag, String id, int position, int messageType, final ResultCallback<MsgIndexRecord> callback, String tag2) {
        ServerApi.getMsgDetail(tag, id, position, messageType, new ApiCallback<>(callback, new TypeToken<MsgIndexRecord>() {
        }), tag2);
    }

    public void deleteMessage(String tag, String id, int position, int messageType, final ResultCallback<MsgIndexRecord> callback, String tag2) {
        ServerApi.getMsgDetail(tag, id, position, messageType, new ApiCallback<>(callback, new TypeToken<MsgIndexRecord>() {
        }), tag2);
    }

    public void pinMessage(String tag, String id, int position, int messageType, final ResultCallback<MsgIndexRecord> callback, String tag2) {
        ServerApi.getMsgDetail(tag, id, position, messageType, new ApiCallback<>(callback, new TypeToken<MsgIndexRecord>() {
        }), tag2);
    }
}
