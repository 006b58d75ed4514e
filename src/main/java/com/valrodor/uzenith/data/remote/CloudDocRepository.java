package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.CloudDocDetail;
import com.valrodor.uzenith.logic.api.ServerApi;

import java.util.List;

public class CloudDocRepository {

    public void listCloudDocs(String tag, String contains, final ResultCallback<List<CloudDocDetail>> callback, String tag2) {
        // The anonymous subclass is where ListCallback reads CloudDocDetail as its element type,
        // so the braces must stay.
        ServerApi.getDocList(tag, contains, new ListCallback<CloudDocDetail>(callback) {
        }, tag2);
    }

    public void listCloudDocsByType(String tag, String type, String name, final ResultCallback<List<CloudDocDetail>> callback, String tag2) {
        ServerApi.uploadDoc(tag, type, name, new ListCallback<CloudDocDetail>(callback) {
        }, tag2);
    }
}
