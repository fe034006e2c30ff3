package com.tencent.ads.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How one ad of a break played: its index, start and end time and the time it was shown (ms).
 */
public class AdQuality implements Parcelable {
	public static final Parcelable.Creator<AdQuality> CREATOR = new AdQualityCreator();

	int index;
	long startTime;
	long endTime;
	long duration;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeLong(duration);
	}
}
