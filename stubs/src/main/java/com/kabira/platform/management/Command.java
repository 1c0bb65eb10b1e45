// Part of the node runtime's stand-in: marks a target's method as a command, called by its name.
package com.kabira.platform.management;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.METHOD)
public @interface Command
{
    String description();
}
