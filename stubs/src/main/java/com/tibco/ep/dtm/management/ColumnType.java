// Part of the node runtime's stand-in: the type of a column of a command's result.
package com.tibco.ep.dtm.management;

public enum ColumnType
{
    STRING;

    /**
     * Column type from its encoded value
     *
     * @param value Encoded value, the ordinal
     */
    public static ColumnType fromInt(int value)
    {
        if (value < 0 || value >= values().length)
        {
            throw new IllegalArgumentException("Unknown column type " + value);
        }
        return values()[value];
    }
}
