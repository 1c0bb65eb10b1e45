// Part of the node runtime's stand-in: a client-side file that a command uses, opened when the
// command asks for its stream and closed by the dispatch after the command.
package com.kabira.platform.management;

import java.io.Closeable;
import java.io.IOException;

abstract class ClientFile<S extends Closeable> implements Closeable
{
    final String path;
    private S stream;

    ClientFile(String path)
    {
        this.path = path;
    }

    abstract S open() throws IOException;

    S stream() throws IOException
    {
        if (stream == null)
        {
            stream = open();
        }
        return stream;
    }

    @Override
    public void close() throws IOException
    {
        if (stream != null)
        {
            stream.close();
        }
    }
}
