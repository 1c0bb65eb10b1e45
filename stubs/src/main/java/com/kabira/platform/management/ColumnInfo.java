// Part of the node runtime's stand-in: a column of a command's result.
package com.kabira.platform.management;

import com.tibco.ep.dtm.management.ColumnType;

public class ColumnInfo
{
    final String name;
    final ColumnType type;
    final String uniqueIdentifierParameter;

    private ColumnInfo(String name, ColumnType type, String uniqueIdentifierParameter)
    {
        this.name = name;
        this.type = type;
        this.uniqueIdentifierParameter = uniqueIdentifierParameter;
    }

    public static class Builder
    {
        private String name;
        private ColumnType type;
        private String uniqueIdentifierParameter;

        public Builder reset()
        {
            name = null;
            type = ColumnType.STRING;
            uniqueIdentifierParameter = null;
            return this;
        }

        public Builder withName(String name)
        {
            this.name = name;
            return this;
        }

        public Builder withType(ColumnType type)
        {
            this.type = type;
            return this;
        }

        /** The command parameter that a value of this column identifies */
        public Builder withUniqueIdentifierParameter(String parameter)
        {
            this.uniqueIdentifierParameter = parameter;
            return this;
        }

        public ColumnInfo build()
        {
            return new ColumnInfo(name, type, uniqueIdentifierParameter);
        }
    }
}
