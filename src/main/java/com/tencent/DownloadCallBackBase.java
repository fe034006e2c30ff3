package com.tencent;

import com.tencent.imcore.IValueCallback;
import com.tencent.imcore.StrVec;

import java.util.ArrayList;
import java.util.List;

/**
 * First stage of a download: the core answers the urls of an element's file, which the subclass
 * then downloads for the caller's callback.
 */
abstract class DownloadCallBackBase<T> extends IValueCallback<StrVec> {
    protected T callback;

    DownloadCallBackBase(T callback) {
        this.callback = callback;
    }

    public abstract void onError(int code, String desc);

    public void onUrls(List<String> urls) {
        onSuccess(urls);
    }

    public void onSuccess(List<String> urls) {
    }

    @Override
    public void done(StrVec vec) {
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < vec.size(); i++) {
            urls.add(vec.get(i));
        }
        onUrls(urls);
    }

    @Override
    public void fail(int code, String desc) {
        onError(code, desc);
    }
}
