// Part of the node runtime's stand-in: names a management target that admin clients address.
package com.kabira.platform.management;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.TYPE)
public @interface ManagementTarget
{
    String name();

    String description();

    ManagedEntity[] managedEntities() default {};
}
