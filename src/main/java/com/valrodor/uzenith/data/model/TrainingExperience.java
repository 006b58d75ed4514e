/*
 * Holds one training entry (organization, start time, end time and content) as four strings, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same four fields in the same order.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class TrainingExperience implements Parcelable {
    public String traiOrganization;//培训机构
    public String traiStartTime;//培训开始时间
    public String trialEndTime;//培训结束时间
    public String traiContent;//培训内容

    public TrainingExperience(){}

    /**
     * Reads the four strings in the order writeToParcel writes them: organization, start, end,
     * content. Changing one order without the other puts values into the wrong fields.
     */
    public TrainingExperience(Parcel in) {
        traiOrganization = in.readString();
        traiStartTime = in.readString();
        trialEndTime = in.readString();
        traiContent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(traiOrganization);
        dest.writeString(traiStartTime);
        dest.writeString(trialEndTime);
        dest.writeString(traiContent);
    }

    /**
     * Parcelable needs this creator to rebuild single entries and arrays of them from a Parcel.
     */
    public static final Creator<TrainingExperience> CREATOR = new Creator<TrainingExperience>() {
        @Override
        public TrainingExperience createFromParcel(Parcel in) {
            return new TrainingExperience(in);
        }

        @Override
        public TrainingExperience[] newArray(int size) {
            return new TrainingExperience[size];
        }
    };
}
