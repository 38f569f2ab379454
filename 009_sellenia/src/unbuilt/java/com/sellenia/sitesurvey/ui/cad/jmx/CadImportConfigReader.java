/*
 * Parses XML configuration text into a CadImportConfig. read() builds a non-validating JDOM
 * document from the string, then readRecursive walks every element depth-first and fills the
 * config from the element names it recognises, whatever their nesting. Any failure while parsing
 * or converting an attribute makes read() log the error and return null instead of a partly filled
 * config.
 */
package com.sellenia.sitesurvey.ui.cad.jmx;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.model.wall.detection.cad.config.CadImportConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CadImportConfigReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(CadImportConfigReader.class);

    private String cfg;

    public CadImportConfigReader(String cfg) {
        this.cfg = cfg;
    }

    public CadImportConfig read() {

        CadImportConfig ret = new CadImportConfig();

        try {
            // The false argument makes the builder non-validating.
            SAXBuilder builder = new SAXBuilder(false);
            // Do not resolve external entities or DTDs from the config text
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            // getBytes() encodes with the platform default charset. A null cfg throws here, which
            // the catch below turns into a null result.
            InputStream stream = new ByteArrayInputStream(cfg.getBytes());
            Document document = builder.build(stream);
            Element root = document.getRootElement();

            readRecursive(root, ret);
        } catch (Exception e) {
            // This catches both XML syntax errors and NumberFormatException or
            // NullPointerException from the attribute parsing in readRecursive, so the caller only
            // sees null.
            LOGGER.error("Error reading config: ", e);
            return null;
        }

        return ret;
    }

    @SuppressWarnings("unchecked")
    private void readRecursive(Element element, CadImportConfig ret) {
        // Elements are matched by name at any depth. Both names set the same file name, and
        // because the walk is pre-order in document order, the last such element in the document
        // wins.
        if ("dwgFile".equals(element.getName())
            || "cadFile".equals(element.getName())) {
            ret.setCadFileName(element.getAttributeValue("name"));
        } else if ("scale".equals(element.getName())) {
            // A missing ppm attribute makes parseDouble(null) throw, which fails the whole read. A
            // missing or unrecognised auto value parses as false.
            ret.setScale(Double.parseDouble(element.getAttributeValue("ppm")),
                         Boolean.parseBoolean(element.getAttributeValue("auto")));
        } else if ("layer".equals(element.getName())) {
            // Each layer element adds an entry, so repeated names reach addLayer once per
            // occurrence.
            ret.addLayer(element.getAttributeValue("name"), element.getAttributeValue("wallType"));
        } else if ("importViewPort".equals(element.getName())) {
            // All four coordinates must be present and numeric. For example, x1=0 y1=0 x2=10 y2=5
            // gives a rectangle with corners (0,0) and (10,5).
            double x1 = Double.parseDouble(element.getAttributeValue("x1"));
            double y1 = Double.parseDouble(element.getAttributeValue("y1"));
            double x2 = Double.parseDouble(element.getAttributeValue("x2"));
            double y2 = Double.parseDouble(element.getAttributeValue("y2"));
            ret.setImportViewPort(new Rectangle2D(new Point2D(x1, y1), new Point2D(x2, y2)));
        }

        // Children are visited only after the parent has been handled, so a matching parent and
        // its matching children are all applied.
        for (Element child : ((List<Element>) element.getChildren())) {
            readRecursive(child, ret);
        }
    }

}
