/*
 * Resolves configuration files against a directory taken from the com.sellenia.conf.dir system
 * property, or the relative path conf when it is unset. It returns them as files, streams, URLs,
 * resource bundles or parsed XOM documents. The property is read anew on every call, so changing
 * it affects later lookups. Parsed XML documents are kept in a static map of weak references keyed
 * by file name, so a file is parsed again only after its document has been collected.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.log4j.Logger;

public class ConfigurationHelper {

    private static final String CONF_DIR_PROPERTY = "com.sellenia.conf.dir";

    /**
     * One shared loader for all resource bundle lookups, so bundles fall back to the configuration
     * directory; classes still come from this class's own loader.
     */
    private static ClassLoader configurationClassLoader = new ConfigurationClassLoader(ConfigurationHelper.class.getClassLoader());
    
    
    public static InputStream getConfigFileAsStream(String filename) throws FileNotFoundException {
        File file = new File(configurationDirectoryName(), filename);
        return new BufferedInputStream(new FileInputStream(file));
    }

    public static File getConfigFile(String filename) {
        return new File(configurationDirectoryName(), filename);
    }

    /**
     * Returns a URL only for an existing file; a missing file raises FileNotFoundException rather
     * than giving back a URL that points nowhere.
     */
    public static URL getConfigFileURL(String filename) throws FileNotFoundException {
        try {
            File file = new File(configurationDirectoryName(), filename);
            if (!file.exists()) {
                throw new FileNotFoundException("file " + file + " not found");
            }
            return new URL("file", "localhost", file.getAbsolutePath());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public static String configurationDirectoryName() {
        return System.getProperty(CONF_DIR_PROPERTY, "conf");
    }

    public static File getDefaultAntennaTypeDirectory() {
        return new File(configurationDirectoryName(), "antennas");
    }

    public static File getDefaultAntennaTypeZipFile() {
        return new File(configurationDirectoryName(), "antennas.zip");
    }
    
    public static ResourceBundle getConfigurationResource(String baseName) {
        return ResourceBundle.getBundle(baseName, Locale.getDefault(), configurationClassLoader);
    }
    
    /**
     * Weak values let cached documents be garbage collected; an entry whose document is gone stays
     * in the map until the next load of that name replaces it.
     */
    private final static Map<String, WeakReference<Document>> cache = new HashMap<String, WeakReference<Document>>();
    public static Document getXmlConfigFileAsDocument(String name) throws FileNotFoundException {
        if (cache.containsKey(name)) {
            Document document = cache.get(name).get();
            // A cleared reference falls through to a fresh parse of the file.
            if (document != null) {
                return document;
            }
        }
        InputStream stream = null;
        try {
            stream = getConfigFileAsStream(name);
        } catch (FileNotFoundException e) {
            Logger.getLogger(ConfigurationHelper.class).warn(name + " not found");
            // Rethrown after logging, so callers still get the checked missing-file exception.
            throw e;
        }
		Builder builder = new Builder();
		// Any parse or read failure becomes an unchecked RuntimeException, and nothing is cached
		// in that case.
		try {
			Document document = builder.build(stream);
	        cache.put(name, new WeakReference<Document>(document));
			return document;
		} catch (ValidityException e) {
			throw new RuntimeException(e);
		} catch (ParsingException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
		    // Runs after success and after failure alike, so the stream is closed either way.
		    IOUtils.closeIgnoringException(stream);
		}
    }
    
}
