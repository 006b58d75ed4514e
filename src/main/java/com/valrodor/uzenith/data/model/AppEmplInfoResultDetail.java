/*
 * One option entry with an id, a name, an org and a delete flag, all strings, that can be passed
 * in a Parcel.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class AppEmplInfoResultDetail implements Parcelable {
    public String id;
    public String name;
    public String org;
    public String deleteFlag;

    public AppEmplInfoResultDetail() {
    }

    /**
     * Protected, so code outside the package and its subclasses gets instances from a Parcel
     * through CREATOR; reads the four strings in the order writeToParcel writes them.
     */
    protected AppEmplInfoResultDetail(Parcel in) {
        id = in.readString();
        name = in.readString();
        org = in.readString();
        deleteFlag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(org);
        dest.writeString(deleteFlag);
    }

    /**
     * Android finds this field by the name CREATOR when unparceling.
     */
    public static final Creator<AppEmplInfoResultDetail> CREATOR = new Creator<AppEmplInfoResultDetail>() {

        @Override
        public AppEmplInfoResultDetail[] newArray(int size) {
            return new AppEmplInfoResultDetail[size];
        }

        @Override
        public AppEmplInfoResultDetail createFromParcel(Parcel source) {
            return new AppEmplInfoResultDetail(source);
        }
    };
}
