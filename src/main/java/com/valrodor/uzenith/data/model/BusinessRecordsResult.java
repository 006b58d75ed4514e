/*
 * Carries two lists of business trip sign records, the full list and today's list, and moves both
 * across Android Parcels.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * 出差签到Bean
 */
@Keep
public class BusinessRecordsResult implements Parcelable {

    public List<BusinessSign> list = new ArrayList<>();
    public List<BusinessSign> todayList = new ArrayList<>();

    public BusinessRecordsResult() {
    }

    /**
     * Reads the lists in the same order writeToParcel writes them, list first and then todayList;
     * swapping either side would fill each field with the other's data.
     */
    public BusinessRecordsResult(Parcel in) {
        // readArrayList replaces the empty default list, and the class loader passed here is the
        // one Android uses to rebuild the BusinessSign elements.
        list = in.readArrayList(BusinessRecordsResult.class.getClassLoader());
        todayList = in.readArrayList(BusinessRecordsResult.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
        dest.writeList(todayList);
    }

    public static final Creator<BusinessRecordsResult> CREATOR = new Creator<BusinessRecordsResult>() {

        @Override
        public BusinessRecordsResult createFromParcel(Parcel in) {
            return new BusinessRecordsResult(in);
        }

        @Override
        public BusinessRecordsResult[] newArray(int size) {
            return new BusinessRecordsResult[size];
        }
    };
}
