package com.tencent.gamehelper.ui.moment.model;

import com.tencent.gamehelper.view.photoview.ImgUri;

/**
 * Extends ImgUri with an isAddView flag and a position index, both set by callers; each
 * constructor passes its URLs straight to ImgUri.
 */
public class MomentImage extends ImgUri {

    public boolean isAddView;

    public int position;

    public MomentImage(String originUrl, String thumbUrl) {
        super(originUrl, thumbUrl);
    }

    public MomentImage(String originUrl, String thumbUrl, String rawUrl, int rawSize) {
        super(originUrl, thumbUrl, rawUrl, rawSize);
    }
}
