/*
 * Describes one row of a personal-information form. type picks which item it is from the constants
 * 0 to 23, and the other fields hold its label, its text value, an optional emergency contact, a
 * detail list, an id-card map, and required, complete and clickable flags. It travels between
 * Android components as a Parcelable, and the Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class PersonalInfoDetailRecord implements Parcelable {
    /**
     * These are the values for type and run from 0 to 23 without gaps. A new item needs a value
     * not already taken, since each value names one item.
     */
    public static final int CITIZENSHIP = 0;
    public static final int PLACE = 1;
    public static final int NATIONALITY = 2;//民族
    public static final int POLITICS = 3;
    public static final int MARI_STATUS = 4;
    public static final int FERT_STATUS = 5;
    public static final int REGI_PROPERTY = 6;//户口性质
    public static final int DOMICILE = 7;//户籍地址
    public static final int DOMICILE_ADDRESS = 8;//户籍详细地址
    public static final int CUR_ADDRESS = 9;//现居住地址
    public static final int BANK_FOR_SALARY_ACCOUNT = 10;
    public static final int SALARY_CARD_NUMBER = 11;
    public static final int SALARY_CARD_PHOTOS = 12;

    public static final int EMERGENCY_CONTACT = 13;//紧急联系人
    public static final int IDCARD = 14;//身份证
    public static final int EDUCATION_LEVEL = 15;//学历
    public static final int SCHOOLTAG = 16;//毕业学校
    public static final int SPECIALTY = 17;//专业
    public static final int QUALIFICATION_CERTIFICATE = 18;//资格证书
    public static final int DESIGNATION_CERTIFICATE = 19;//职称证书
    public static final int CRIT_DISEASES = 20;//重大疾病
    public static final int DISABILITY = 21;//残疾
    public static final int INJU_DECIDE = 22;//工伤决定书/劳动能力鉴定
    public static final int INJU_RANK = 23;//工伤程度

    public int type;//类型，取上面int
    public String name;//项目名字
    public String content;
    public String id;//bank字段id
    public EmergencyContact contact;
    public boolean isMust = false;//是否必填
    /**
     * Starts as an empty list so callers can add to it without a null check, and the Parcel
     * constructor replaces it with whatever list was written.
     */
    public List<AppEmplInfoResultDetail> data = new ArrayList<>();
    public boolean isPerfect = false;//是否完善
    public boolean canClick = true;//是否可点击
    public Map<String,String> idcardMap = new HashMap<>();//ID

    public PersonalInfoDetailRecord(){}

    /**
     * Reads fields in the order writeToParcel writes them: name, then type, content, id, contact,
     * isMust, data, idcardMap, isPerfect, canClick. Booleans come back from single bytes, and any
     * nonzero byte means true.
     */
    protected PersonalInfoDetailRecord(Parcel in) {
        name = in.readString();
        type = in.readInt();
        content = in.readString();
        id = in.readString();
        contact = in.readParcelable(EmergencyContact.class.getClassLoader());
        isMust = in.readByte() != 0;
        // readArrayList returns an untyped list, and the AppEmplInfoResultDetail class loader lets
        // elements of that class be rebuilt.
        data = in.readArrayList(AppEmplInfoResultDetail.class.getClassLoader());
        // The map holds only strings, so the HashMap class loader is enough to read it back.
        idcardMap = in.readHashMap(HashMap.class.getClassLoader());
        isPerfect = in.readByte() != 0;
        canClick = in.readByte() != 0;
    }

    public static final Creator<PersonalInfoDetailRecord> CREATOR = new Creator<PersonalInfoDetailRecord>() {
        @Override
        public PersonalInfoDetailRecord createFromParcel(Parcel in) {
            return new PersonalInfoDetailRecord(in);
        }

        @Override
        public PersonalInfoDetailRecord[] newArray(int size) {
            return new PersonalInfoDetailRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is packed into one byte, 1 for true and 0 for false. A new field must go in at
     * the same position here and in the Parcel constructor, or every later value is read into the
     * wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(id);
        // writeParcelable records contact's class so readParcelable can rebuild it, and flags are
        // passed on unchanged.
        dest.writeParcelable(contact,flags);
        dest.writeByte((byte) (isMust ? 1 : 0));
        dest.writeList(data);
        dest.writeMap(idcardMap);
        dest.writeByte((byte) (isPerfect ? 1 : 0));
        dest.writeByte((byte) (canClick ? 1 : 0));
    }
}
