/*
 * Contract for a preference entry read and written as byte streams.
 */
package com.sellenia.sitesurvey.preferences;

import java.io.InputStream;
import java.io.OutputStream;

public interface PreferencesEntry {

  OutputStream openOutputStream();

  InputStream openInputStream();

}
