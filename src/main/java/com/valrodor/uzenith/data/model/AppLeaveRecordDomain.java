/*
 * Leave request record with its period, type, reason, status and attached documents, which can be
 * sent through a Parcel. The Parcel constructor reads the fields in the exact order and types
 * writeToParcel writes them: uuid from BaseData first, then the document list in the middle.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AppLeaveRecordDomain extends BaseData implements Parcelable {

	/**
	 * Codes for status; this class only declares them.
	 */
	public static final int PLAN = 1;//请假中
	public static final int FINISHED = 2;//请假成功
	public static final int NOTACCEPT = 3;//未通过

	public String beginTime;//申请请假开始时间
	public String endTime;//申请请假结束时间
	public String memo;//原因
	public String type;//请假类型
	public String typeValue;//假别文字显示
	public int status;
	public String compUuid;
	public String timeInterval;//请假期间
	public String emplUuid;
	public String emplName;
	public String avatar;
	public String deptUuid;
	public String deptName;
	/**
	 * Starts empty; the Parcel constructor replaces it with the list it reads.
	 */
	public List<DocInfo> listDocInfo = new ArrayList<>();

	public AppLeaveRecordDomain() {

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
		dest.writeString(memo);
		dest.writeString(type);
		dest.writeString(typeValue);
		dest.writeInt(status);
		// Written between status and compUuid, so the constructor must read the list at that same
		// point.
		dest.writeList(listDocInfo);
		dest.writeString(compUuid);
		dest.writeString(timeInterval);
		dest.writeString(emplUuid);
		dest.writeString(emplName);
		dest.writeString(avatar);
		dest.writeString(deptUuid);
		dest.writeString(deptName);
	}

	public AppLeaveRecordDomain(Parcel in) {
		uuid = in.readString();
		beginTime = in.readString();
		endTime = in.readString();
		memo = in.readString();
		type = in.readString();
		typeValue = in.readString();
		status = in.readInt();
		// The class loader resolves the element classes that writeList recorded.
		listDocInfo = in.readArrayList(AppLeaveRecordDomain.class.getClassLoader());
		compUuid = in.readString();
		timeInterval = in.readString();
		emplUuid = in.readString();
		emplName = in.readString();
		avatar = in.readString();
		deptUuid = in.readString();
		deptName = in.readString();
	}

	/**
	 * Android finds this field by the name CREATOR when unparceling.
	 */
	public static final Parcelable.Creator<AppLeaveRecordDomain> CREATOR = new Creator<AppLeaveRecordDomain>() {

		@Override
		public AppLeaveRecordDomain[] newArray(int size) {
			return new AppLeaveRecordDomain[size];
		}

		@Override
		public AppLeaveRecordDomain createFromParcel(Parcel source) {
			return new AppLeaveRecordDomain(source);
		}
	};
}
