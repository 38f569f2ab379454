/*
 * Detects the host platform from the os.name system property with case-insensitive substring
 * tests; the first match wins, so Mac is checked before Windows and the 64-bit Windows case before
 * plain Windows.
 */
package com.sellenia.commons.os;

public enum OS {
	WINDOWS, OSX, LINUX, OTHER, WINDOWS64;
		    	    
	    public static OS get() {
	    	String osname = System.getProperty("os.name");
	        if (osname.toLowerCase().contains("mac")) {
	        	return OSX;
	        } else if (isWindows(osname) && is64bit()) {
	        	return WINDOWS64;	        
	        } else if (isWindows(osname)) {
	            return WINDOWS;
	        } else if (osname.toLowerCase().contains("linux")) {
	            return LINUX;
	        } else {
	            return OTHER;
	        }
	    }

		private static boolean is64bit() {
			// An absent os.arch falls back to empty, so it reports not 64-bit.
			String arch = System.getProperty("os.arch", "");
			return arch.toLowerCase().contains("64");
		}

		private static boolean isWindows(String osname) {
			return osname.toLowerCase().contains("win");
		}
	}
