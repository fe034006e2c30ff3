/*
 * Carries share inputs across an intent to ShareActivity as a Parcelable. setContent fills every
 * field and sets mode 1, while other modes must be assigned directly to the public shareMode
 * field. writeToParcel and createFromParcel have to keep one field order: the int array, the
 * string list, title, description, link, the bundle, then the mode. If either changes without the
 * other, fields are read into the wrong slots.
 */
package com.tencent.gamehelper.ui.share;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShareProps implements Parcelable {
    public String title;
    public String description;
    public String linkUrl;
    public int[] shareTypes;
    public ArrayList<String> pictureList;
    public Bundle extras;
    public int shareMode;

    /**
     * Mode 1 makes ShareActivity call setShareData with all of these fields. The list and bundle
     * references are kept as given.
     */
    public void setContent(int[] shareTypes, String title, String description, String linkUrl, ArrayList<String> pictureList, Bundle extras) {
        this.shareMode = 1;
        this.shareTypes = shareTypes;
        this.pictureList = pictureList;
        this.title = title;
        this.description = description;
        this.linkUrl = linkUrl;
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(shareTypes);
        dest.writeStringList(pictureList);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(linkUrl);
        dest.writeBundle(extras);
        dest.writeInt(shareMode);
    }

    public static final Parcelable.Creator<ShareProps> CREATOR = new Creator<ShareProps>() {
        @Override
        public ShareProps[] newArray(int size) {
            return new ShareProps[size];
        }

        @Override
        public ShareProps createFromParcel(Parcel source) {
            // The reads follow the writeToParcel order exactly. createIntArray and
            // createStringArrayList return null for a null written value.
            ShareProps props = new ShareProps();
            props.shareTypes = source.createIntArray();
            props.pictureList = source.createStringArrayList();
            props.title = source.readString();
            props.description = source.readString();
            props.linkUrl = source.readString();
            props.extras = source.readBundle();
            props.shareMode = source.readInt();
            return props;
        }
    };
}
