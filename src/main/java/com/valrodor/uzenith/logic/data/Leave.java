/*
 * Holds one leave record and carries it across Parcels: its time span, type and icon link, memo,
 * status code and a cancel flag. The reading constructor must consume fields in exactly the order
 * writeToParcel writes them. Records compare equal by uuid alone.
 */
package com.valrodor.uzenith.logic.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Leave extends BaseData implements Parcelable {
    public static final Parcelable.Creator<Leave> CREATOR = new LeaveCreator();
    public String beginTime;
    public String endTime;
    public boolean canCancel;
    public String memo;
    public int status;
    public String timeInterval;
    public String type;
    public String typeIconUrl;

    public Leave() {
    }

    public Leave(Parcel in) {
        uuid = in.readString();
        beginTime = in.readString();
        endTime = in.readString();
        // Booleans travel as ints, and only 1 reads back as true.
        canCancel = in.readInt() == 1 ? true : false;
        memo = in.readString();
        timeInterval = in.readString();
        type = in.readString();
        typeIconUrl = in.readString();
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(beginTime);
        dest.writeString(endTime);
        dest.writeInt(canCancel ? 1 : 0);
        dest.writeString(memo);
        dest.writeString(timeInterval);
        dest.writeString(type);
        dest.writeString(typeIconUrl);
        dest.writeInt(status);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Leave))
            return false;

        Leave item = (Leave) o;
        // An empty or null uuid on the argument gives false, so a record lacking a uuid is not
        // equal even to itself.
        return !TextUtils.isEmpty(item.uuid) && item.uuid.equals(uuid);
    }
}
