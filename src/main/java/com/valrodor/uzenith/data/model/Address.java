/*
 * Plain location record that can be passed between Android components in a Parcel. The Parcel
 * constructor reads the seven fields in exactly the order and types that writeToParcel writes
 * them. isTheSame compares two records by company, title and coordinates only.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;
import com.valrodor.uzenith.utils.StringUtils;

@Keep
public class Address extends BaseData implements Parcelable {

    public String company;
    public String title;
    public double latitude;
    public double longitude;
    public long timestamp;
    public boolean top;
    public boolean header = false;

    public Address() {
    }

    /**
     * Must mirror writeToParcel field for field; booleans travel as ints, where 1 reads back as
     * true and any other value as false.
     */
    public Address(Parcel in) {
        company = in.readString();
        title = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        timestamp = in.readLong();
        top = in.readInt() == 1;
        header = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(company);
        dest.writeString(title);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(timestamp);
        dest.writeInt(top ? 1 : 0);
        dest.writeInt(header ? 1 : 0);
    }

    /**
     * A null company or title on either side compares as empty. Coordinates must be exactly equal; timestamp, top and header are ignored.
     */
    public boolean isTheSame(Address address) {
        // Example: company null against "" with equal titles and coordinates gives true; latitude
        // 30.0 against 30.0000001 gives false.
        return address !=null
                && StringUtils.nullToEmpty(company).equals(StringUtils.nullToEmpty(address.company))
                && StringUtils.nullToEmpty(title).equals(StringUtils.nullToEmpty(address.title))
                && latitude == address.latitude
                && longitude == address.longitude;
    }

    /**
     * Android locates this field by the name CREATOR when rebuilding an Address from a Parcel.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Creator<Address>() {

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }

        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }
    };

}
