/*
 * Builds an XmlSchemaValidator from a RELAX NG compact schema given as text. It checks that the
 * validator reports each error with its line and can then validate another document without error.
 */
package com.sellenia.sitesurvey.project.reader.validation;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sellenia.xml.ValidationException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XmlSchemaValidatorTest {

    /**
     * A project element with an integer version attribute and any number of map elements holding
     * text.
     */
    private static final String SCHEMA = "element project { attribute version { xsd:integer }, element map { text }* }";

    @Test
    public void invalidDocumentIsReportedWithLineAndTheNextValidOneIsClean() throws Exception {
        XmlSchemaValidator validator = new XmlSchemaValidator(stream(SCHEMA));
        try {
            validator.validateDoc(stream("<project version=\"x\">\n<wall/>\n</project>"));
            fail("invalid document accepted");
        } catch (ValidationException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("error:\n"));
            assertTrue(e.getMessage(), e.getMessage().contains("line: 1"));
            assertTrue(e.getMessage(), e.getMessage().contains("line: 2"));
        }

        // The same validator must not carry the earlier errors into this valid document; if it
        // did, this call would throw and fail the test.
        validator.validateDoc(stream("<project version=\"3\"><map>ground floor</map></project>"));
    }

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
