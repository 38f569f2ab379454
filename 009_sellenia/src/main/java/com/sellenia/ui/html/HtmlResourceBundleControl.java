/*
 * Lets ResourceBundle.getBundle load an entire .html file as a bundle. getFormats limits lookups
 * to the html format, and newBundle resolves the locale-specific resource name and opens it.
 * HtmlResourceBundle then reads the full text as UTF-8 and returns it for any key.
 */
package com.sellenia.ui.html;

import com.sellenia.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class HtmlResourceBundleControl extends ResourceBundle.Control {

  @Override
  public List<String> getFormats(String baseName) {
    return Arrays.asList("html");
  }

  @Override
  public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
      throws IllegalAccessException, InstantiationException, IOException {

    if (!format.equals("html")) {
      throw new IllegalArgumentException("unknown format " + format);
    }

    // For example, base name a.b.help with locale fr gives bundle a.b.help_fr and resource
    // a/b/help_fr.html.
    String bundleName = toBundleName(baseName, locale);
    String resourceName = toResourceName(bundleName, format);

    InputStream stream = null;
    // On reload the URL connection is opened with caching turned off, so a changed file is read
    // again rather than served from a cached copy.
    if (reload) {
      URL url = loader.getResource(resourceName);
      if (url != null) {
        URLConnection connection = url.openConnection();
        if (connection != null) {
          connection.setUseCaches(false);
          stream = connection.getInputStream();
        }
      }
    } else {
      stream = loader.getResourceAsStream(resourceName);
    }

    if (stream == null) {
      throw new IllegalArgumentException("could not open resource " + resourceName);
    }

    // The bundle constructor reads the stream to its end, so the stream can be closed as soon as
    // the bundle exists; the finally block also closes it when reading throws.
    BufferedInputStream is = new BufferedInputStream(stream);
    try {
      return new HtmlResourceBundle(this, is);
    } finally {
      is.close();
    }
  }

  public static class HtmlResourceBundle extends ResourceBundle {

    private String contents;

    public HtmlResourceBundle(HtmlResourceBundleControl htmlResourceBundleControl, BufferedInputStream is)
        throws IOException {
      contents = IOUtils.readString(is, Charset.forName("UTF-8"));
    }

    @Override
    public Enumeration<String> getKeys() {
      // Only the single key html is listed.
      return Collections.enumeration(Collections.singletonList("html"));
    }

    @Override
    protected Object handleGetObject(String key) {
      // Returns the whole text whatever key is asked for, so a lookup under any name, such as
      // contents, succeeds.
      return contents;
    }
  }
}
