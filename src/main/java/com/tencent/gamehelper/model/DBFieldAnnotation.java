/*
 * Marks a field for DBItem's reflection: primaryKey 1 makes it the autoincrement key, and defValue
 * gives its column default.
 */
package com.tencent.gamehelper.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because initAutoDBInfo reads this annotation by reflection.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface DBFieldAnnotation {
	public int primaryKey() default 0;
	public String defValue();
}
