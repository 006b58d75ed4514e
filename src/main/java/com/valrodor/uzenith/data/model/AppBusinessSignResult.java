/*
 * Field-work sign record that holds the planned workplace, the actual sign position as strings, a
 * status code and attached documents, and that can travel in a Parcel. writeToParcel and the
 * Parcel constructor must stay in lockstep: each field is written and read at the same position
 * with the same type. Adding a field means adding it at the same place in both, or every later
 * field is read into the wrong slot.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AppBusinessSignResult extends BaseData implements Parcelable{

	/**
	 * Codes for status; this class only declares them and never sets or checks them itself.
	 */
	public static final int PLAN = 1;//进行中
	public static final int NEEDSIGN = 2;//待签到
	public static final int RESIGNED = 3;//待签退
	public static final int SIGNEDOK = 4;//签到成功
	public static final int NOSIGNED = 5;//未签到
	public static final int SIGNEDFINISHED = 6;//签到完成
	public static final int NOTACCEPT = 7;//未开始

	public String company;//单位名称
	public String address;//地址
	public String applyTime;//申请时间
	public String signTime;//签到（退）时间
	public String signedAddress;//签到地址
	public String timeInterval;//签到（退）时段
	public String signedValidReason;//有效性理由
	public String actLat;//签到位置纬度
	public String actLng;//签到位置经度
	public String actDate;
	public int signValidRange;//签到时外出范围
	public String busiLat;//工作地址纬度
	public String busiLng;//工作地址经度
	public boolean hasActGps;//是否拥有签到gps
	public boolean hasBusiGps;//工作地址是否可用gps
	public String memo;//原因
	public String busiDate;//外出时间天数
	public String busiTimeRange;//外出时间时长
	public String busiTimeBegin;//外出时间范围
	public int status;
	public String compUuid;
	public String emplUuid;
	public String emplName;
	public String avatar;
	public String deptUuid;
	public String deptName;
	/**
	 * Starts empty, so a new object never holds null here; the Parcel constructor replaces it with
	 * the list it reads.
	 */
	public List<DocInfo> listDocInfo = new ArrayList<>();//附件列表

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// uuid is inherited from BaseData; it is written first and read first.
		dest.writeString(uuid);
		dest.writeString(company);
		dest.writeString(address);
		dest.writeString(applyTime);
		dest.writeString(signTime);
		dest.writeString(signedAddress);
		dest.writeString(timeInterval);
		dest.writeString(signedValidReason);
		dest.writeString(actLat);
		dest.writeString(actLng);
		dest.writeString(actDate);
		dest.writeInt(signValidRange);
		// Booleans go through as 1 or 0 ints, and the constructor turns 1 back into true.
		dest.writeInt(hasActGps?1:0);
		dest.writeString(busiLat);
		dest.writeString(busiLng);
		dest.writeInt(hasBusiGps?1:0);
		dest.writeString(memo);
		dest.writeString(busiDate);
		dest.writeString(busiTimeRange);
		dest.writeString(busiTimeBegin);
		dest.writeInt(status);
		// writeList records each element together with its type, so readArrayList can rebuild the
		// elements.
		dest.writeList(listDocInfo);
		dest.writeString(compUuid);
		dest.writeString(emplUuid);
		dest.writeString(emplName);
		dest.writeString(avatar);
		dest.writeString(deptUuid);
		dest.writeString(deptName);
	}

	/**
	 * No-argument constructor for code that fills the public fields directly.
	 */
	public AppBusinessSignResult(){

	}

	public AppBusinessSignResult(Parcel in) {
		uuid = in.readString();
		company = in.readString();
		address = in.readString();
		applyTime = in.readString();
		signTime = in.readString();
		signedAddress = in.readString();
		timeInterval = in.readString();
		signedValidReason = in.readString();
		actLat = in.readString();
		actLng = in.readString();
		actDate = in.readString();
		signValidRange = in.readInt();
		hasActGps = in.readInt()==1;
		busiLat = in.readString();
		busiLng = in.readString();
		hasBusiGps = in.readInt()==1;
		memo = in.readString();
		busiDate = in.readString();
		busiTimeRange = in.readString();
		busiTimeBegin = in.readString();
		status = in.readInt();
		// Read between status and compUuid, matching the write order; the given class loader must
		// be able to load the element classes that writeList recorded.
		listDocInfo = in.readArrayList(AppLeaveRecordDomain.class.getClassLoader());
		compUuid = in.readString();
		emplUuid = in.readString();
		emplName = in.readString();
		avatar = in.readString();
		deptUuid = in.readString();
		deptName = in.readString();
	}

	/**
	 * Android locates this field by the name CREATOR when unparceling.
	 */
	public static final Parcelable.Creator<AppBusinessSignResult> CREATOR = new Creator<AppBusinessSignResult>() {

		@Override
		public AppBusinessSignResult[] newArray(int size) {
			return new AppBusinessSignResult[size];
		}

		@Override
		public AppBusinessSignResult createFromParcel(Parcel source) {
			return new AppBusinessSignResult(source);
		}
	};
}
