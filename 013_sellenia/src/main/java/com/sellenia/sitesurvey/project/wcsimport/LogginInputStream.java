/*
 * Wraps a stream and, while the logger has debug enabled, copies the bytes of each read into an
 * in-memory buffer; on close it logs the title and then the buffered bytes as text. At other
 * levels nothing is buffered or logged. The buffer is never cleared, so the whole content read
 * stays in memory for the life of the object.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class LogginInputStream extends FilterInputStream
{
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private final Logger logger;

    private final String title;

    public LogginInputStream(InputStream in, Logger logger, String title)
    {
        super(in);
        this.logger = logger;
        this.title = title;
    }

    public int read() throws IOException
    {
        int ret = super.read();
        // The level is checked on every read, so only bytes read while debug was enabled end up in
        // the log.
        if (logger.isDebugEnabled())
            buffer.write(ret);
        return ret;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        int ret = super.read(b, off, len);
        if (logger.isDebugEnabled())
            buffer.write(b, off, len);
        return ret;
    }

    public int read(byte[] b) throws IOException
    {
        int ret = super.read(b);
        if (logger.isDebugEnabled())
            buffer.write(b);
        return ret;
    }

    @Override
    public void close() throws IOException
    {
        // The wrapped stream is closed first; if that throws, nothing is logged.
        super.close();
        if (logger.isDebugEnabled())
        {
            logger.debug(title);
            // new String without a charset decodes with the platform default.
            logger.debug(new String(buffer.toByteArray()));
        }
    }

}
