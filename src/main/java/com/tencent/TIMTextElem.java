package com.tencent;

/**
 * A text element.
 */
public class TIMTextElem extends TIMElem {
    public TIMTextElem() {
        setType(TIMElemType.Text);
    }

    public String getText() {
        return elem.getString("text");
    }

    public void setText(String text) {
        elem.set("text", text);
    }
}
