/*
 * Class annotation kept at runtime that holds a layout id; InjectUtil.getClassAnnotationValue
 * reads it by reflection.
 */
package com.tencent.base.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    int value();
}
