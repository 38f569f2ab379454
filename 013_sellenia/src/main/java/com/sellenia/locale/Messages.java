/*
 * Serves localized strings from classpath properties files, loaded once at class initialization
 * into one shared map. Lookups either flag a missing key as !key! or return a caller-supplied
 * default. A separate base-language table is loaded on the first untranslated lookup.
 */
package com.sellenia.locale;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

public class Messages {

	private static final Properties RESOURCE_BUNDLE;
	
	static {
		Locale defaultLocale = Locale.getDefault();
		RESOURCE_BUNDLE = new Properties();
		try {
			URL propertiesURL;
			// With a French default locale this asks for every resource named
			// locale_fr.properties; only the language code is used, not the country.
			Enumeration<URL> propsUrls = Messages.class.getClassLoader().getResources("locale_" + defaultLocale.getLanguage() + ".properties");
			// fall back to the default locale file when no language-specific one exists
			if (!propsUrls.hasMoreElements()) {
				propsUrls = Messages.class.getClassLoader().getResources("locale.properties");
			}
			while(propsUrls.hasMoreElements()) {
				propertiesURL = propsUrls.nextElement();
				try (InputStream is = propertiesURL.openStream()) {
					Properties props = new Properties();
					props.load(is);
					// When several resources define a key, the one read last wins.
					RESOURCE_BUNDLE.putAll(props);
				}
			};  
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
			System.err.println("Failed to read locale resources");
		}
	}

    private Messages() {
    }

    public static String getString(String key) {
    	String prop = RESOURCE_BUNDLE.getProperty(key);
    	if ( prop == null ) {
    		// For key "save", a missing entry yields "!save!".
    		return '!' + key + '!';
    	}
        return prop;
    }
    
    public static String getString(String key, String defaultValue) {
    	String prop = RESOURCE_BUNDLE.getProperty(key);
    	if ( prop == null ) {
    		return defaultValue;
    	}
        return prop;
    }

    /**
     * The text of the key in the base language file (locale.properties), whatever language the
     * program runs in; a missing key comes back as "!key!".
     */
    public static String getUntranslatedString(String key) {
        String prop = UntranslatedHolder.BASE.getProperty(key);
        if ( prop == null ) {
            return '!' + key + '!';
        }
        return prop;
    }

    /**
     * Loaded only when getUntranslatedString first touches BASE, and reads just the first
     * locale.properties the class loader finds.
     */
    private static final class UntranslatedHolder {
        static final Properties BASE = new Properties();
        static {
            try (InputStream is = Messages.class.getClassLoader().getResourceAsStream("locale.properties")) {
                if (is != null) {
                    BASE.load(is);
                }
            } catch (Exception ex) {
                ex.printStackTrace(System.err);
            }
        }
    }
}
