package com.sellenia.sitesurvey.ui.scanner;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of this package, read from its messages bundle; a missing key reads as !key!.
 */
class Messages
{
    private static final String BUNDLE_NAME = "com.sellenia.sitesurvey.ui.scanner.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    public static String getString(final String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}
