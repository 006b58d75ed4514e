/*
 * Holds one leave request (date range, interval text, cancel permission and reason, approval
 * status, type and type icon) and moves it across Android Parcels. Its Parcel constructor and
 * writeToParcel share one field order, and equality rests only on uuid.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valrodor.uzenith.annotation.Keep;

/**
 * 请假
 */
@Keep
public class Leave extends BaseData implements Parcelable {

    /**
     * 开始时间（只包含日期）
     */
    public String beginTime;
    /**
     * 结束时间（只包含日期）
     */
    public String endTime;
    /**
     * 时间间隔
     */
    public String timeInterval;
    /**
     * 是否可以取消
     */
    public boolean canCancel;
    /**
     * 取消请假的理由
     */
    public String memo;
    /**
     * 请假审批状态
     * 0：审批中 1：审批通过 2：审批驳回
     */
    public int status;
    /**
     * type 只有在请假审核用到，请假不用传入此参数
     * 1.代表请假 2.代表取消请假 3.代表出差
     */
    public String type;
    public String typeIconUrl;//（类型图标url）

    public Leave() {
    }

    /**
     * Reads in write order: uuid, beginTime, endTime, canCancel, memo, timeInterval, type,
     * typeIconUrl, status. This differs from the declaration order, so when adding a field, follow
     * writeToParcel rather than the declarations.
     */
    public Leave(Parcel in) {
        this.uuid = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.canCancel = in.readInt() == 1;
        this.memo = in.readString();
        this.timeInterval = in.readString();

        this.type = in.readString();
        this.typeIconUrl = in.readString();
        this.status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeInt(this.canCancel ? 1 : 0);
        dest.writeString(this.memo);
        dest.writeString(this.timeInterval);

        dest.writeString(this.type);
        dest.writeString(this.typeIconUrl);
        dest.writeInt(this.status);
    }

    public static final Creator<Leave> CREATOR = new Creator<Leave>() {

        @Override
        public Leave createFromParcel(Parcel in) {
            return new Leave(in);
        }

        @Override
        public Leave[] newArray(int size) {
            return new Leave[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Starts false, so a null argument, a non-Leave or an argument whose uuid is null or empty
        // is never equal. Otherwise the argument's uuid is compared with this one's, and a null
        // uuid here gives false.
        boolean result = false;
        if ((o != null) && (o instanceof Leave)) {
            Leave leave = (Leave) o;

            if (!TextUtils.isEmpty(leave.uuid)) {
                result = leave.uuid.equals(uuid);
            }
        }
        return result;
    }
}
