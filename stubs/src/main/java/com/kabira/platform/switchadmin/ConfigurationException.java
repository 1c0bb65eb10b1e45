// Part of the node runtime's stand-in: a refused operation of the configuration store.
package com.kabira.platform.switchadmin;

public class ConfigurationException extends Exception
{
    public ConfigurationException(String message)
    {
        super(message);
    }
}
