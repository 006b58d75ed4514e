/*
 * Holds one business-out sign record: the planned company and address, the actual sign time, place
 * and coordinates, validity checks, rejection details and a status code. It crosses Parcels field
 * by field, and the reading constructor must pick fields up in exactly the order writeToParcel
 * puts them down. Records compare equal by uuid alone. The two location getters turn the string
 * coordinates into a LatLng, falling back to 0.0 for any part that is empty or not a number.
 */
package com.valrodor.uzenith.logic.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.valrodor.uzenith.annotation.Keep;

@Keep
public class BusinessSign extends BaseData implements Parcelable {
    public static final Parcelable.Creator<BusinessSign> CREATOR = new BusinessSignCreator();

    public BusinessSign() {
    }

    /**
     * Reads fields in the same sequence writeToParcel writes them; inserting or moving a field on
     * one side only shifts every later value into the wrong field. Booleans come back true only
     * for the int 1.
     */
    public BusinessSign(Parcel in) {
        uuid = in.readString();
        company = in.readString();
        address = in.readString();
        applyTime = in.readString();
        signTime = in.readString();
        signed = in.readInt() == 1;
        signedAddress = in.readString();
        actLat = in.readString();
        actLng = in.readString();
        busiLat = in.readString();
        busiLng = in.readString();
        hasBusiGps = in.readInt() == 1;
        memo = in.readString();
        rejectFlag = in.readInt();
        rejectReason = in.readString();
        signedVaild = in.readInt() == 1;
        canCancel = in.readInt() == 1;
        busiDate = in.readString();
        busiTimeRange = in.readString();
        busiTimeBegin = in.readString();
        status = in.readInt();
        outOfTime = in.readInt() == 1;
        outOfRange = in.readInt() == 1;
        signValidRange = in.readFloat();
        signedValidReason = in.readString();
    }

    public String company;
    public String address;

    public boolean signed;
    public String signedAddress;
    public String signTime;
    public String applyTime;
    //sign action validation
    public boolean signedVaild;
    public String signedValidReason;
    public float signValidRange;
    public boolean outOfTime;
    public boolean outOfRange;
    //GPS
    public String actLat, actLng;
    public String busiLat, busiLng;
    public boolean hasBusiGps;
    //business sign date
    public String busiDate;
    public String busiTimeBegin;
    public String busiTimeRange;

    public String memo;
    public int rejectFlag;
    public String rejectReason;
    public boolean canCancel;

    public int status;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(company);
        dest.writeString(address);
        dest.writeString(applyTime);
        dest.writeString(signTime);
        dest.writeInt(signed ? 1 : 0);
        dest.writeString(signedAddress);
        dest.writeString(actLat);
        dest.writeString(actLng);
        dest.writeString(busiLat);
        dest.writeString(busiLng);
        dest.writeInt(hasBusiGps ? 1 : 0);
        dest.writeString(memo);
        dest.writeInt(rejectFlag);
        dest.writeString(rejectReason);
        dest.writeInt(signedVaild ? 1 : 0);
        dest.writeInt(canCancel ? 1 : 0);
        dest.writeString(busiDate);
        dest.writeString(busiTimeRange);
        dest.writeString(busiTimeBegin);
        dest.writeInt(status);
        dest.writeInt(outOfTime ? 1 : 0);
        dest.writeInt(outOfRange ? 1 : 0);
        dest.writeFloat(signValidRange);
        dest.writeString(signedValidReason);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof BusinessSign))
            return false;

        BusinessSign item = (BusinessSign) o;
        // Identity is the uuid alone. An empty or null uuid on the argument makes the result
        // false, so a record without a uuid is not equal even to itself.
        return !TextUtils.isEmpty(item.uuid) && item.uuid.equals(uuid);
    }

    /**
     * Parses latitude and longitude independently, each defaulting to 0.0 when empty or malformed.
     * For example, actLat "abc" with actLng "121.5" yields (0.0, 121.5).
     */
    public LatLng getActLoc() {
        double lat = 0.0, lng = 0.0;

        if (!TextUtils.isEmpty(actLat)) {
            try {
                lat = Double.parseDouble(actLat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(actLng)) {
            try {
                lng = Double.parseDouble(actLng);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new LatLng(lat, lng);
    }

    /**
     * Same fallback rules as getActLoc, applied to busiLat and busiLng.
     */
    public LatLng getBusiLoc() {
        double lat = 0.0, lng = 0.0;

        if (!TextUtils.isEmpty(busiLat)) {
            try {
                lat = Double.parseDouble(busiLat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(busiLng)) {
            try {
                lng = Double.parseDouble(busiLng);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new LatLng(lat, lng);
    }
}
