// Part of the node runtime's stand-in: what a management target manages.
package com.kabira.platform.management;

public enum ManagedEntity
{
    CONFIGURATION
}
