/*
 * Holds the details of one cloud document entry (name, size, sub-item and upload permissions,
 * upload limit, type code, download path, owning ids and last update time) and moves them across
 * Android Parcels.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

/**
 * 云文档详情
 */
@Keep
public class CloudDocDetail extends BaseData implements Parcelable {

    public String name;
    public String docSize;
    public boolean canHasSub;
    public boolean canUpload;
    public int maxUploadNum;
    public String typeCode;
    public String downloadPath;
    public String compUuid;
    public String empUuid;
    public String groupUuid;
    public String lastUpdateTime;

    public CloudDocDetail() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, uuid first and lastUpdateTime
     * last. The two booleans arrive as ints, and only 1 means true.
     */
    public CloudDocDetail(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        docSize = in.readString();
        canHasSub = in.readInt() == 1;
        canUpload = in.readInt() == 1;
        maxUploadNum = in.readInt();
        typeCode = in.readString();
        downloadPath = in.readString();
        compUuid = in.readString();
        empUuid = in.readString();
        groupUuid = in.readString();
        lastUpdateTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // uuid comes from BaseData and is written first so the Parcel constructor can restore it
        // first. Changing this order without the matching read shifts every later field.
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(docSize);
        dest.writeInt(canHasSub ? 1 : 0);
        dest.writeInt(canUpload ? 1 : 0);
        // maxUploadNum travels as a plain int, so a value of 0 comes back as 0.
        dest.writeInt(maxUploadNum);
        dest.writeString(typeCode);
        dest.writeString(downloadPath);
        dest.writeString(compUuid);
        dest.writeString(empUuid);
        dest.writeString(groupUuid);
        dest.writeString(lastUpdateTime);
    }

    public static final Creator<CloudDocDetail> CREATOR = new Creator<CloudDocDetail>() {

        @Override
        public CloudDocDetail createFromParcel(Parcel in) {
            return new CloudDocDetail(in);
        }

        @Override
        public CloudDocDetail[] newArray(int size) {
            return new CloudDocDetail[size];
        }
    };
}
