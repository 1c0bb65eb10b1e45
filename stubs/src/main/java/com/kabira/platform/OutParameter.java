// Part of the node runtime's stand-in: a value that a called method hands back to its caller.
package com.kabira.platform;

public class OutParameter<T>
{
    private T value;

    public T getValue()
    {
        return value;
    }

    public void setValue(T value)
    {
        this.value = value;
    }
}
