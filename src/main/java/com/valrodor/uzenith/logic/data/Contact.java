/*
 * Holds one person's directory entry and carries it across Parcels. The entry has a sex code, job
 * and contact details, department, sort helper strings and a new-entry flag. The reading
 * constructor must take fields in the same order writeToParcel writes them, and that order differs
 * from the order in which the fields are declared.
 */
package com.valrodor.uzenith.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Contact extends BaseData implements Parcelable{
    /**
     * Codes stored in sex; any other value, such as 0, matches neither constant.
     */
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    public static final Parcelable.Creator<Contact> CREATOR = new ContactCreator();

    public String name;
    public int sex;
    public String avatar;
    public String jobNum;
    public String mobile;
    public String tel;
    public String email;
    public String profile;

    public boolean isNew;
    public String pinyin;
    public String firstLetter;
    public String birthday;
    public String constellation;
    public String deptId;
    public String dept;
    public String title;

    public Contact() {

    }

    /**
     * Reads uuid first, then department, title and contact fields, then the sort and date strings.
     * Keep this sequence identical to writeToParcel, or every later value lands in the wrong
     * field. isNew is true only for the int 1.
     */
    public Contact(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        sex = in.readInt();
        deptId = in.readString();
        dept = in.readString();
        title = in.readString();
        jobNum = in.readString();
        mobile = in.readString();
        tel = in.readString();
        email = in.readString();
        avatar = in.readString();
        profile = in.readString();
        firstLetter = in.readString();
        pinyin = in.readString();
        birthday = in.readString();
        constellation = in.readString();
        isNew = in.readInt() == 1 ? true : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeInt(sex);
        dest.writeString(deptId);
        dest.writeString(dept);
        dest.writeString(title);
        dest.writeString(jobNum);
        dest.writeString(mobile);
        dest.writeString(tel);
        dest.writeString(email);
        dest.writeString(avatar);
        dest.writeString(profile);
        dest.writeString(firstLetter);
        dest.writeString(pinyin);
        dest.writeString(birthday);
        dest.writeString(constellation);
        dest.writeInt(isNew ? 1 : 0);
    }
}
