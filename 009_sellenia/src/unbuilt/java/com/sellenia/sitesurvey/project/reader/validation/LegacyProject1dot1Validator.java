/*
 * Validates a legacy 1.1 project zip by extracting its project.xml and parsing it with a XOM
 * builder that does not fetch external entities or DTDs. It then runs XmlReferenceChecker with
 * query pairs loaded from a properties file on the classpath. Parse errors are wrapped in
 * ValidationException, while reference failures surface as BrokenReferenceException.
 */
package com.sellenia.sitesurvey.project.reader.validation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;

public class LegacyProject1dot1Validator {

    /**
     * Looked up through the class loader, so the name is resolved from the classpath root.
     */
    private static final String REFERENCE_PROPERTIES = "reference_checks_v1.1.properties";

    public void validate(File file) throws ValidationException, IOException {
        try {
            Document doc = getProjectXmlDocument(file);
            Properties props = getReferenceProperties();

            XmlReferenceChecker checker = new XmlReferenceChecker(props);
            checker.check(doc);
        }
        catch (ParsingException pe) {
            throw new ValidationException(pe);
        }
    }

    private Properties getReferenceProperties() throws IOException {
        Properties props = new Properties();
        props.load(getClass().getClassLoader().getResourceAsStream(REFERENCE_PROPERTIES));
        return props;
    }

    private Document getProjectXmlDocument(File file) throws IOException, ParsingException {
        ProjectZipReader zipReader = new ProjectZipReader();
        // The returned stream reads only the project.xml entry. Closing it in the finally block
        // also closes the file stream beneath it.
        InputStream projectStream = zipReader
                .getProjectXmlStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            return createBuilder().build(projectStream);
        }
        finally {
            projectStream.close();
        }
    }

    private static Builder createBuilder() throws IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            // External general and parameter entities and external DTD loading are switched off.
            // Any remaining entity lookup resolves to empty input, so the parser reads nothing
            // beyond the zip entry.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            return new Builder(reader);
        }
        catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }
}
