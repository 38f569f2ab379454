/*
 * Reads and writes a MimoDefinition as two XML attributes: "mimo", holding the tx and rx chain
 * counts joined by "x", and "spatialStreams".
 */
package com.sellenia.sitesurvey.project.reader.v1dot6;

import com.sellenia.wifi.mimo.MimoDefinition;

import java.util.Optional;

import nu.xom.Attribute;
import nu.xom.Element;

public class MimoDefinitionParser {

	/**
	 * Both attributes must be non-empty, and mimo must split into exactly two parts, or
	 * defaultValue is returned. For example, "3x2" with spatialStreams "2" gives 3 tx chains, 2 rx
	 * chains and 2 streams each way, while "3x2x2" gives the default. Non-numeric parts throw
	 * NumberFormatException.
	 */
	public static MimoDefinition parseMimoDefinition(Element element, MimoDefinition defaultValue) {
		String strMimo = element.getAttributeValue("mimo");
		Optional<Integer> spatialStreams = optionalIntAttribute(element, "spatialStreams");
		if (strMimo != null && !"".equals(strMimo) && spatialStreams.isPresent()) {
			String[] parts = strMimo.split("x");
			if (parts.length == 2) {
				int txChains = Integer.parseInt(parts[0]);
				int rxChains = Integer.parseInt(parts[1]);
				return new MimoDefinition(txChains, rxChains, spatialStreams.get(), spatialStreams.get());
			}
		}
		return defaultValue;
	}

	private static Optional<Integer> optionalIntAttribute(Element element, String attributeName) {
		String value = element.getAttributeValue(attributeName);
		if (value == null || "".equals(value)) {
			return Optional.empty();
		}
		return Optional.of(Integer.parseInt(value));
	}

	/**
	 * Chain counts fall back to the spatial stream counts when absent. Only the tx stream count is
	 * written, so reading it back gives equal tx and rx stream counts.
	 */
	public static void addAttributes(Element toElement, MimoDefinition mimoDefinition) {
		int txChains = mimoDefinition.getNumberOfTxChains().orElse(mimoDefinition.getSpatialStreamsTx());
		int rxChains = mimoDefinition.getNumberOfRxChains().orElse(mimoDefinition.getSpatialStreamsRx());
		
		toElement.addAttribute(new Attribute("mimo", txChains + "x" + rxChains));
		
		toElement.addAttribute(new Attribute("spatialStreams", Integer.toString(mimoDefinition.getSpatialStreamsTx())));
	}

}
