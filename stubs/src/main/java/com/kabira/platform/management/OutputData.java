// Part of the node runtime's stand-in: a client-side file that a command writes.
package com.kabira.platform.management;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OutputData extends ClientFile<OutputStream>
{
    OutputData(String path)
    {
        super(path);
    }

    @Override
    OutputStream open() throws IOException
    {
        return new FileOutputStream(path);
    }

    public OutputStream outputStream() throws IOException
    {
        return stream();
    }
}
