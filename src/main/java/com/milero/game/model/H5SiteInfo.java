/*
 * Parcelable holder for a mini-game URL, a site URL and two integer timings, passed between
 * components as one object. Values are written and read in a fixed order, so the parcel
 * constructor and writeToParcel must change together. A default-constructed instance holds null
 * strings and zero timings.
 */
package com.milero.game.model;

import android.os.Parcel;
import android.os.Parcelable;

public class H5SiteInfo implements Parcelable{
    String miniGameUrl;
    String siteUrl;
    int delayTime;
    int showCloseBtnTime;

    /**
     * Android looks up this public static CREATOR by name when unparceling, and newArray lets
     * typed arrays of this class be read as well.
     */
    public static final Creator<H5SiteInfo> CREATOR = new Creator<H5SiteInfo>() {
        @Override
        public H5SiteInfo createFromParcel(Parcel in) {
            return new H5SiteInfo(in);
        }

        @Override
        public H5SiteInfo[] newArray(int size) {
            return new H5SiteInfo[size];
        }
    };

    public H5SiteInfo() {

    }

    protected H5SiteInfo(Parcel in) {
        // Read order must match writeToParcel exactly: miniGameUrl, siteUrl, delayTime,
        // showCloseBtnTime; reordering either side swaps values.
        miniGameUrl=in.readString();
        siteUrl=in.readString();
        delayTime=in.readInt();
        showCloseBtnTime=in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings go before the ints, and a null string is written and read back as null.
        dest.writeString(miniGameUrl);
        dest.writeString(siteUrl);
        dest.writeInt(delayTime);
        dest.writeInt(showCloseBtnTime);
    }

    public String getMiniGameUrl() {
        return miniGameUrl;
    }

    public void setMiniGameUrl(String miniGameUrl) {
        this.miniGameUrl = miniGameUrl;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getShowCloseBtnTime() {
        return showCloseBtnTime;
    }

    public void setShowCloseBtnTime(int showCloseBtnTime) {
        this.showCloseBtnTime = showCloseBtnTime;
    }
}
