/*
 * Parses an XML string into a step tree, reading the total delay from the performance element and
 * one timed step from each step element anywhere below the root. Elements are visited depth-first,
 * and parse errors are logged and yield null.
 */
package com.sellenia.performance.util;

import com.sellenia.performance.PerformanceStatistics;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;

public class PerformanceStatisticsParser {
    private static final Logger LOGGER = Logger.getLogger(PerformanceStatisticsParser.class);

    private String input;

    public PerformanceStatisticsParser(String input) {
        this.input = input;
    }

    public PerformanceStatistics parse() {
        PerformanceStaticticsImp stats = new PerformanceStaticticsImp();
        try {
            // Encodes with the platform default charset, as the component metrics parser does.
            InputStream stream = new ByteArrayInputStream(input.getBytes());
            SAXBuilder builder = new SAXBuilder(XMLReaders.NONVALIDATING);
            // Do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = builder.build(stream);
            parseRecursive(doc.getRootElement(), stats);
            return stats;
        } catch (Exception e) {
            LOGGER.error("Exception", e);
        }
        return null;
    }

    private void parseRecursive(Element elem, PerformanceStaticticsImp stats) {
        // A missing total or stepDelayMs attribute makes parseDouble throw, which parse() catches
        // and turns into a null result.
        if ("performance".equals(elem.getName()))
            stats.setTotalMs(Double.parseDouble(elem.getAttributeValue("total")));
        else if ("step".equals(elem.getName())) {
            stats.addStep(elem.getAttributeValue("path"), elem.getAttributeValue("key"),
                Double.parseDouble(elem.getAttributeValue("stepDelayMs")));
        }
        // Recursion also continues below performance and step elements, so step elements may be
        // nested or flat.
        for (Element c : elem.getChildren())
            parseRecursive(c, stats);
    }
}
