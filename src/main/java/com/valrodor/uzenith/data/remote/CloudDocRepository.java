/*
 * Lists and uploads cloud documents for a type code. Both use an anonymous
 * ListCallback<CloudDocDetail>, so the detail is parsed as a JSON array and an upload also returns
 * a List<CloudDocDetail>.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.CloudDocDetail;
import com.valrodor.uzenith.logic.api.ServerApi;

import java.util.List;

public class CloudDocRepository {

    public void listCloudDocs(String orgId, String typeCode, final ResultCallback<List<CloudDocDetail>> callback, String tag) {
        ServerApi.getDocList(orgId, typeCode, new ListCallback<CloudDocDetail>(callback) {
        }, tag);
    }

    public void uploadDoc(String orgId, String typeCode, String imagePath, final ResultCallback<List<CloudDocDetail>> callback, String tag) {
        ServerApi.uploadDoc(orgId, typeCode, imagePath, new ListCallback<CloudDocDetail>(callback) {
        }, tag);
    }
}
