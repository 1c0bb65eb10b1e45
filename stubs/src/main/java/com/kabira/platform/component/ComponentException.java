// Part of the node runtime's stand-in: a failure of a component's notifier.
package com.kabira.platform.component;

public class ComponentException extends Exception
{
    public ComponentException(String message)
    {
        super(message);
    }
}
