/*
 * Sets up Log4J once, when the object is constructed. Properties come from a file named relative
 * to the working directory, or else from a "log4j" resource bundle on the classpath; if neither
 * yields entries, a basic console setup is used. The Avalon configure call does nothing, so the
 * constructor alone decides the logging setup.
 */
package com.sellenia.log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Initializer to configure Log4J before using it.
 * 
 */
public class LogInitializer implements Configurable {
    /**
     * Configures logging from "log4j.properties", falling back to the "log4j" resource bundle or a basic setup.
     */
    public LogInitializer() {
        configureLog("log4j.properties");
    }

    /**
     * @see org.apache.avalon.framework.configuration.Configurable#configure(org.apache.avalon.framework.configuration.Configuration)
     */
    @Override
    public void configure(Configuration configuration) throws ConfigurationException {
    }

    @SuppressWarnings("unchecked")
    private void configureLog(final String setupFile) {
        final Properties logProperties = new Properties();
        // A missing or unreadable file raises IOException, which switches to the resource bundle
        // below.
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(setupFile))) {
            logProperties.load(in);

        } catch (IOException e) {
            try {
                // If no such bundle exists, the MissingResourceException is swallowed and the
                // properties stay empty.
                final ResourceBundle bundle = ResourceBundle.getBundle("log4j");
                if (bundle != null) {
                    final Enumeration<String> keys = bundle.getKeys();
                    if (keys != null) {
                        while (keys.hasMoreElements()) {
                            final String key = keys.nextElement();
                            // Each bundle key is copied with its string value, so the bundle
                            // serves as a properties source with the same keys.
                            logProperties.put(key, bundle.getString(key));
                        }
                    }
                }
            } catch (MissingResourceException e1) {
                /* ignored */
            }
        }

        // Empty properties also result from a file that exists but holds no keys, because the
        // bundle is tried only after an IOException.
        if (!logProperties.isEmpty()) {
            PropertyConfigurator.configure(logProperties);
        } else {
            BasicConfigurator.configure();
            // Only the "com.sellenia" and "EPE" logger trees are raised to WARN here; all other
            // loggers keep the root level set by the basic setup.
            Logger.getLogger("com.sellenia").setLevel(Level.WARN);
            Logger.getLogger("EPE").setLevel(Level.WARN);
        }
    }
}
