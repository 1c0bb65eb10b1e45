// Part of the node runtime's stand-in: names a command's parameter, filled from the value of that name.
package com.kabira.platform.management;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.PARAMETER)
public @interface Parameter
{
    String name();

    String description();

    boolean required();

    /** Value of an absent optional parameter; an empty one means null */
    Default defaultValue() default @Default;
}
