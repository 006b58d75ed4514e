/*
 * Holds one work-history entry (company, title, start and end time, memo) as five strings, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle those fields in the same order.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class WorkExperience implements Parcelable {
    public String company;
    public String workTitle;
    public String titleStartTime;
    public String titleEndTime;
    public String workMemo;

    public WorkExperience(){}

    /**
     * Reads the five strings in the order writeToParcel writes them: company, workTitle, start,
     * end, memo. Swapping one side alone shifts values into the wrong fields.
     */
    public WorkExperience(Parcel in) {
        company = in.readString();
        workTitle = in.readString();
        titleStartTime = in.readString();
        titleEndTime = in.readString();
        workMemo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(company);
        dest.writeString(workTitle);
        dest.writeString(titleStartTime);
        dest.writeString(titleEndTime);
        dest.writeString(workMemo);
    }

    /**
     * Parcelable needs this creator to rebuild single entries and arrays of them from a Parcel.
     */
    public static final Creator<WorkExperience> CREATOR = new Creator<WorkExperience>() {
        @Override
        public WorkExperience createFromParcel(Parcel in) {
            return new WorkExperience(in);
        }

        @Override
        public WorkExperience[] newArray(int size) {
            return new WorkExperience[size];
        }
    };
}
