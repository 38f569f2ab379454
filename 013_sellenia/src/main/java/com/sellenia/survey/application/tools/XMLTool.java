/*
 * Turns XML catalogue files into Java properties files mapping each entry's id to its name.
 * propertiesFrom runs an XPath query over a parsed XOM document. It reads a key and a value
 * relative to each matched element, using valueFromQuery for both. externalizeNames parses a file,
 * collects these pairs and stores them next to the input under a ".properties" extension. main
 * applies this to four files in the directory given as the first argument.
 */
package com.sellenia.survey.application.tools;

import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Nodes;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

public class XMLTool {
    private final Document document;

    public XMLTool(Document document) {
        this.document = document;
    }

    public Properties propertiesFrom(String elementsQuery, String keyQuery, String valueQuery) {
        Properties properties = new Properties();
        Nodes elements = this.document.query(elementsQuery);
        int length = elements.size();
        for (int i =0; i < length; i++) {
            Element element = (Element) elements.get(i);
            String key = valueFromQuery(element, keyQuery);
            String value = valueFromQuery(element, valueQuery);
            if (key != null && value != null)
                properties.setProperty(key, value);
        }
        return properties;
    }

    /**
     * Returns the string value of the first match only, or null when the query matches nothing.
     */
    private String valueFromQuery(Element element, String query) {
        Nodes valueElements = element.query(query);
        if (valueElements.size() == 0)
            return null;
        return valueElements.get(0).getValue();
    }

    /**
     * The output goes to the input path with its extension replaced by "properties", overwriting
     * any existing file.
     */
    private static void externalizeNames(File inputFile, String elementsQuery, String keyQuery, String valueQuery)
            throws IOException, ParsingException, ValidityException, FileNotFoundException {
        Builder builder = new Builder();
        InputStream stream = IOUtils.createDefaultInputStream(inputFile);
        Document document;
        try {
            document = builder.build(stream);
        } finally {
            stream.close();
        }
        XMLTool externalizeNames = new XMLTool(document);
        Properties properties = externalizeNames.propertiesFrom(elementsQuery, keyQuery, valueQuery);
        File outputFile = FileUtils.replaceExtension(inputFile, "properties");
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
        try {
            properties.store(outputStream, "");
        } finally {
            outputStream.close();
        }
    }

    /**
     * argv[0] must be the directory holding the four XML files. wallTypes.xml takes its value from
     * a child "name" element rather than an attribute.
     */
    public static void main(String[] argv) throws ValidityException, ParsingException, IOException {
        File baseDir = new File(argv[0]);
        externalizeNames(new File(baseDir, "antennaTypes.xml"), "/antennaTypes/antennaType", "@id", "@name");
        externalizeNames(new File(baseDir, "floorTypes.xml"), "/floorTypes/floorType", "@id", "@name");
        externalizeNames(new File(baseDir, "requirements.xml"), "/requirements/requirement", "@id", "@name");
        externalizeNames(new File(baseDir, "wallTypes.xml"), "/wall-types/type", "@id", "name");
    }
}
