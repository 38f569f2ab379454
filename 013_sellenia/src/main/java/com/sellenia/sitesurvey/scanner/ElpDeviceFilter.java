/*
 * Decides whether an ElpDevice is allowed; allow marks a device allowed.
 */
package com.sellenia.sitesurvey.scanner;

public interface ElpDeviceFilter {

    public boolean isAllowed(ElpDevice elpDevice);
    
    public void allow(ElpDevice elpDevice);
    
}
