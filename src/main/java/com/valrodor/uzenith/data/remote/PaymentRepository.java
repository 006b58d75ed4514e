package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.PaymentRecord;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

import java.util.List;

public class PaymentRepository {

    public void listPayments(String tag, final ResultCallback<List<PaymentRecord>> callback, String tag2) {
        // Lists are parsed through ApiCallback with a list TypeToken, not ListCallback, so a null
        // detail becomes "" first.
        ServerApi.getSociInsuRecord(tag, new ApiCallback<>(callback, new TypeToken<List<PaymentRecord>>() {
        }), tag2);
    }

    public void listOverduePayments(String tag, final ResultCallback<List<PaymentRecord>> callback, String tag2) {
        ServerApi.getHouseFundRecord(tag, new ApiCallback<>(callback, new TypeToken<List<PaymentRecord>>() {
        }), tag2);
    }
}
