/*
 * Checks that CadImportTesting.configure reports whether the XML it is given can be read.
 */
package com.sellenia.sitesurvey.ui.cad.jmx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Optional;

import org.junit.Test;

/**
 * A scripted CAD import is configured over JMX before importCad runs.
 */
public class CadImportTestingTest {

    /**
     * Only configure is exercised, so the bean is built with an empty window and null for every
     * collaborator.
     */
    private final CadImportTesting bean = new CadImportTesting(Optional.empty(), null, null, null, null, null, null, null, null);

    @Test
    public void configureReportsAnUnreadableConfig() {
        // The <scale> element is never closed, so the XML is malformed and configure returns
        // false. An empty <config/> element parses and returns true.
        assertFalse(bean.configure("<config><scale></config>"));
        assertTrue(bean.configure("<config/>"));
    }
}
