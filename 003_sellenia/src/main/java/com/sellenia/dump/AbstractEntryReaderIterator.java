/*
 * Supplies a sequence of readers, each built by reflection from the reader class's public
 * constructor that takes an InputStream. A missing constructor fails when this object is built,
 * and any failure while instantiating is rethrown as a RuntimeException that wraps the cause.
 */
package com.sellenia.dump;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Iterator over a set of dump files.
 */
public abstract class AbstractEntryReaderIterator<Entry,
  Reader extends AbstractEntryReader<Entry>>
{

  private final Constructor<Reader>  mReaderConstructor;

  /**
   * Subclasses answer whether another reader can be made and create it.
   */
  abstract boolean hasNext();
  abstract Reader next() throws IOException;

  protected AbstractEntryReaderIterator(final Class<Reader> pReaderClass) {
    try {
      mReaderConstructor = pReaderClass.getConstructor(InputStream.class);
    } catch (NoSuchMethodException ex) {
      throw new RuntimeException(ex);
    }
  }

  protected final Reader createReaderInstance(final InputStream pStream) {
    try {
      return mReaderConstructor.newInstance(pStream);
    } catch (InstantiationException ex) {
      throw new RuntimeException(ex);
    } catch (IllegalAccessException ex) {
      throw new RuntimeException(ex);
    } catch (InvocationTargetException ex) {
      throw new RuntimeException(ex);
    }
  }

}
