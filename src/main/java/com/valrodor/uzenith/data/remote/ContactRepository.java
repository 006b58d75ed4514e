/*
 * Fetches the organisation's contacts, parsing the whole detail into one ContactResult through
 * ApiCallback and passing it to the caller.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.ContactResult;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

public class ContactRepository {

    public void listContacts(String orgId, final ResultCallback<ContactResult> callback, String tag) {
        ServerApi.getContacts(orgId, new ApiCallback<>(callback, new TypeToken<ContactResult>() {
        }), tag);
    }
}
