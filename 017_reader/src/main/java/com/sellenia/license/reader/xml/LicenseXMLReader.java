/*
 * Parses a license XML stream into a LicenseEntry. The root's Key attribute becomes the entry key
 * and its Product attribute a property. A checksum child becomes the check value. Limitations and
 * Features children are flattened into their own property sets and also merged into the general
 * properties, and any other child is stored by its name with its text.
 */
package com.sellenia.license.reader.xml;

import com.sellenia.license.reader.LicenseException;
import com.sellenia.license.reader.data.LicenseEntry;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads a license from its XML representation.
 *
 */
public class LicenseXMLReader {

    public LicenseEntry read(InputStream licenseXml) throws LicenseException {
        LicenseEntry retVal = new LicenseEntry();
    
        Properties licProps = new Properties();
        Properties limitations = new Properties();
        Properties features = new Properties();
            
        Element root = getDocumentRoot(licenseXml);
        retVal.setKey(root.getAttributeValue("Key"));
        licProps.put("Product", root.getAttributeValue("Product"));
        List<?> children = root.getChildren();
        
        for (Iterator<?> i = children.iterator(); i.hasNext();) {
            Element child = (Element) i.next();
            // Names match case-insensitively. The checksum stays out of the properties, which
            // matters because CheckValueValidator hashes exactly the property keys and values.
            if (child.getName().equalsIgnoreCase("checksum")) {
                retVal.setCheckValue(child.getText());
            } else if (child.getName().equalsIgnoreCase("Limitations")) {
                limitations.putAll(getChildren(child));
                // Nested entries share one namespace with top-level children, so a later child
                // with the same name overwrites the earlier value.
                licProps.putAll(getChildren(child));
            } else if (child.getName().equalsIgnoreCase("Features")) {
                features.putAll(getChildren(child));
                licProps.putAll(getChildren(child));
            } else {
                licProps.put(child.getName(), child.getText());
            }

        }
        
        retVal.setLimitations(limitations);
        retVal.setFeatures(features);
        retVal.setProperties(licProps);
    
        return retVal;
    }

    /**
     * Reads only one level: each child's name maps to its text, a repeated name keeps the last
     * text, and deeper nesting is ignored.
     */
    private Map<String,String> getChildren(Element element) {
        Map<String, String> retVal = new HashMap<String, String>();
        
        List<?> children = element.getChildren();
        for (Iterator<?> i = children.iterator(); i.hasNext();) {
            Element child = (Element) i.next();
            retVal.put(child.getName(), child.getText());
        }
        return retVal;
    }

    private Element getDocumentRoot(InputStream xml) throws LicenseException {
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities or DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = null;
        try {
            // Any parse or I/O failure is wrapped in a LicenseException, so callers deal with a
            // single exception type.
            doc = builder.build(xml);
        } catch (Exception e) {
            throw new LicenseException("Building license failed - " + e.getLocalizedMessage(), e);
        }
        Element root = doc.getRootElement();
        return root;
    }
}
