/*
 * Checks message lookup from the language files, including what a missing key gives.
 */
package com.sellenia.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MessagesTest {

    @Test
    public void aKeyInTheLanguageFileGivesItsText() {
        String text = Messages.getString("Activation.DeviceName");
        // A key that is found gives its text, not the exclamation mark form used for missing keys.
        assertFalse(text.startsWith("!"));
    }

    @Test
    public void aMissingKeyShowsAsTheKeyBetweenExclamationMarks() {
        assertEquals("!No.Such.Key!", Messages.getString("No.Such.Key"));
        // When a default is given, a missing key yields the default instead.
        assertEquals("fallback", Messages.getString("No.Such.Key", "fallback"));
        assertEquals("!No.Such.Key!", Messages.getUntranslatedString("No.Such.Key"));
    }
}
