package com.sellenia.sitesurvey.preferences;

import com.sellenia.commons.io.EmptyInputStream;
import com.sellenia.commons.io.EmptyOutputStream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Null-object entry: both methods always return the same shared empty stream instances.
 */
public class NullPreferencesEntry implements PreferencesEntry {

  public static final PreferencesEntry INSTANCE = new NullPreferencesEntry();

  @Override
  public OutputStream openOutputStream() {
    return EmptyOutputStream.INSTANCE;
  }

  @Override
  public InputStream openInputStream() {
    return EmptyInputStream.INSTANCE;
  }

}
