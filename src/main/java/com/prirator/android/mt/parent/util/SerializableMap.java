/*
 * Wraps a Map so it can be put in a Bundle as a Parcelable. writeToParcel flattens the map with
 * Parcel.writeMap, and CREATOR rebuilds it through the protected Parcel constructor. Keys and
 * values must be types that Parcel can write as values.
 */
package com.prirator.android.mt.parent.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 把一个 Map（如 位置 -> 回复文件）放进 Bundle 在界面之间传递。
 */
public class SerializableMap implements Parcelable {

    private Map<Object, Object> map;

    public SerializableMap() {
    }

    /**
     * Entries are read back into a new LinkedHashMap, so the order they had in the parcel is kept.
     * The class loader is used to resolve custom Parcelable keys or values.
     */
    protected SerializableMap(Parcel in) {
        map = new LinkedHashMap<Object, Object>();
        in.readMap(map, SerializableMap.class.getClassLoader());
    }

    public Map<Object, Object> getMap() {
        return map;
    }

    public void setMap(Map<Object, Object> map) {
        this.map = map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(map);
    }

    public static final Creator<SerializableMap> CREATOR = new Creator<SerializableMap>() {
        @Override
        public SerializableMap createFromParcel(Parcel in) {
            return new SerializableMap(in);
        }

        @Override
        public SerializableMap[] newArray(int size) {
            return new SerializableMap[size];
        }
    };
}
