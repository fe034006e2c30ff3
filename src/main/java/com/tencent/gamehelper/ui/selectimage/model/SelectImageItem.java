/*
 * Holds one selectable image with its display name, id and URIs, and gives it equality and hashing
 * by imageId alone, so two items with the same id match.
 */
package com.tencent.gamehelper.ui.selectimage.model;

import android.text.TextUtils;

import com.tencent.gamehelper.view.photoview.ImgUri;

import java.util.List;

public class SelectImageItem {
    public String displayName;
    public String imageId;
    public ImgUri uri;
    public List<ImgUri> imageUris;

    @Override
    public boolean equals(Object obj) {
        try {
            return (obj == null) ? false : TextUtils.equals(((SelectImageItem) obj).imageId, this.imageId);
        } catch (ClassCastException e) {//防止出现转型异常
            e.printStackTrace();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // A null imageId hashes to 0, consistent with equals treating two items with null ids as
        // equal.
        if (imageId != null) {
            return imageId.hashCode();
        } else {
            return 0;
        }
    }
}
