package com.sellenia.dump;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Iterator over a set of dump files.
 */
public class EntryIterator<Entry,
  Reader extends AbstractEntryReader<Entry>>
{

  /**
   * Buffers at most one entry ahead; a null from a reader's readNextEntry means that reader is
   * exhausted.
   */
  private final AbstractEntryReaderIterator<Entry, Reader>  mReaderIterator;
  private AbstractEntryReader<Entry>  mCurrentReader;
  private Entry  mNextEntry;
  private DumpHeader  mHeader;

  public EntryIterator(final AbstractEntryReaderIterator<Entry,
    Reader> pReaderIterator) throws IOException
  {
    mReaderIterator = pReaderIterator;
    if (mReaderIterator.hasNext()) {
      mCurrentReader = mReaderIterator.next();
      // Only the first reader's header is kept; later headers are read just to move past them.
      mHeader = mCurrentReader.readHeader();
    } else {
      // There are no readers available
      mCurrentReader = null;
    }
    mNextEntry = null;
  }

  /**
   * Files with no entries are skipped; each exhausted reader is closed before the next one is
   * opened.
   */
  private final void readNextEntry() throws IOException {
    if (mNextEntry != null) {
      // Entry was already buffered, no more work to do
      return;
    }
    if (mCurrentReader == null) {
      // There are no more readers to get entries from
      return;
    }

    mNextEntry = mCurrentReader.readNextEntry();
    if (mNextEntry != null) {
      // Got entry from current reader, no more work to do
      return;
    }

    // Try to get next valid entry from any of the available readers
    while (mReaderIterator.hasNext()) {
      mCurrentReader.close();
      mCurrentReader = mReaderIterator.next();
      mCurrentReader.readHeader();

      mNextEntry = mCurrentReader.readNextEntry();
      if (mNextEntry != null) {
        // Got entry from current reader, no more work to do
        return;
      }
    }

    // There are no more entries available, clean up
    mCurrentReader.close();
    // Null marks the end, so later calls return without touching any reader.
    mCurrentReader = null;
  }

  public boolean hasNext() throws IOException {
    readNextEntry();
    return (mNextEntry != null);
  }

  public Entry next() throws IOException {
    readNextEntry();

    if (mNextEntry == null) {
      throw new NoSuchElementException();
    }

    Entry ret = mNextEntry;
    mNextEntry = null;

    return ret;
  }

  /**
   * There may not be any files, so we may not have a header.
   */
  public DumpHeader getHeader() {
    return mHeader;
  }

  /**
   * Pushes an entry back so that the next call to next() returns it,
   * allowing a peek without changing the position.
   */
  public void putBack(final Entry pEntry) {
    // The buffer must be empty, so putBack works directly after next(). After hasNext() has
    // buffered an entry, it throws.
    if (mNextEntry != null) {
      throw new RuntimeException("Can only call putBack after next");
    }
    mNextEntry = pEntry;
  }

}
