package com.sellenia.sitesurvey.ui.scanner;

import com.sellenia.sitesurvey.scanner.ElpDevice;

/**
 * Decides per device whether its packets are let through, and grants or withdraws that permission.
 */
public interface ElpDeviceFilter
{
    public boolean isAllowed(ElpDevice device);

    public void allow(ElpDevice device);

    public void decline(ElpDevice device);
}
