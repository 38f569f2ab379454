/*
 * Parses an XML string into component metrics by walking the element tree depth-first, registering
 * each component element and attaching each counter element to the most recently registered
 * component. A one-slot array carries that current component key through the recursion, so the
 * result depends on document order rather than on nesting. Any failure is logged and yields null
 * instead of partly filled metrics.
 */
package com.sellenia.performance.util;

import com.sellenia.performance.metric.ComponentMetrics;
import com.sellenia.performance.metric.DefaultComponentMetrics;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;

public class ComponentMetricsParser {
    private static final Logger LOGGER = Logger.getLogger(PerformanceStatisticsParser.class);

    private String input;

    public ComponentMetricsParser(String input) {
        this.input = input;
    }

    public ComponentMetrics parse() {
        DefaultComponentMetrics metrics = new DefaultComponentMetrics();
        String[] currentComponent = new String[1];
        try {
            // String.getBytes() encodes with the platform default charset before the bytes reach
            // the XML parser.
            InputStream stream = new ByteArrayInputStream(input.getBytes());
            SAXBuilder builder = new SAXBuilder(XMLReaders.NONVALIDATING);
            // Do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = builder.build(stream);
            parseRecursive(doc.getRootElement(), metrics, currentComponent);
            return metrics;
        } catch (Exception e) {
            // Malformed XML, a missing attribute, a non-numeric value or an unknown counter type
            // all end up here and make parse() return null.
            LOGGER.error("Exception", e);
        }
        return null;
    }

    private void parseRecursive(Element elem, DefaultComponentMetrics metrics, String[] currentComponent) {
        if ("component".equals(elem.getName())) {
            // Overwrites the shared key, so later counters anywhere in the walk belong to this
            // component until another component element appears; counters met before any component
            // get a null key.
            currentComponent[0] = elem.getAttributeValue("key");
            int registrationNumber = Integer.parseInt(elem.getAttributeValue("registrationNumber"));
            metrics.registerComponent(currentComponent[0], registrationNumber);
        } else if ("counter".equals(elem.getName())) {
            String typeStr = elem.getAttributeValue("type");
            String valueType = elem.getAttributeValue("valueType");
            // Counters whose valueType is neither double nor int are skipped without any message.
            if (valueType.equals("double")) {
                metrics.addCounter(currentComponent[0], ComponentMetrics.CounterType.valueOf(typeStr), elem.getAttributeValue("name"),
                    Double.parseDouble(elem.getAttributeValue("value")));
            } else if (valueType.equals("int")) {
                metrics.addCounter(currentComponent[0], ComponentMetrics.CounterType.valueOf(typeStr), elem.getAttributeValue("name"),
                    Integer.parseInt(elem.getAttributeValue("value")));

            }
        }

        for (Element c : elem.getChildren()) {
            parseRecursive(c, metrics, currentComponent);
        }
    }
}
