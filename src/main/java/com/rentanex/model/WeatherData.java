/*
 * Holds one weather entry as six strings and implements Android's Parcelable, so it can be passed
 * in an Intent or Bundle. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR is the static hook Android uses to
 * rebuild instances from a parcel.
 */
package com.rentanex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherData implements Parcelable {
    private String city;
    private String date;
    private String type;
    private String wendu;
    private String wendus;
    private String feng;

    public WeatherData() {
    }

    /**
     * The read order must match writeToParcel exactly; a new field must be added at the same
     * position in both, or values land in the wrong fields.
     */
    protected WeatherData(Parcel in) {
        city = in.readString();
        date = in.readString();
        type = in.readString();
        wendu = in.readString();
        wendus = in.readString();
        feng = in.readString();
    }

    /**
     * Android finds this public static field by name when unparcelling; newArray returns an array
     * of nulls of the requested size.
     */
    public static final Creator<WeatherData> CREATOR = new Creator<WeatherData>() {
        @Override
        public WeatherData createFromParcel(Parcel in) {
            return new WeatherData(in);
        }

        @Override
        public WeatherData[] newArray(int size) {
            return new WeatherData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 reports that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(date);
        dest.writeString(type);
        dest.writeString(wendu);
        dest.writeString(wendus);
        dest.writeString(feng);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWendu() {
        return wendu;
    }

    public void setWendu(String wendu) {
        this.wendu = wendu;
    }

    public void setWendus(String wendus) {
        this.wendus = wendus;
    }

    public void setFeng(String feng) {
        this.feng = feng;
    }
}
