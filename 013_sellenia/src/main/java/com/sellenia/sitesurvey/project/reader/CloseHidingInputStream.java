/*
 * Forwards reads to the wrapped stream but ignores close(), so a consumer that closes it leaves
 * the underlying stream open.
 */
package com.sellenia.sitesurvey.project.reader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class CloseHidingInputStream extends FilterInputStream {

  CloseHidingInputStream(InputStream in) {
    super(in);
  }
  
  @Override
  public void close() throws IOException {
  }
}
