package com.sellenia.common.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the XML that EMsgEncoder.encodeXML writes, inside a root element such as
 * {@code <response>}.
 */
public class EMsgXmlParser {

	private EMsgXmlParser() {
	}

	/**
	 * @param pRootName the name the root element must have
	 */
	public static EMsg[] parse(InputStream pInput, String pRootName)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(pInput);
		Element root = doc.getDocumentElement();
		if (!root.getTagName().equals(pRootName)) {
			throw new SAXException("root element " + root.getTagName() + " where " + pRootName + " expected");
		}
		List msgs = new ArrayList();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			EMsg msg = new EMsg(((Element) n).getTagName());
			for (Node p = n.getFirstChild(); p != null; p = p.getNextSibling()) {
				if (p.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element prop = (Element) p;
				if ("base64".equals(prop.getAttribute("encoding"))) {
					try {
						msg.add(prop.getTagName(), Base64.getDecoder().decode(prop.getTextContent().trim()));
					} catch (IllegalArgumentException ex) {
						throw new SAXException("invalid base64 value of " + prop.getTagName());
					}
				} else {
					msg.add(prop.getTagName(), prop.getTextContent());
				}
			}
			msgs.add(msg);
		}
		return (EMsg[]) msgs.toArray(new EMsg[msgs.size()]);
	}

	/**
	 * A reply that is binary data as it is (such as a map image): one BINARY message whose "data"
	 * key holds all the bytes.
	 */
	public static EMsg[] parseBinary(InputStream pInput) throws IOException {
		EMsg msg = new EMsg("BINARY");
		msg.add("data", pInput.readAllBytes());
		return new EMsg[] { msg };
	}
}
