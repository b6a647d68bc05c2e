/*
 * Models one search chip as a fixed type and key plus an optional match value, and lets it travel
 * between components through a Parcel. Two chips count as the same when type and key agree,
 * whatever value they carry, so duplicates are judged by what the user sees.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A search key chip: a typed word (type 0) or a suggestion (1 a date, 2 a place, 3 photos,
 * 4 videos, 5 screenshots) with its text.
 */
public class SearchKeyEntity implements Parcelable {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_DATE = 1;
    public static final int TYPE_ADDRESS = 2;
    public static final int TYPE_PHOTOS = 3;
    public static final int TYPE_VIDEOS = 4;
    public static final int TYPE_SCREENSHOTS = 5;

    private final int type;
    private final String key;
    private String value;

    public SearchKeyEntity(int type, String key) {
        this.type = type;
        // A null key becomes empty text, so getKey, toString and hashCode work on any chip built
        // here.
        this.key = key == null ? "" : key;
    }

    public int getType() {
        return type;
    }

    /** The text searched for. */
    public String getKey() {
        return key;
    }

    public String getKeyword() {
        return key;
    }

    /** The text matched against the data; the shown key unless set apart. */
    public String getText() {
        // value stays null until setValue is called, so until then the key itself is matched.
        return value != null ? value : key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchKeyEntity)) {
            return false;
        }
        SearchKeyEntity other = (SearchKeyEntity) o;
        // value takes no part in equality, so a chip with a set-apart match text equals one with
        // the same type and key.
        return type == other.type && TextUtils.equals(key, other.key);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; for type 2 and key "a" it gives 31 * 2 + 97 = 159.
        return 31 * type + key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }

    protected SearchKeyEntity(Parcel in) {
        // Reads in the exact order writeToParcel writes (type, key, value); changing the order on
        // one side only would mix up the fields.
        type = in.readInt();
        key = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchKeyEntity> CREATOR = new Creator<SearchKeyEntity>() {
        @Override
        public SearchKeyEntity createFromParcel(Parcel in) {
            return new SearchKeyEntity(in);
        }

        @Override
        public SearchKeyEntity[] newArray(int size) {
            return new SearchKeyEntity[size];
        }
    };
}
