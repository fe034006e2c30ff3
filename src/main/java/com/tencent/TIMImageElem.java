package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * An image element: the local path of the image to send; once uploaded, the image in its sizes.
 */
public class TIMImageElem extends TIMElem {
    public TIMImageElem() {
        setType(TIMElemType.Image);
    }

    public String getPath() {
        return elem.getString("path");
    }

    public void setPath(String path) {
        elem.set("path", path);
    }

    public String getUuid() {
        return elem.getString("uuid");
    }

    /** One image per size; the stored image stands for all three until sizes are made apart. */
    public List<TIMImage> getImageList() {
        List<TIMImage> list = new ArrayList<TIMImage>();
        String url = elem.getString("url");
        if (url.length() == 0) {
            return list;
        }
        for (TIMImageType type : TIMImageType.values()) {
            list.add(new TIMImage(type, getUuid(), url, elem.getLong("size")));
        }
        return list;
    }
}
