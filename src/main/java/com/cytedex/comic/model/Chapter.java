/*
 * Data for one chapter, moved between screens as a Parcel and stored inside a serialized Comic.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them; CREATOR
 * is how Android rebuilds it.
 */
package com.cytedex.comic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * One chapter of a comic at one source. Parcelable for the chapter picker's extras, Serializable
 * because it sits inside a Comic.
 */
public class Chapter implements Parcelable, Serializable {

    /** Id of the (source) comic this chapter belongs to. */
    public int comicId;
    /** Chapter number in reading order, unique within a comic. */
    public int index;
    public String title;
    /** The chapter's page at its source, sent as the Referer of its pages. */
    public String trackUrl;
    /** Page image URLs in reading order. */
    public List<String> pages;
    /** Set on the device when the chapter has been downloaded; not sent by the server. */
    public boolean isDownload;

    public Chapter() {
    }

    protected Chapter(Parcel in) {
        comicId = in.readInt();
        index = in.readInt();
        title = in.readString();
        trackUrl = in.readString();
        // Reads back the list writeStringList wrote; a null list comes back as null.
        pages = in.createStringArrayList();
        // The boolean travels as a byte, 1 for true and 0 for false.
        isDownload = in.readByte() != 0;
    }

    /**
     * The title without the comic's name, e.g. "One Piece 12" for "One Piece" gives "12".
     */
    public String getShortName(String comicName) {
        if (title == null) {
            // A null title falls back to the index, e.g. index 5 gives "5".
            return String.valueOf(index);
        }
        String shortName = title;
        // Only a leading comicName is removed, unlike Task.getShortTitle; a null or empty
        // comicName leaves the title whole.
        if (comicName != null && !comicName.isEmpty() && shortName.startsWith(comicName)) {
            shortName = shortName.substring(comicName.length()).trim();
        }
        // When the title is only the comic's name, e.g. "Bleach" for "Bleach", nothing is left and
        // the full title is returned.
        return shortName.isEmpty() ? title : shortName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(comicId);
        dest.writeInt(index);
        dest.writeString(title);
        dest.writeString(trackUrl);
        dest.writeStringList(pages);
        dest.writeByte((byte) (isDownload ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };
}
