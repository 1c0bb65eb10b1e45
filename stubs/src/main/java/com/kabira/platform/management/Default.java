// Part of the node runtime's stand-in: the default value of an optional parameter.
package com.kabira.platform.management;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target({})
public @interface Default
{
    String value() default "";
}
