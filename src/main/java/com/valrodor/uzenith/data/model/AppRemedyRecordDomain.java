/*
 * Per-day check-in and check-out entry for one employee, with every field a string, that can
 * travel in a Parcel. Both the constructor and writeToParcel use the same order, the fields in
 * alphabetical order from avatar to emplUuid. Changing one side without the other would swap
 * values between fields.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppRemedyRecordDomain implements Parcelable {
    public String avatar;
    public String checkInTime;
    public String checkOutTime;
    public String compUuid;
    public String date;
    public String deptName;
    public String emplName;
    public String emplUuid;


    public AppRemedyRecordDomain() {
    }

    /**
     * Public, so code can also rebuild an entry from a Parcel directly, provided the Parcel was
     * written by writeToParcel.
     */
    public AppRemedyRecordDomain(Parcel in) {
        avatar = in.readString();
        checkInTime = in.readString();
        checkOutTime = in.readString();
        compUuid = in.readString();
        date = in.readString();
        deptName = in.readString();
        emplName = in.readString();
        emplUuid = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatar);
        dest.writeString(checkInTime);
        dest.writeString(checkOutTime);
        dest.writeString(compUuid);
        dest.writeString(date);
        dest.writeString(deptName);
        dest.writeString(emplName);
        dest.writeString(emplUuid);
    }

    /**
     * Android finds this field by the name CREATOR when unparceling.
     */
    public static final Creator<AppRemedyRecordDomain> CREATOR = new Creator<AppRemedyRecordDomain>() {

        @Override
        public AppRemedyRecordDomain[] newArray(int size) {
            return new AppRemedyRecordDomain[size];
        }

        @Override
        public AppRemedyRecordDomain createFromParcel(Parcel source) {
            return new AppRemedyRecordDomain(source);
        }
    };
}
