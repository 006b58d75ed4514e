/*
 * Carries a message's title, content, time and link, plus the inherited uuid, and can travel
 * through an Android Parcel. writeToParcel writes five strings in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.valrodor.uzenith.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrodor.uzenith.annotation.Keep;

@Keep
public class Msg extends BaseData implements Parcelable {
    public String title;
    public String content;
    public String time;
    public String link;

    public Msg() {
        super();
    }

    public Msg(Parcel in) {
        this.uuid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.time = in.readString();
        this.link = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly: uuid, title, content, time, link.
        // Reordering only one side shifts every later value into the wrong field.
        dest.writeString(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.time);
        dest.writeString(this.link);
    }

    /**
     * Parcelable needs this creator to rebuild single messages and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<Msg> CREATOR = new Parcelable.Creator<Msg>() {

        @Override
        public Msg[] newArray(int size) {
            return new Msg[size];
        }

        @Override
        public Msg createFromParcel(Parcel source) {
            return new Msg(source);
        }
    };
}
