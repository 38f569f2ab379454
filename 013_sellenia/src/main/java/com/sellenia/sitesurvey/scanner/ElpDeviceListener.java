/*
 * Callback receiving each ElpDevice reported as seen.
 */
package com.sellenia.sitesurvey.scanner;

public interface ElpDeviceListener {
    
    public void deviceSeen(ElpDevice elpDevice);
    
}
