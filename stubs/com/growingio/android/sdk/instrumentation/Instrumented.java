/* Stand-in for GrowingIO's @Instrumented marker, put on classes and methods that report to the
   analytics agent. Nothing reads it at run time, so it is kept in class files only. */
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Instrumented {
}
