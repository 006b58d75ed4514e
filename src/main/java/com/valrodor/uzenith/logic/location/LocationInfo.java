/*
 * Value object for one location fix, made Parcelable so it can travel as an intent extra. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them: latitude,
 * longitude, time, address, direction, radius, city. CREATOR rebuilds instances through that
 * constructor.
 */
package com.valrodor.uzenith.logic.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class LocationInfo implements Parcelable {
	public double latitude;// 纬度
	public double longitude;// 经度
	public long time;// 上次定位时间
	public String address;// 地址
	public float direction;// 手机方向：0~360
	public float radius;// 经纬度误差(单位米)
	public String city;// 城市

	public LocationInfo() {

	}

	/**
	 * Must mirror writeToParcel's order and types; a new field has to be added at the same
	 * position in both.
	 */
	public LocationInfo(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		time = in.readLong();
		address = in.readString();
		direction = in.readFloat();
		radius = in.readFloat();
		city = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeLong(time);
		dest.writeString(address);
		dest.writeFloat(direction);
		dest.writeFloat(radius);
		dest.writeString(city);
	}

	public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
		@Override
		public LocationInfo createFromParcel(Parcel in) {
			return new LocationInfo(in);
		}

		@Override
		public LocationInfo[] newArray(int size) {
			return new LocationInfo[size];
		}
	};
}
