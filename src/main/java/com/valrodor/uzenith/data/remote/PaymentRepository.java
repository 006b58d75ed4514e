/*
 * Fetches the getSociInsuRecord and getHouseFundRecord payment histories. Both parse the whole
 * detail as one List<PaymentRecord> through ApiCallback's TypeToken instead of ListCallback, so an
 * unparsable detail yields PARSE_ERROR_CODE.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.PaymentRecord;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

import java.util.List;

public class PaymentRepository {

    public void listSociInsuRecords(String orgId, final ResultCallback<List<PaymentRecord>> callback, String tag) {
        ServerApi.getSociInsuRecord(orgId, new ApiCallback<>(callback, new TypeToken<List<PaymentRecord>>() {
        }), tag);
    }

    public void listHouseFundRecords(String orgId, final ResultCallback<List<PaymentRecord>> callback, String tag) {
        ServerApi.getHouseFundRecord(orgId, new ApiCallback<>(callback, new TypeToken<List<PaymentRecord>>() {
        }), tag);
    }
}
