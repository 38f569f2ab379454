package com.sellenia.concurrency;

import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.text.MessageFormat;

/**
 * A {@link FilterInputStream}, which call {@link TaskService} when reading a bytes from this stream.
 *
 * <p>Example:
 * <code>
 * {@code ProgressReportingInputStream inputStream = new ProgressReportingInputStream(new BufferedInputStream(new ByteArrayInputStream(data)), taskService);}
 * </code>
 */
public class ProgressReportingInputStream extends FilterInputStream {

    /** the number of bytes that have been read. */
    private int nread = 0;

    /** the number of bytes that must be read total. */
    private int size = 0;

    /** boolean for canceling reading */
    private boolean cancelled;

    /** Task Service to report read progress. */
    private final TaskService taskService;

  /**
   * Creates a <code>ProgressReportingInputStream</code>
   * by assigning the  argument <code>in</code>
   * to the field <code>this.in</code> as if by:
   * <blockquote><pre>
   * super(in);
   * this.taskService = taskService;
   * </pre></blockquote>
   * The total size is taken from {@code in.available()}, or 0 if that fails.
   *
   * @param   in   The underlying input stream.
   * @param   taskService  The task for updating the reading progress.
   */
  public ProgressReportingInputStream(final InputStream in, final TaskService taskService) {

      super(in);
      this.taskService = taskService;

      try {

          // available() is only an estimate. When it returns 0 or throws, size is 0 and the
          // progress range becomes 0..-1.
          size = in.available();

      } catch (IOException ex) {

          size = 0;
      }
  }

  /**
   * Cancel stops reading of the stream and throws an {@code InterruptedIOException} exception.
   */
  public void cancel() {

      // This takes effect on the next read call; skip never checks it.
      cancelled = true;
  }

  /**
   * {@inheritDoc}
   *
   * Reads a single byte and reports the progress.
   *
   */
  @Override
public int read() throws IOException {

    int c = in.read();

    // End of stream (-1) is not counted as a byte read.
    if (c >= 0) {

        nread++;
        reportProgress();
    }

    // Checked after the read, so bytes just read count in bytesTransferred but are not returned to
    // the caller.
    if (cancelled) {

        InterruptedIOException exc = new InterruptedIOException("progress");
        exc.bytesTransferred = nread;
        throw exc;
    }

    return c;
  }

  private void reportProgress() {

      // Report the progress of the bytes read so far, in megabytes.

      Task task = taskService.current();
      if (task != null) {
    	  // Text is in megabytes: nread 3145728 shows as 3.0.
    	  task.update(0, size - 1, nread, MessageFormat.format(Messages.getString("ProgressReportingInputStream.FileOpenProgressText"), Double.valueOf((double) nread / (1024 * 1024))));
      }
  }

  /**
   * {@inheritDoc}
   */
  @Override
public int read(final byte[] b) throws IOException {

    int cnt = in.read(b);
    if (cnt > 0) {

        nread += cnt;
        reportProgress();
    }

    if (cancelled) {

        InterruptedIOException exc = new InterruptedIOException("progress");
        exc.bytesTransferred = nread;
        throw exc;
    }

    return cnt;
  }

  /**
   * {@inheritDoc}
   */
  @Override
public int read(final byte[] b, final int off, final int len) throws IOException {

    // This local size hides the total size field.
    int size = in.read(b, off, len);

    if (size > 0) {

        nread += size;
        reportProgress();
    }

    if (cancelled) {

        InterruptedIOException exc = new InterruptedIOException("progress");
        exc.bytesTransferred = nread;
        throw exc;
    }

    return size;
  }

  /**
   * Skips bytes and reports the progress.
   * @param   length   The number of bytes to be skipped.
   * @return  The actual number of bytes skipped.
   */
  @Override
public long skip(final long length) throws IOException {

    long size = in.skip(length);

    if (size > 0) {

        // Skipped bytes count as read, so progress advances past them.
        nread += size;
        reportProgress();
    }

    return size;
  }

  @Override
  public void close() throws IOException {

      in.close();
      System.err.println("Closed");
  }

  /**
   * Repositions this stream to the position at the time the
   * <code>mark</code> method was last called on this input stream.
   * @exception  IOException  if the stream has not been marked or if the
   *               mark has been invalidated.
   * @see        java.io.FilterInputStream#in
   * @see        java.io.FilterInputStream#mark(int)
   */
  @Override
  public synchronized void reset() throws IOException {

    in.reset();
    // Position is rebuilt from what remains: size 1000 with 700 still available gives nread 300.
    nread = size - in.available();
    reportProgress();
  }
}
