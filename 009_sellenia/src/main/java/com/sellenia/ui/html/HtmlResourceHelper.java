/*
 * Returns the text of a locale-specific .html resource in the given class's package, loaded
 * through HtmlResourceBundleControl.
 */
package com.sellenia.ui.html;

import java.util.ResourceBundle;

public class HtmlResourceHelper {

  public static String getHtmlResource(String name, Class<? extends Object> startingClass) {
    ResourceBundle resourceBundle = ResourceBundle.getBundle(
        startingClass.getPackage().getName() + "." + name,
        new HtmlResourceBundleControl());
    return resourceBundle.getString("contents");
  }
}
