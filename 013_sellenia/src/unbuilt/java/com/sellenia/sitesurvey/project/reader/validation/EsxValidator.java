/*
 * Validates a project archive. It gets the project XML stream through ProjectZipReader, parses it
 * with XOM, and runs reference checks whose XPath pairs come from a properties file on the
 * classpath. XOM validity and parse errors are rethrown as ValidationException, while
 * BrokenReferenceException already is one. I/O failures pass through unchanged.
 */
package com.sellenia.sitesurvey.project.reader.validation;

import com.sellenia.xml.ValidationException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

public class EsxValidator {

  private static final String REFERENCE_PROPERTIES = "reference_checks_v1.1.properties";

  public void validate(File esxFile) throws ValidationException, IOException {
    try {
      Document document = getProjectXmlDocument(esxFile);
      Properties references = getReferenceProperties();
      ReferenceChecker referenceChecker = new ReferenceChecker(references);
      referenceChecker.check(document);
    }
    catch (ValidityException e) {
      // The XOM exception is kept as the cause of the ValidationException.
      throw new ValidationException(e);
    }
    catch (ParsingException e) {
      throw new ValidationException(e);
    }
  }

  /**
   * The reference checks are reloaded from the classpath on every validate call.
   */
  private Properties getReferenceProperties() throws IOException {
    Properties properties = new Properties();
    properties.load(getClass().getClassLoader().getResourceAsStream(REFERENCE_PROPERTIES));
    return properties;
  }

  private Document getProjectXmlDocument(File esxFile) throws IOException, FileNotFoundException, ParsingException, ValidityException {
    ProjectZipReader reader = new ProjectZipReader();
    InputStream is = new BufferedInputStream(new FileInputStream(esxFile));
    InputStream xmlIs = reader.getProjectXmlStream(is);
    Builder builder = new Builder();
    try {
      Document document = builder.build(xmlIs);
      return document;
    }
    finally {
      xmlIs.close();
    }
  }

}
