package com.tencent.gamehelper.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required so that ViewInjector can read it by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    /**
     * View's Id
     */
    int value() default 0;

    /**
     * The view's id when given by name, as id = R.id.x; used when value is not set.
     */
    int id() default 0;
}
