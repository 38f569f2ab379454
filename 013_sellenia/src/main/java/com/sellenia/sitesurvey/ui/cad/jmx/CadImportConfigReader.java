/*
 * Turns an XML string into a CadImportConfig by parsing it and walking every element depth-first,
 * matching elements by name wherever they sit in the tree. Any parse or value error is logged, and
 * read then returns null instead of a config.
 */
package com.sellenia.sitesurvey.ui.cad.jmx;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.model.wall.detection.cad.config.CadImportConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class CadImportConfigReader {

	private static final Logger LOGGER = Logger.getLogger(CadImportConfigReader.class);

	private String cfg;

	public CadImportConfigReader(String cfg) {
		this.cfg = cfg;
	}

	public CadImportConfig read() {
		CadImportConfig cfg = new CadImportConfig();
		try {
			// The string is encoded with the platform default charset before parsing.
			InputStream in = new ByteArrayInputStream(this.cfg.getBytes());
			SAXBuilder bld = new SAXBuilder(false);
			// External entities are never fetched
			bld.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = bld.build(in);
			readRecursive(doc.getRootElement(), cfg);
		} catch (Exception e) {
			LOGGER.error("Error reading config: ", e);
			cfg = null;
		}
		return cfg;
	}

	private void readRecursive(Element el, CadImportConfig cfg) {
		// A later matching element overwrites the file name, scale or viewport, while each layer
		// element adds one more layer; a scale element with ppm 50 and auto true gives
		// setScale(50.0, true).
		if ("dwgFile".equals(el.getName()) || "cadFile".equals(el.getName())) {
			cfg.setCadFileName(el.getAttributeValue("name"));
		} else if ("scale".equals(el.getName())) {
			// A missing ppm makes parseDouble throw, which ends the whole read with null, while a
			// missing auto parses as false.
			cfg.setScale(Double.parseDouble(el.getAttributeValue("ppm")),
					Boolean.parseBoolean(el.getAttributeValue("auto")));
		} else if ("layer".equals(el.getName())) {
			cfg.addLayer(el.getAttributeValue("name"), el.getAttributeValue("wallType"));
		} else if ("importViewPort".equals(el.getName())) {
			// All four corner attributes are required; if any is absent, parseDouble throws and
			// the read fails.
			double x1 = Double.parseDouble(el.getAttributeValue("x1"));
			double y1 = Double.parseDouble(el.getAttributeValue("y1"));
			double x2 = Double.parseDouble(el.getAttributeValue("x2"));
			double y2 = Double.parseDouble(el.getAttributeValue("y2"));

			Rectangle2D viewPort = new Rectangle2D(new Point2D(x1, y1), new Point2D(x2, y2));
			cfg.setImportViewPort(viewPort);
		}

		for (Object child : el.getChildren()) {
			readRecursive((Element) child, cfg);
		}
	}
}
