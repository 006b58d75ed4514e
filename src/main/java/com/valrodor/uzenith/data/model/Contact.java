/*
 * Holds one contact's profile, department, phone numbers, email, avatars, pinyin sort data,
 * birthday and the flags saying which details may be shown, and moves it across Android Parcels.
 * The Parcel constructor reads fields in the same order writeToParcel writes them, with booleans
 * carried as 1 or 0 ints.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

/**
 * 联系人
 */
@Keep
public class Contact extends BaseData implements Parcelable {

    /**
     * Values for sex. The int default 0 matches neither constant when the field is never set.
     */
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    public String name;
    public int sex;
    public String deptId;
    public String dept;
    public String title;
    public String jobNum;
    public String mobile;
    public String tel;
    public String email;
    public String smallAvatar;
    public String largeAvatar;
    public String avatar;
    public String profile;
    public String firstLetter;
    public String pinyin;
    public String birthday;
    public String constellation;
    public String constellationUrl;
    public boolean isNew;

    /**
     * These four flags travel after isNew in the parcel, in this same order.
     */
    public boolean showEmail;
    public boolean showMobile;
    public boolean showTel;
    public boolean showBirthday;

    public Contact() {

    }

    /**
     * Restores the contact from a Parcel produced by writeToParcel. Each read matches the type and
     * position of its write, so inserting a field in only one of the two methods shifts every
     * later value.
     */
    public Contact(Parcel in) {
        super();
        this.uuid = in.readString();
        this.name = in.readString();
        this.sex = in.readInt();
        this.deptId = in.readString();
        this.dept = in.readString();
        this.title = in.readString();
        this.jobNum = in.readString();
        this.mobile = in.readString();
        this.tel = in.readString();
        this.email = in.readString();
        this.smallAvatar = in.readString();
        this.largeAvatar = in.readString();
        this.avatar = in.readString();
        this.profile = in.readString();
        this.firstLetter = in.readString();
        this.pinyin = in.readString();
        this.birthday = in.readString();
        this.constellation = in.readString();
        this.constellationUrl = in.readString();
        // Only the int 1 reads back as true, and that is what the writer emits for a true flag.
        this.isNew = in.readInt() == 1;

        this.showEmail = in.readInt() == 1;
        this.showMobile = in.readInt() == 1;
        this.showTel = in.readInt() == 1;
        this.showBirthday = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // uuid comes from BaseData and leads the sequence so the Parcel constructor can read it
        // first.
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeInt(this.sex);
        dest.writeString(this.deptId);
        dest.writeString(this.dept);
        dest.writeString(this.title);
        dest.writeString(this.jobNum);
        dest.writeString(this.mobile);
        dest.writeString(this.tel);
        dest.writeString(this.email);
        dest.writeString(this.smallAvatar);
        dest.writeString(this.largeAvatar);
        dest.writeString(this.avatar);
        dest.writeString(this.profile);
        dest.writeString(this.firstLetter);
        dest.writeString(this.pinyin);
        dest.writeString(this.birthday);
        dest.writeString(this.constellation);
        dest.writeString(this.constellationUrl);
        dest.writeInt(isNew ? 1 : 0);

        dest.writeInt(showEmail ? 1 : 0);
        dest.writeInt(showMobile ? 1 : 0);
        dest.writeInt(showTel ? 1 : 0);
        dest.writeInt(showBirthday ? 1 : 0);
    }

    /**
     * Android's Parcelable machinery uses CREATOR to rebuild single contacts and to allocate typed
     * arrays of them.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {

        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
