/*
 * Starts a Windows service through JNA calls to the service control manager by opening the
 * manager, then the named service, then requesting a start, and logging each handle and result at
 * debug level; main runs this once with debug logging forced on and prints the outcome.
 */
package com.sellenia.windows;

import com.sellenia.client.gps.GpsLogger;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class GpsGateService {
    private final static Logger LOGGER = GpsLogger.subLogger(GpsGateService.class);

    public static boolean start() {
        Pointer scm = Advapi32.OpenSCManagerW(null,null, new NativeLong(17L));
        LOGGER.debug("scm pointer: " + scm);
        Pointer gpsGate = Advapi32.OpenServiceW(scm, new WString("Franson GpsGate 2.0"), new NativeLong(16L));
        LOGGER.debug("GpsGate service pointer: " + gpsGate);
        int startservice = Advapi32.StartServiceW(gpsGate, 0, null);
        // The error code is read right after StartServiceW so that later calls cannot overwrite
        // it.
        int lastError = Kernel32.INSTANCE.GetLastError();
        LOGGER.debug(String.format("startservice: %d, getlasterror: %d", startservice, lastError));
        // A zero return means failure, but error 1056 is still reported as success.
        if (startservice == 0) {
            if (lastError != 1056 /* Already running */) {
                return false;
            }
        }
        
        return true;
    }

    public static void main(String[] args) {
        Level level = LOGGER.getLevel();
        LOGGER.setLevel(Level.DEBUG);
        boolean start = start();
        System.out.println(start);
        // Puts back the earlier level, which log4j leaves null when the level is inherited.
        LOGGER.setLevel(level);
    }
}
