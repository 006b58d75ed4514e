/*
 * Carries two lists of BusinessSign records across Parcels. The reading constructor restores list
 * and then todayList, matching the order writeToParcel writes them.
 */
package com.valrodor.uzenith.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BusinessRecordsResult implements Parcelable {
    public static final Parcelable.Creator<BusinessRecordsResult> CREATOR = new BusinessRecordsResultCreator();

    public BusinessRecordsResult() {}

    public BusinessRecordsResult(Parcel in) {
        // readArrayList uses this class's loader to rebuild each element. It replaces the empty
        // list set by the field initializer with the list that was read.
        list = in.readArrayList(BusinessRecordsResult.class.getClassLoader());
        todayList = in.readArrayList(BusinessRecordsResult.class.getClassLoader());
    }

    public List<BusinessSign> list = new ArrayList();
    public List<BusinessSign> todayList = new ArrayList();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
        dest.writeList(todayList);
    }
}
