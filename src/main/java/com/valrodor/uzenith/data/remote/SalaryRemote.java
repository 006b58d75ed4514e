/*
 * Fetches the salary records of one organization through ServerApi.
 */
package com.valrodor.uzenith.data.remote;

import com.valrodor.uzenith.data.model.SalaryRecord;
import com.valrodor.uzenith.logic.api.ServerApi;
import com.valrodor.uzenith.utils.TypeToken;

import java.util.List;

public class SalaryRemote {
    public void fetchSalaries(String orgId, ResultCallback<List<SalaryRecord>> callback, String apiTag) {
        // The anonymous TypeToken subclass captures List<SalaryRecord>, so ApiCallback can hand a
        // typed list to the callback.
        ServerApi.getSalaryRecord(orgId, new ApiCallback<List<SalaryRecord>>(callback, new TypeToken<List<SalaryRecord>>(){}), apiTag);
    }
}
