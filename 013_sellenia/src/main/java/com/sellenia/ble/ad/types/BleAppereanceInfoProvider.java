/*
 * Maps numeric appearance category codes to a name and a description read from an XML resource on
 * the classpath. The shared instance loads the file once, when the class initializes. Only the
 * enumerations under a Field whose name attribute is Category are taken, and lookups return null
 * for codes that were not loaded.
 */
package com.sellenia.ble.ad.types;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

import org.apache.log4j.Logger;

public class BleAppereanceInfoProvider
{
    private final static Logger LOGGER =
            Logger.getLogger( BleAppereanceInfoProvider.class );
    private final static BleAppereanceInfoProvider INSTANCE =
            new BleAppereanceInfoProvider();
    public static BleAppereanceInfoProvider getInstance()
    {
        return INSTANCE;
    }

    /**
     * The leading slash makes getResourceAsStream resolve the name from the classpath root rather
     * than from this class's package.
     */
    private static final String APPEREANCE_XML_NAME =
            "/org.bluetooth.characteristic.gap.appearance.xml";

    /**
     * Filled only by the constructor; the lookup methods only read it.
     */
    private final Map<Integer, AppereaceDescriptor> appereanceEnumMap =
            new HashMap<>();

    public BleAppereanceInfoProvider()
    {
        // load enums from xml
        try (InputStream is =
                BleAppereanceInfoProvider.class.getResourceAsStream(APPEREANCE_XML_NAME))
        {
            Document document =
                    new Builder().build(is);
            Elements fields = document.getRootElement().getFirstChildElement("Value")
                    .getChildElements("Field");
            for (int i = 0; i < fields.size(); i++)
            {
                Element field = fields.get(i);
                if (!"Category".equals(field.getAttributeValue("name")))
                {
                    continue;
                }

                Elements enumerations = field.getFirstChildElement("Enumerations")
                        .getChildElements("Enumeration");
                for (int e = 0; e < enumerations.size(); e++)
                {
                    Element enumeration = enumerations.get(e);
                    String key = enumeration.getAttributeValue("key");
                    String value = enumeration.getAttributeValue("value");
                    String description = enumeration.getAttributeValue("description");

                    // Entries missing any of the three attributes are skipped, and a later entry
                    // with the same key replaces an earlier one.
                    if (key != null && value != null && description != null)
                    {
                        // A non-numeric key throws here and, through the catch below, ends the
                        // whole load, keeping only the entries added before it.
                        int code = Integer.parseInt(key);
                        appereanceEnumMap.put(code,
                                new AppereaceDescriptor(value.trim(), description.trim()));
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Failures such as an unexpected XML structure are printed and logged rather than
            // thrown, so the provider is still constructed, with a partial or empty map.
            e.printStackTrace();
            LOGGER.error(
                    "Error parsing appereance definitions. src:" + APPEREANCE_XML_NAME,
                    e);
        }
    }

    /**
     * Returns the trimmed value attribute stored for key, or null if that code was not loaded.
     */
    public String getName(int key)
    {
        AppereaceDescriptor av = appereanceEnumMap.get(key);
        if (av != null)
        {
            return av.name;
        }
        return null;
    }

    public String getDescription(int key)
    {
        AppereaceDescriptor av = appereanceEnumMap.get(key);
        if (av != null)
        {
            return av.description;
        }
        return null;
    }

    private static class AppereaceDescriptor
    {
        private final String name;
        private final String description;

        public AppereaceDescriptor(String name, String description)
        {
            this.name = name;
            this.description = description;
        }

    }

}
