/*
 * Loads java.util.Properties from a URL and turns comma-separated integer text into Integer
 * arrays; the URL variant of parseIntegerArray loads the properties, takes one named value and
 * hands it to the string variant.
 */
package com.sellenia.util.property;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang3.Validate;

public class PropertiesUtil {

    public static Properties loadProperties(URL propertiesLocation) {
        Properties properties = new Properties();

        try {
            InputStream stream = propertiesLocation.openStream();
            properties.load(stream);
            stream.close();

            return properties;

        } catch (IOException e) {
            // Any read failure surfaces as an unchecked IllegalStateException, and the original
            // IOException is not attached as its cause.
            throw new IllegalStateException("Reading of required properties from URL "
                    + propertiesLocation + "failed.");
        }
    }

    /**
     *  Parse properties from the specified url.
     */
	public static Integer[] parseIntegerArray(URL propertiesLocation, String propertyName) {
		Validate.notNull(propertiesLocation, "url null");
		
		Properties properties = loadProperties(propertiesLocation);
        
        // A missing property yields null here, which the string overload rejects through
        // Validate.notNull with a NullPointerException.
        Integer[] integers = parseIntegerArray(properties.getProperty(propertyName));
        
        return integers;
	}

    /**
     *  Parse a list of comma separated integers.
     *  
     *  Example:  parseIntegerArray("1,2,3") returns the following array: [1, 2, 3]
     */
    public static Integer[] parseIntegerArray(String commaSeparatedIntegers) {
        Validate.notNull(commaSeparatedIntegers, "commaSeparatedIntegers null");

        List<Integer> l = new LinkedList<Integer>();
        // StringTokenizer drops empty tokens, so "1,,2" gives [1, 2] and an empty string gives an
        // empty array, but a blank token as in "1, ,2" trims to "" and fails to parse.
        StringTokenizer st = new StringTokenizer(commaSeparatedIntegers, ",");
        while(st.hasMoreTokens()) {
            String s = st.nextToken();
            // throws NumberFormatException if not parsable
            int channel = Integer.parseInt(s.trim());
            l.add(new Integer(channel));
        }

        Integer[] channels = new Integer[l.size()];
        l.toArray(channels);

        return channels;
    }
}
