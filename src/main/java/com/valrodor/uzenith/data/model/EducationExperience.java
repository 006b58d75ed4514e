/*
 * Holds one education history entry (college, major, level code and name, start and end times) and
 * moves it across Android Parcels as six strings.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class EducationExperience implements Parcelable {

    /**
     * 毕业院校
     */
    public String educCollege;
    /**
     * 专业
     */
    public String educMajor;
    /**
     * 学历/等级名称
     */
    public String educLevelName;
    /**
     * 学历编码
     */
    public String educLevel;
    /**
     * 开始时间
     */
    public String educStartTime;
    /**
     * 结束时间
     */
    public String educEndTime;

    public EducationExperience() {
    }

    /**
     * Reads the six strings in the same order writeToParcel writes them. Because all six share one
     * type, a mismatch would not fail but would silently swap values, for example college and
     * major.
     */
    public EducationExperience(Parcel in) {
        educCollege = in.readString();
        educMajor = in.readString();
        educLevelName = in.readString();
        educLevel = in.readString();
        educStartTime = in.readString();
        educEndTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(educCollege);
        dest.writeString(educMajor);
        dest.writeString(educLevelName);
        dest.writeString(educLevel);
        dest.writeString(educStartTime);
        dest.writeString(educEndTime);
    }

    /**
     * CREATOR is what Parcel uses to rebuild entries and to allocate typed arrays of them.
     */
    public static final Creator<EducationExperience> CREATOR = new Creator<EducationExperience>() {

        @Override
        public EducationExperience createFromParcel(Parcel in) {
            return new EducationExperience(in);
        }

        @Override
        public EducationExperience[] newArray(int size) {
            return new EducationExperience[size];
        }
    };
}
