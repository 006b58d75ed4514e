package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

/**
 * 紧急联系人. Parcelable, so it can travel in Intents and Bundles. The server has no object of
 * this shape: the three fields map to exigPerson, exigTel and exigAddress of
 * EmployeeDetaiInfolEditVo.
 */
@Keep
public class EmergencyContact implements Parcelable {
    public String name;
    public String phone;
    public String address;

    public EmergencyContact() {
    }

    /**
     * Field order must match writeToParcel: name, phone, address.
     */
    public EmergencyContact(Parcel in) {
        name = in.readString();
        phone = in.readString();
        address = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(address);
    }

    public static final Creator<EmergencyContact> CREATOR = new Creator<EmergencyContact>() {
        @Override
        public EmergencyContact createFromParcel(Parcel in) {
            return new EmergencyContact(in);
        }

        @Override
        public EmergencyContact[] newArray(int size) {
            return new EmergencyContact[size];
        }
    };
}
