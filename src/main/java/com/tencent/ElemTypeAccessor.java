/*
 * Subclass of TIMElem whose public getType returns the inherited type unchanged.
 */
package com.tencent;

final class ElemTypeAccessor extends TIMElem {
    ElemTypeAccessor() {
    }

    @Override
    public final TIMElemType getType() {
        return super.getType();
    }
}
