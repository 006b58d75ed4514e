/*
 * Holds a named place with coordinates, a timestamp and two display flags, and carries it across
 * Android Parcels. The constructor that reads a Parcel must consume fields in exactly the order
 * writeToParcel writes them. isTheSame decides whether two entries describe the same place.
 */
package com.valrodor.uzenith.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;
import com.valrodor.uzenith.b.StringUtils;

@Keep
public class Address extends BaseData implements Parcelable {
    public static final Parcelable.Creator<Address> CREATOR = new AddressCreator();

    public String company;
    public String title;
    public double latitude;
    public double longitude;
    public long timestamp;

    public boolean top;
    public boolean header = false;

    public Address(){

    }

    public Address(Parcel in) {
        company = in.readString();
        title = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        timestamp = in.readLong();
        // Booleans travel as ints, and only the int 1 reads back as true.
        top = in.readInt() == 1 ? true : false;
        header = in.readInt() == 1 ? true : false;
    }

    @Override
    public int describeContents() {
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
     * Ignores timestamp, top, header and uuid. Coordinates must match exactly, so 31.2 and
     * 31.2000001 count as different places.
     */
    public boolean isTheSame(Address other){
        return other != null && StringUtils.safe(company).equals(StringUtils.safe(other.company))
                && StringUtils.safe(title).equals(StringUtils.safe(other.title))
                && latitude == other.latitude && longitude == other.longitude;
    }
}
