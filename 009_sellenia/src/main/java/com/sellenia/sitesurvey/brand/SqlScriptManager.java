package com.sellenia.sitesurvey.brand;

import java.io.InputStream;

/**
 * sql script manager to load database scripts from classpath resources.
 */
public class SqlScriptManager {

    /**
     * Returns .sql resource as {@link InputStream} from the preferences directory under the sql scripts root.
     *
     * @return found preferences script as {@link InputStream} or NULL, if resource can't be found.
     */
    public static InputStream getPreferencesScriptAsInputStream(String fileName){
        return getResource("preferences", fileName);
    }

    /**
     * Gets the resource
     *
     * @param folder   folder the requested resource is located in
     * @param fileName preference file name to find
     * @return the InputStream for the found resource or NULL, if resource can't be found.
     */
    private static InputStream getResource(String folder, String fileName) {

        // For example, "/sqlscripts/preferences/x.sql" is tried first, then "/preferences/x.sql".
        // The caller owns the returned stream and must close it.
        String path = getSqlScriptsResourceRoot() + "/" + folder + "/" + fileName;
        InputStream resourceAsStream = SqlScriptManager.class.getResourceAsStream(path);
        // Fall back to the classpath root if not found under the sql scripts root
        if (resourceAsStream == null) {
            resourceAsStream = SqlScriptManager.class.getResourceAsStream("/" + folder + "/" + fileName);
        }
        return resourceAsStream;
    }

    private static String getSqlScriptsResourceRoot() {
        return "/sqlscripts";
    }

}
