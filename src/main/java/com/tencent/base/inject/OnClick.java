/*
 * Method annotation kept at runtime that names the id of the view whose clicks InjectUtil routes
 * to the method.
 */
package com.tencent.base.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int value();
}
