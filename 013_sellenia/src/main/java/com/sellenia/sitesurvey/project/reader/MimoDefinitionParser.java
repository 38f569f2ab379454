/*
 * Reads and writes MIMO settings as two XML attributes: "mimo" holds TX and RX chain counts joined
 * by "x", and "spatialStreams" holds one stream count. Parsing falls back to the caller's default
 * unless both attributes are present and usable, and addAttributes writes the same two-attribute
 * form.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.wifi.mimo.MimoDefinition;

import java.util.Optional;

import nu.xom.Attribute;
import nu.xom.Element;

public class MimoDefinitionParser {

    public static MimoDefinition parseMimoDefinition(Element element, MimoDefinition defaultValue) {
        String mimo = element.getAttributeValue("mimo");
        Optional<Integer> spatialStreams = optionalIntAttribute(element, "spatialStreams");
        // Example: mimo="2x3" with spatialStreams="2" gives 2 TX chains, 3 RX chains and 2 streams
        // each way; mimo="4" splits into one part and returns the default, while non-numeric parts
        // throw NumberFormatException.
        if (mimo != null && !"".equals(mimo) && spatialStreams.isPresent()) {
            String[] parts = mimo.split("x");
            if (parts.length == 2) {
                int txChains = Integer.parseInt(parts[0]);
                int rxChains = Integer.parseInt(parts[1]);
                return new MimoDefinition(txChains, rxChains, spatialStreams.get(), spatialStreams.get());
            }
        }
        return defaultValue;
    }

    private static Optional<Integer> optionalIntAttribute(Element element, String attributeName) {
        String spatialStreams = element.getAttributeValue(attributeName);
        if (spatialStreams != null && !"".equals(spatialStreams)) {
            return Optional.of(Integer.parseInt(spatialStreams));
        } else {
            return Optional.empty();
        }
    }

    public static void addAttributes(Element toElement, MimoDefinition mimoDefinition) {
        // Missing chain counts fall back to the stream counts, so 2 TX and 2 RX streams with no
        // chains write "2x2". Only the TX stream count is written, so reading the result back uses
        // it for both directions.
        int txChains = mimoDefinition.getNumberOfTxChains().orElse(mimoDefinition.getSpatialStreamsTx());
        int rxChains = mimoDefinition.getNumberOfRxChains().orElse(mimoDefinition.getSpatialStreamsRx());
        toElement.addAttribute(new Attribute("mimo", txChains + "x" + rxChains));
        toElement.addAttribute(new Attribute("spatialStreams", Integer.toString(mimoDefinition.getSpatialStreamsTx())));
    }

}
