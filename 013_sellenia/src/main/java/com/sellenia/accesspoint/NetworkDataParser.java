/*
 * Walks a JDOM tree of dict, key and string elements depth first, calling start and end hooks in
 * the manner of a SAX handler. A key's text becomes the current key. The text of a later string
 * element then goes into the matching field of the result for the current depth-two dictionary.
 * When the ip_address entry arrives, the result joins the owner's parseResults only if it has an
 * adapter MAC, is not a baseT medium and matches the owner's scanning unit.
 */
package com.sellenia.accesspoint;

import com.sellenia.wifi.MACAddress;

import java.util.List;

import org.jdom.Element;

class NetworkDataParser {
    private StringBuilder text;
    private boolean inKey;
    private String currentKey;
    private boolean inString;
    private int dictDepth;
    AssociationParseResult currentResult;
    final OsxAssociationMonitor owner;

    NetworkDataParser(final OsxAssociationMonitor owner) {
        super();
        this.owner = owner;
        this.text = new StringBuilder();
    }

    /**
     * Resets all walk state and empties the owner's result list, so each call reflects only the
     * given tree.
     */
    void parse(final Element element) {
        inKey = false;
        currentKey = null;
        inString = false;
        dictDepth = 0;
        owner.parseResults.clear();
        currentResult = null;

        walkElement(element);
    }

    private void walkElement(final Element e) {
        startElement(e);
        // startElement clears the buffer first, so for a leaf element endElement reads just that
        // element's normalized text.
        final String chars = e.getTextNormalize();
        if (chars != null && !chars.isEmpty()) {
            text.append(chars);
        }
        for (final Element child : (List<Element>) e.getChildren()) {
            walkElement(child);
        }
        endElement(e);
    }

    private void startElement(final Element e) {
        text.setLength(0);
        switch (e.getName()) {
            case "dict":
                dictDepth++;
                // Each dictionary opened at depth two starts a fresh result; deeper dictionaries
                // keep filling the same one.
                if (dictDepth == 2) {
                    currentResult = new AssociationParseResult(owner);
                }
                break;
            case "string":
                inString = true;
                break;
            case "key":
                inKey = true;
        }
    }

    public void endElement(final Element e) {
        final String element = text.toString();
        // Values are taken only for string elements at dictionary depth two or more. Other value
        // types are ignored, and the key stays current until the next key element.
        if (dictDepth >= 2 && inString) {
            if (currentKey != null) {
                try {
                    switch (currentKey) {
                        case "MAC Address":
                            currentResult.adapterMac =
                                    MACAddress.parse(element);
                            break;
                        case "MediaSubType":
                            currentResult.mediaSubType = element;
                            break;
                        case "ARPResolvedHardwareAddress":
                            currentResult.defaultRouterMac =
                                    MACAddress.parse(element);
                            break;
                        case "ARPResolvedIPAddress":
                            currentResult.defaultRouterIp = element;
                            break;
                        case "interface":
                            currentResult.associationInterface = element;
                            break;
                        case "ip_address":
                            currentResult.ipAddress = element;
                            // ip_address acts as the closing field, so the adapter MAC and media
                            // subtype must come before it in the document. Later fields still
                            // update the same object even after it has been added.
                            if (hasAdapterMac(currentResult) && !isEthernet(currentResult)
                                    && isAdapterResult(currentResult)) {
                                owner.parseResults.add(currentResult);
                            }
                    }
                }
                catch (final IllegalArgumentException iae) {
                    OsxAssociationMonitor.LOG.debug(
                            "Skipping potential non-48 bit MAC Address: "
                                    + iae.getMessage());
                }
            }
        } else if (inKey) {
            currentKey = element;
        }
        // The flags are cleared only after the value is handled, so a string's end still sees
        // inString as true.
        switch (e.getName()) {
            case "dict":
                dictDepth--;
                break;
            case "string":
                inString = false;
                break;
            case "key":
                inKey = false;
        }
    }

    private boolean hasAdapterMac(AssociationParseResult currentResult) {
        return currentResult != null && currentResult.adapterMac != null;
    }

    private boolean isEthernet(AssociationParseResult currentResult) {
        return currentResult.mediaSubType != null
                && currentResult.mediaSubType.contains("baseT");
    }

    private boolean isAdapterResult(AssociationParseResult currentResult) {
        // Without a chosen scanning unit no result is accepted, and parseResults stays empty.
        if (owner.scanningUnit == null) {
            return false;
        } else {
            return currentResult.adapterMac
                    .equals(owner.scanningUnit.getMacAddress());
        }
    }
}
