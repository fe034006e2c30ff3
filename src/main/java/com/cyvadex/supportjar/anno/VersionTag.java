package com.cyvadex.supportjar.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the support version a type or member belongs to: X52Support_Global.OLD_SUPPORT_VERSION
 * (10) or CURRENT_SUPPORT_VERSION (20, the default).
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface VersionTag {
	int value() default 20;
}
