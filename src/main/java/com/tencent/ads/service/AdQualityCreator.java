/*
 * Rebuilds AdQuality objects from a Parcel by reading index as an int and then startTime, endTime
 * and duration as longs; the writer must use this same order and these types, or each field reads
 * shifted values.
 */
package com.tencent.ads.service;

import android.os.Parcel;
import android.os.Parcelable;

final class AdQualityCreator implements Parcelable.Creator<AdQuality> {
    public AdQuality readAdQuality(Parcel in) {
        AdQuality item = new AdQuality();
        item.index = in.readInt();
        item.startTime = in.readLong();
        item.endTime = in.readLong();
        item.duration = in.readLong();
        return item;
    }

    public AdQuality[] newAdQualityArray(int size) {
        return new AdQuality[size];
    }

    @Override
    public AdQuality createFromParcel(Parcel source) {
        return readAdQuality(source);
    }

    @Override
    public AdQuality[] newArray(int size) {
        return newAdQualityArray(size);
    }
}
