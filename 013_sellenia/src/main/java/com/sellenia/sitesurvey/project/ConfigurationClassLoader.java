/*
 * Class loader that hands class loading to a supplied loader and looks up resources first the
 * usual way, then as existing files in the configuration directory, so resource bundles can be
 * read from there.
 */
package com.sellenia.sitesurvey.project;

import java.io.FileNotFoundException;
import java.net.URL;

class ConfigurationClassLoader extends ClassLoader {

    private final ClassLoader parent;

    public ConfigurationClassLoader(ClassLoader parent) {
        this.parent = parent;
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return parent.loadClass(name);
    }

    @Override
    public URL getResource(String name) {
        try {
            URL url = super.getResource(name);
            return (url != null) ? url : ConfigurationHelper.getConfigFileURL(name);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
