/*
 * Replays a JDOM tree as start, text and end events to read the system profiler plist. A key
 * element's text becomes currentKey, and a later string value inside a dict at depth two or more
 * is stored into currentResult under that key. Each entry into a second-level dict starts a new
 * result, and a result is appended to the owner's parsedResults when its ip_address value arrives,
 * if it has an adapter MAC, is not wired and matches the scanning unit.
 */
package com.sellenia.support;

import com.sellenia.wifi.MACAddress;

import java.util.List;

import org.jdom2.Element;

/**
 * Walks the system profiler XML and assumes that the details of the current association,
 * like the adapter's MAC address and the default router's address, are found in a
 * dictionary deep inside the XML.
 */
class PlistAssociationParser {
	
	private StringBuilder text;
	private boolean expectingKey;
	private String currentKey;
	private boolean inString;
	private int dictDepth;

	AssociationParseResult currentResult;
	
	final MacOsAssociationMonitor owner;

	PlistAssociationParser(MacOsAssociationMonitor owner) {
		this.owner = owner;
		this.text = new StringBuilder();
	}
	
	void parse(Element rootElement) {
		expectingKey = false;
		currentKey = null;
		inString = false;
		dictDepth = 0;
		
		// Earlier results are dropped, so each parse holds one snapshot only.
		owner.parsedResults.clear();
		currentResult = null;
		parseElement(rootElement);
	}
	
	@SuppressWarnings("unchecked")
	private void parseElement(Element element) {
		startElement(element);
		
		String normalizedText = element.getTextNormalize();
		if (normalizedText != null && ! normalizedText.isEmpty()) {
			text.append(normalizedText);
		}

		for (Element child : (List<Element>) element.getChildren()) {
			parseElement(child);
		}
		endElement(element);
	}

	private void startElement(Element element) {
		// The buffer is reset at every element start, so for a leaf element it holds only that
		// element's own text at endElement.
		text.setLength(0);

		switch (element.getName()) {
			case "string": inString = true; break;
			case "key": expectingKey = true; break;
			case "dict": 
				// need to track the depth as the first dict is the whole parse tree
				// the list of dicts is an array under the second level depth dict.
				dictDepth++;
				if (dictDepth == 2) { 
					// new array entry
					currentResult = new AssociationParseResult(owner);
				}
			break;
		}
	}

	public void endElement(Element element) {
		String candidate = text.toString();

		// String values above the second dict level are ignored, while keys there still update
		// currentKey.
		if (dictDepth >= 2 && inString) {
			if (currentKey != null) {
				try {
					switch (currentKey) {
					case "MediaSubType":
						currentResult.mediaSubType = candidate; break;
					case "ARPResolvedHardwareAddress":
						currentResult.defaultRouterMac = MACAddress.parse(candidate); break;
					case "ARPResolvedIPAddress":
						currentResult.defaultRouterIp = candidate; break;
					case "MAC Address":
						currentResult.adapterMac = MACAddress.parse(candidate); break;
					case "interface":
						currentResult.associationInterface = candidate; break;
					case "ip_address":
						currentResult.ipAddress = candidate;
						// The check runs when ip_address is read, so only fields that come before
						// it within the entry count.
						if (isComplete(currentResult) && !isEthernet(currentResult) && matchesAdapter(currentResult)) {
							owner.parsedResults.add(currentResult);
						}
						break;
					default:
						break;
					}
				} catch (IllegalArgumentException e) {
					// A value that fails MACAddress.parse leaves that field as it was.
					MacOsAssociationMonitor.LOG.debug("Skipping potential non-48 bit MAC Address: " + e.getMessage());
				}
			}
		}
		else if (expectingKey) {
			currentKey = candidate;
		}
		
		switch (element.getName()) {
			case "string": inString = false; break;
			case "key": expectingKey = false; break;
			case "dict": dictDepth--; break;
		}
	}

	private boolean isComplete(AssociationParseResult result) {
		return result != null && result.adapterMac != null;
	}
	
	private boolean isEthernet(AssociationParseResult result) {
		// For example, a media subtype such as "1000baseT" marks a wired entry, which is skipped.
		return result.mediaSubType != null && result.mediaSubType.contains("baseT");
	}
	
	private boolean matchesAdapter(AssociationParseResult result) {
		// No entry is accepted until the monitor has picked a scanning unit.
		if (owner.scanningUnit == null) {
			return false;
		}
		return result.adapterMac.equals(owner.scanningUnit.getMacAddress());
	}
}
