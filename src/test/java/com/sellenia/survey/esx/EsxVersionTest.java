/*
 * Checks how EsxVersion parses the text of a version entry and how versions compare. fromString is
 * expected to accept a trailing newline and to return null for an unknown, malformed or null
 * input. Versions are expected to order by release number rather than as strings. doesSupport
 * decides whether LATEST can open a given version.
 */
package com.sellenia.survey.esx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The version entry of an .esx decides how it is opened: JSON components from 2.0 on, project.xml (with the
 * migrations of older versions) before; an unknown version is refused.
 */
public class EsxVersionTest {

    @Test
    public void versionEntryPicksTheReader() {
        // The trailing newline is how a version entry can end inside an archive, and fromString
        // must still resolve it to LATEST.
        EsxVersion saved = EsxVersion.fromString(EsxVersion.LATEST.getVersionString() + "\n");
        assertEquals(EsxVersion.LATEST, saved);
        assertTrue(saved.isGreaterThanOrEqualTo(EsxVersion.VER_2_0));

        EsxVersion older = EsxVersion.fromString("1.13");
        assertFalse(older.isGreaterThanOrEqualTo(EsxVersion.VER_2_0));
        assertTrue(older.isGreaterThanOrEqualTo(EsxVersion.VER_1_10));
    }

    @Test
    public void versionsAreOrderedByReleaseNotByText() {
        // As text, "1.9" sorts after "1.10", so this expectation holds only when each part is
        // compared as a number (9 < 10).
        assertTrue(EsxVersion.fromString("1.9").lessThanOrEqualTo(EsxVersion.VER_1_10));
        assertFalse(EsxVersion.VER_1_10.lessThanOrEqualTo(EsxVersion.fromString("1.9")));
        assertTrue(EsxVersion.fromString("1.0").lessThanOrEqualTo(EsxVersion.VER_1_1));
        assertFalse(EsxVersion.fromString("1.2").lessThanOrEqualTo(EsxVersion.VER_1_1));
    }

    @Test
    public void unknownOrMissingVersionIsRefused() {
        assertNull(EsxVersion.fromString("3.0"));
        assertNull(EsxVersion.fromString("not a version"));
        assertNull(EsxVersion.fromString(null));
        // The constructor, unlike fromString, builds a version for "3.0", so doesSupport is
        // checked against a version that fromString refuses.
        assertFalse(EsxVersion.LATEST.doesSupport(new EsxVersion("3.0")));
        assertTrue(EsxVersion.LATEST.doesSupport(EsxVersion.fromString("1.2")));
    }
}
