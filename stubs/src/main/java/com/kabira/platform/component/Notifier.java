// Part of the node runtime's stand-in: a component's notifier, whose hooks the node calls.
package com.kabira.platform.component;

public abstract class Notifier
{
    /** Called when the component starts, before its configuration is initialized */
    protected void preConfigurationInitialize() throws ComponentException
    {
    }

    /** Called when the component stops, after its configuration is terminated */
    protected void postConfigurationTerminate()
    {
    }
}
