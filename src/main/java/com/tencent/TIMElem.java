package com.tencent;

import com.tencent.imcore.Elem;

import java.util.Map;

/**
 * One element of a message. Its fields live in the core's element record, which the message
 * carries; the subclasses read and fill them by kind.
 */
public class TIMElem {
    protected TIMElemType type = TIMElemType.Invalid;
    protected Elem elem = new Elem();

    public TIMElemType getType() {
        return type;
    }

    void setType(TIMElemType type) {
        this.type = type;
        elem.set("type", (long) type.ordinal());
    }

    Map<String, Object> getFields() {
        return elem.getFields();
    }

    /** The element of the right kind over a record of a message the core holds. */
    static TIMElem from(Map<String, Object> fields) {
        Object t = fields.get("type");
        int type = t == null ? 0 : ((Number) t).intValue();
        TIMElemType[] types = TIMElemType.values();
        TIMElemType elemType = type >= 0 && type < types.length ? types[type] : TIMElemType.Invalid;
        TIMElem e;
        switch (elemType) {
            case Text:
                e = new TIMTextElem();
                break;
            case Image:
                e = new TIMImageElem();
                break;
            case Sound:
                e = new TIMSoundElem();
                break;
            case File:
                e = new TIMFileElem();
                break;
            case Video:
                e = new TIMVideoElem();
                break;
            case GroupSystem:
                e = new TIMGroupSystemElem();
                break;
            default:
                e = new TypedElem();
                break;
        }
        e.elem.getFields().putAll(fields);
        e.type = elemType;
        return e;
    }
}
