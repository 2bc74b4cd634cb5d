/*
 * Parcelable holder for a game URL and a play-time integer, so the pair can travel in an Intent or
 * Bundle. The parcel constructor reads the fields in the order writeToParcel writes them: the
 * string first, then the int.
 */
package com.milero.game.model;

import android.os.Parcel;
import android.os.Parcelable;

public class H5GameInfo implements Parcelable {
    String gameUrl;
    int playTime;

    public H5GameInfo() {

    }

    protected H5GameInfo(Parcel in) {
        gameUrl=in.readString();
        playTime=in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameUrl);
        dest.writeInt(playTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR by name to rebuild instances from a parcel.
     */
    public static final Creator<H5GameInfo> CREATOR = new Creator<H5GameInfo>() {
        @Override
        public H5GameInfo createFromParcel(Parcel in) {
            return new H5GameInfo(in);
        }

        @Override
        public H5GameInfo[] newArray(int size) {
            return new H5GameInfo[size];
        }
    };

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
}
