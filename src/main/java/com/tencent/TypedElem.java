/*
 * Concrete TIMElem whose getType simply returns the inherited value.
 */
package com.tencent;

final class TypedElem extends TIMElem {
	@Override
	public final TIMElemType getType() {
		return super.getType();
	}
}
