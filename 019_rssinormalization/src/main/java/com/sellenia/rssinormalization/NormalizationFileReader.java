/*
 * Parses an XML normalization file into a DefaultRssiNormalizationData. The root element carries a
 * version and a revision. Each rssi-normalization child becomes a DefaultRssiNormalization, filled
 * from its text of reference=measured pairs and built when it is added. Each device child becomes
 * a Device keyed by its identification. Children are handled in document order, any other element
 * name is skipped, and format errors are reported as RssiNormalizationException.
 */
package com.sellenia.rssinormalization;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class NormalizationFileReader {
    private static final String DESCRIPTION = "desc";
    private static final String VERSION = "version";
    private static final String VENDOR = "vendor";
    private static final String CHIPSET = "chipset";
    private static final String REVISION = "revision";
    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String DEVICE = "device";
    private static final String RSSI_NORMALIZATION = "rssi-normalization";
    private static final String SENSITIVITY = "sensitivity";

    public RssiNormalizationData read(InputStream normalizationFile)
    	throws RssiNormalizationException {
        // The single-argument form applies the generic-file rules.
        return read(normalizationFile, true);
    }


    /**
     * isGeneric controls the version rules: a generic file must state a version with major 2 or
     * more, while a non-generic file without one is read as 0.0.
     */
    public RssiNormalizationData read(InputStream normalizationFile, boolean isGeneric)
        throws RssiNormalizationException
    {
        final Element root = getRootElement(normalizationFile);

        // Get the version if one exists; a non-generic file
        // without it is treated as version 0.0.

        String versionStr = root.getAttributeValue(VERSION);
        int major, minor;
        if (versionStr == null) {
        	if (isGeneric){
        		throw new RssiNormalizationException("Normalization file version is missing.");
        	}else {
        		major = 0;
        		minor = 0;
        	}
        } else {
        	// The version must have exactly two dot-separated parts: "2.1" gives major 2 and minor
        	// 1, while "2" or "2.1.0" is rejected. A non-numeric part makes Integer.parseInt throw
        	// an unchecked NumberFormatException.
        	String[] vs = versionStr.split("\\.");
        	if (vs.length != 2){
        		throw new RssiNormalizationException("Invalid version string: '" + versionStr + "'");
        	}
        	major = Integer.parseInt(vs[0]);
        	minor = Integer.parseInt(vs[1]);
        	if (isGeneric && major < 2){
        		throw new RssiNormalizationException("Normalization file version 2 or greater required");
        	}
        }

        // The revision attribute may be absent and is then passed on as null.
        final String rev = root.getAttributeValue(REVISION);

        DefaultRssiNormalizationData normalizationData =
            new DefaultRssiNormalizationData(major, minor, rev);

        List<Element> children = root.getChildren();
        Iterator<Element> i = children.iterator();
        while (i.hasNext()) {
            Element child = i.next();
            if (RSSI_NORMALIZATION.equals(child.getName())) {
                String name = child.getAttributeValue(NAME);
                if (name == null){
                   	throw new RssiNormalizationException(
    					"rssi-normalization name missing");
                }

                String desc = child.getAttributeValue(DESCRIPTION);

                String sensStr = child.getAttributeValue(SENSITIVITY);
                Integer sens = null;
                if (sensStr != null)
                {
                    // A non-numeric sensitivity leaves sens null instead of failing the read.
                    try {
                        sens = Integer.parseInt(sensStr);
                    } catch (NumberFormatException e) {
                       // ignore, will get null
                    }
                }

                DefaultRssiNormalization rssi =
                    new DefaultRssiNormalization(name, desc, sens);
                // The text is trimmed before parsing, so whitespace-only content counts as no
                // measurements.
                parseRSSIMeasurements(child.getText().trim(), rssi);
                // Adding completes the measurements, so the function is built before the next
                // child is read.
                normalizationData.addRSSINormalization(rssi);
            } else if (DEVICE.equals(child.getName())) {
                String vendor = child.getAttributeValue(VENDOR);
                String chipset = child.getAttributeValue(CHIPSET);
                String revision = child.getAttributeValue(REVISION);
                String normFunc = child.getAttributeValue(RSSI_NORMALIZATION);
                String typeString = child.getAttributeValue(TYPE);
                String deviceName = child.getAttributeValue(NAME);
                // A device needs at least one non-empty identification part; the message quotes
                // the raw type attribute.
                if ((   vendor == null || vendor.equals("")) &&
                     ( chipset == null || chipset.equals("") ) &&
                     ( revision == null || revision.equals(""))
                     ) {
                     throw new RssiNormalizationException("vendor, chipset and revision missing (type " + typeString + ")");
                } else {
                    Integer type = null;
                    if (typeString != null) {
                        try {
                            type = Integer.parseInt(typeString);
                        } catch (NumberFormatException e) {
                            // ignore, will get null
                        }
                    }
                    if (deviceName != null){
                    	// Names are stored lower-cased, which is the form
                    	// SiteSpecificRssiNormalizationData.getDevicesByName looks up.
                    	deviceName = deviceName.toLowerCase();
                    }
                    String desc = child.getAttributeValue(DESCRIPTION);
                    // The named normalization is not resolved while reading, so a device element
                    // may come before its rssi-normalization element.
                    if (normFunc == null || normFunc.equals("")) {
                        throw new RssiNormalizationException(
                            "device rssi-normalization missing");
                    }
                    DeviceIdentification devId =
                        new DeviceIdentification(vendor, chipset, revision);
                    Device device =
                        new Device(devId, normFunc, type, desc, deviceName);
                    normalizationData.addDevice(devId, device);
                }
            }
        }
        return normalizationData;
    }

    private Element getRootElement(InputStream normalizationFile)
        throws RssiNormalizationException
    {
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Any failure while building the document is wrapped, with the original exception kept as
        // the cause.
        Document doc = null;
        try {
            doc = builder.build(normalizationFile);
        } catch (Exception e) {
            throw new RssiNormalizationException(
                    "Failed to read normalization file. ", e);
        }
        return doc.getRootElement();
    }

    private void parseRSSIMeasurements(String measurements, DefaultRssiNormalization rssi)
        throws RssiNormalizationException
    {
    	if (measurements == null || measurements.equals("")){
    		throw new RssiNormalizationException("No measurements");
    	}

        // Expects comma-separated reference=measured pairs. For example, "-40=-45, -90=-88" adds
        // measured -45 for reference -40 and measured -88 for reference -90. String.split drops
        // trailing empty parts, so a trailing comma is accepted, but a leading or doubled comma
        // yields an empty part with no '=' and is rejected.
        String[] allMeasurements = measurements.split(",");
        for (String measurement: allMeasurements) {
            String[] values = measurement.split("=");
            if (values.length != 2){
                throw new RssiNormalizationException("Invalid measurement: '" + measurement + "'");
            }
            String refVal = values[0].trim();
            String measVal = values[1].trim();
            // The first value is the reference and the second the measured one; addMeasurement
            // takes them in the opposite order.
            int referenceRssi = parseInt(refVal);
            int measuredRssi = parseInt(measVal);

            rssi.addMeasurement(measuredRssi, referenceRssi);
        }
    }

    /**
     * Turns NumberFormatException into the checked RssiNormalizationException, quoting the bad
     * text.
     */
    private final int parseInt(String number) throws RssiNormalizationException {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw new RssiNormalizationException("Measurement value '" + number + "' is not a valid number.");
        }
    }
}
