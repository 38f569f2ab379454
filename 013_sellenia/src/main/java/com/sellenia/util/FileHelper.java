package com.sellenia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileHelper {
    
    /**
     * Get file from resources.
     * NOTE: this can also find normal files, but supports the possibility to load
     * any file from the jar.
     */
    public static File getFile(String resource) {
        // Relative names resolve against the working directory; a real file wins over a classpath
        // resource of the same name.
        File test = new File(resource).getAbsoluteFile();
        if (test.isFile()) return test;
        resource = fix(resource);
        URL url = FileHelper.class.getResource(resource);
        // Null when neither a file nor a resource exists.
        if (url == null) return null;
        return getFile(url);
    }
    
    /**
     * Translate a resource URL into a File object.
     * The URL path is decoded so that non-ASCII characters are handled.
     */
    public static File getFile(URL url) {
    	File f = null;
    	try {
    		// A resource packed in a jar has no path of its own, so its content is copied to a temporary file.
    		if (!"file".equals(url.getProtocol())) {
    			f = File.createTempFile("resource", null);
    			f.deleteOnExit();
    			try (InputStream in = url.openStream()) {
    				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    			}
    			return f;
    		}
    		// Decoding turns escapes such as %20 back into the characters of the path; any failure
    		// is rethrown unchecked.
    		f = new File(URLDecoder.decode(url.getFile(), "UTF-8"));  		
    	} catch (Exception e) {
    		throw new ExceptionAdapter(e);
    	}
    	return f;
    }

    public static InputStream getInputStream(String resource) {
        return getInputStream(resource, null);    
    }

    /**
     * Loads resource, either from normal file or resource file, optionally described at info buffer.
     */
    public static InputStream getInputStream(String resource, StringBuffer info) {
        File test = new File(resource).getAbsoluteFile();
        // A file that exists but cannot be opened falls back to the classpath lookup.
        if (test.isFile()) {
            try {
                FileInputStream input = new FileInputStream(test);
                return input;
            } catch (IOException e) {
                // fall through
            }
        }
        InputStream i = FileHelper.class.getResourceAsStream(fix(resource));
        if (i == null) {
            // The info buffer gets either the resolved URL or a not-found message, so callers can
            // report which source was used.
            if (info != null) info.append(resource + " not found");
            return null;
        }
        URL url = FileHelper.class.getResource(fix(resource));    
        if (info!=null) info.append(url.toString());
        return i;
    }
    
    /**
     * Class.getResource resolves names without a leading slash relative to this class's package;
     * the prefix makes them absolute.
     */
    private static String fix(String original) {
        if (!original.startsWith("/")) original = "/" + original;
        return original;
    }
    
    /**
     * Translate a resource name into a url suitable for browsers.
     */
    public static URL getURL(String resource) {
        // Same lookup order as getFile: filesystem first, then classpath, and null when both miss.
        File test = new File(resource).getAbsoluteFile();
        if (test.isFile()) {
            try {
                return test.toURL();
            } catch (MalformedURLException e) {
                // fall through
            }
        }            
        URL url = FileHelper.class.getResource(fix(resource)); 
        return url;
    }
    
    /**
     * Manual check that loads test.txt and prints its source and first line.
     */
    public static void main(String[] args) throws Exception {
        StringBuffer info = new StringBuffer();
        InputStream is = getInputStream("test.txt", info);
        if (is == null) {
            System.err.println("error loading file: "+info);
            return;
        }
        System.out.println("file found: "+info);
        BufferedReader input = new BufferedReader(new InputStreamReader(is));
        System.out.println(input.readLine());
    }
    
}
