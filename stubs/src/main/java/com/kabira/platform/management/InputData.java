// Part of the node runtime's stand-in: a client-side file that a command reads.
package com.kabira.platform.management;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputData extends ClientFile<InputStream>
{
    InputData(String path)
    {
        super(path);
    }

    @Override
    InputStream open() throws IOException
    {
        return new FileInputStream(path);
    }

    public InputStream inputStream() throws IOException
    {
        return stream();
    }

    /** Name of the client-side file */
    public String source()
    {
        return path;
    }
}
