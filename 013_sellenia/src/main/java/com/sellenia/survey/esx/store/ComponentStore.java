package com.sellenia.survey.esx.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Handles components that are completely independent of the Sellenia file version.
 */
public interface ComponentStore {

  /* Special component: version */
  InputStream openVersionInputStream() throws RecordNotFoundException, IOException;
  OutputStream openVersionOutputStream() throws IOException;

  /* Methods for accessing LRU memory caches */
  Optional<byte[]> getLruMemoryCachedData(String identifier);
  void putLruMemoryCachedData(String identifier, byte[] data);

  /* Methods for accessing various project components */
  InputStream openRootComponentDataInputStream(String name) throws RecordNotFoundException, IOException;
  OutputStream openRootComponentDataOutputStream(String name) throws IOException;
  long getRootComponentSize(String name) throws RecordNotFoundException;
  /**
   * Returns the names of the root components the pattern matches.
   */
  Collection<String> findRootComponentsMatchingPattern(Pattern pattern);
  boolean rootComponentExists(String name);

  /**
   * The store may not be used after the close method has been called.
   */
  void close();

}
