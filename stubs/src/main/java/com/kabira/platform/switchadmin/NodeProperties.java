// Part of the node runtime's stand-in: the node's properties, such as NodeState.
package com.kabira.platform.switchadmin;

import com.kabira.platform.OutParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NodeProperties
{
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    /**
     * Get a node property
     *
     * @param name Property name
     * @param value Set to the property's value, or null when it has none
     */
    public static void getValue(String name, OutParameter<String> value)
    {
        value.setValue(VALUES.get(name));
    }

    /**
     * Set a node property
     *
     * @param name Property name
     * @param value Property value
     */
    public static void setValue(String name, String value)
    {
        VALUES.put(name, value);
    }
}
