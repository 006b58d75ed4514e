/*
 * Holds one business trip sign record and moves it across Android Parcels. The Parcel constructor
 * and writeToParcel list the fields in the same order and with the same types, with booleans
 * carried as 1 or 0 ints. Equality rests only on uuid. getActLoc and getBusiLoc turn the string
 * coordinate pairs into Baidu map LatLng values, using 0.0 for any coordinate that is empty or not
 * a number.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.valrodor.uzenith.annotation.Keep;

/**
 * 出差签到信息
 */
@Keep
public class BusinessSign extends BaseData implements Parcelable {

    public String company;
    public String address;
    public String applyTime;
    public String signTime;
    public boolean signed;
    public String signedAddress;
    public String actLat;
    public String actLng;
    public String busiLat;
    public String busiLng;
    public boolean hasBusiGps;
    public String memo;
    public int rejectFlag;
    public String rejectReason;
    /**
     * 打卡有效（false。无效：有异常，不计出勤）
     */
    public boolean signedVaild;
    /**
     * 是否可取作废（false表示有审批流程的不可以作废，true表示无审批流程的可以作废）
     */
    public boolean canCancel;

    public String busiDate;
    public String busiTimeRange;
    public String busiTimeBegin;

    /**
     * The codes in BusinessRecordStatus run from 1 (PLAN) to 7 (NotAccept); 0 is the int default
     * when none is set.
     */
    public int status;//@see BusinessRecordStatus

    /**
     * 是否晚签（已签到且时间在出差结束时间之后）
     */
    public boolean outOfTime;
    /**
     * 打卡范围有效（false。无效：有异常，不计出勤）
     */
    public boolean outOfRange;

    /**
     * 签到的有效范围
     */
    public float signValidRange;

    /**
     * {@link #outOfRange} 为false时有效 -该签到无效存在或者该签到超出打卡范围时显示
     */
    public String signedValidReason;


    public BusinessSign() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. Adding a field means putting the read
     * and the write at the same position, or every later field shifts.
     */
    public BusinessSign(Parcel in) {
        super();
        this.uuid = in.readString();
        this.company = in.readString();
        this.address = in.readString();
        this.applyTime = in.readString();
        this.signTime = in.readString();
        // Only the int 1 reads back as true, and the writer emits 1 for true and 0 for false.
        this.signed = in.readInt() == 1;
        this.signedAddress = in.readString();
        this.actLat = in.readString();
        this.actLng = in.readString();
        this.busiLat = in.readString();
        this.busiLng = in.readString();
        this.hasBusiGps = in.readInt() == 1;
        this.memo = in.readString();
        this.rejectFlag = in.readInt();
        this.rejectReason = in.readString();
        this.signedVaild = in.readInt() == 1;
        this.canCancel = in.readInt() == 1;

        this.busiDate = in.readString();
        this.busiTimeRange = in.readString();
        this.busiTimeBegin = in.readString();
        this.status = in.readInt();

        this.outOfTime = in.readInt() == 1;
        this.outOfRange = in.readInt() == 1;
        // This float read pairs with writeFloat in writeToParcel. Reading it as another type would
        // misalign the trailing signedValidReason string.
        this.signValidRange = in.readFloat();
        this.signedValidReason = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format that the Parcel constructor replays, starting with
        // the uuid inherited from BaseData.
        dest.writeString(this.uuid);
        dest.writeString(this.company);
        dest.writeString(this.address);
        dest.writeString(this.applyTime);
        dest.writeString(this.signTime);
        dest.writeInt(this.signed ? 1 : 0);
        dest.writeString(this.signedAddress);
        dest.writeString(this.actLat);
        dest.writeString(this.actLng);
        dest.writeString(this.busiLat);
        dest.writeString(this.busiLng);
        dest.writeInt(this.hasBusiGps ? 1 : 0);
        dest.writeString(this.memo);
        dest.writeInt(this.rejectFlag);
        dest.writeString(this.rejectReason);

        dest.writeInt(this.signedVaild ? 1 : 0);
        dest.writeInt(this.canCancel ? 1 : 0);
        dest.writeString(this.busiDate);
        dest.writeString(this.busiTimeRange);
        dest.writeString(this.busiTimeBegin);
        dest.writeInt(this.status);

        dest.writeInt(this.outOfTime ? 1 : 0);
        dest.writeInt(this.outOfRange ? 1 : 0);
        dest.writeFloat(this.signValidRange);
        dest.writeString(this.signedValidReason);
    }

    public static final Creator<BusinessSign> CREATOR = new Creator<BusinessSign>() {

        @Override
        public BusinessSign createFromParcel(Parcel in) {
            return new BusinessSign(in);
        }

        @Override
        public BusinessSign[] newArray(int size) {
            return new BusinessSign[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Starts false, so a null argument, a non-BusinessSign or an argument with an empty uuid
        // compares unequal.
        boolean result = false;
        if ((o != null) && (o instanceof BusinessSign)) {
            BusinessSign sign = (BusinessSign) o;

            // TextUtils.isEmpty covers both null and "", so equals is never called on a null
            // argument uuid. A null uuid on this object just makes the comparison false.
            if (!TextUtils.isEmpty(sign.uuid)) {
                result = sign.uuid.equals(uuid);
            }
        }
        return result;
    }

    /**
     * 实际签到地址坐标值
     */
    public LatLng getActLoc() {
        // Defaults stay 0.0 when a coordinate is missing or unparseable. For example, actLat
        // "31.23" with actLng "abc" prints a stack trace for the longitude and yields
        // LatLng(31.23, 0.0).
        double lat = 0.0D;
        double lng = 0.0D;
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
     * 出差地址坐标值
     */
    public LatLng getBusiLoc() {
        // Same parsing and 0.0 fallback as getActLoc, applied to the business address coordinates
        // busiLat and busiLng.
        double lat = 0.0D;
        double lng = 0.0D;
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
