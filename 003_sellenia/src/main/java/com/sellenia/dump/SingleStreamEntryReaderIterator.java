/*
 * Wraps one already open stream as the source of exactly one reader. The first next() builds that
 * reader and clears the stream, so hasNext is then false and a second next() throws
 * NoSuchElementException.
 */
package com.sellenia.dump;

import java.io.InputStream;
import java.util.NoSuchElementException;

/**
 * Iterator over a single dump stream.
 */
public class SingleStreamEntryReaderIterator<Entry,
  Reader extends AbstractEntryReader<Entry>>
  extends AbstractEntryReaderIterator<Entry, Reader>
{

  private InputStream mStream;

  public SingleStreamEntryReaderIterator(final Class<Reader> pReaderClass,
    final InputStream pStream)
  {
    super(pReaderClass);
    mStream = pStream;
  }

  boolean hasNext() {
    return (mStream != null);
  }

  Reader next() {
    if (mStream == null) {
      throw new NoSuchElementException();
    }

    Reader ret = createReaderInstance(mStream);

    mStream = null;

    return ret;
  }

}
