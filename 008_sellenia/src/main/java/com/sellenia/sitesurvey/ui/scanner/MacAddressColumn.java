/*
 * Non-editable column giving each ElpDevice's MAC address from getMacAddress, declared with type
 * MACAddress; setValue ignores whatever is written, so the address can't be changed from the
 * table.
 */
package com.sellenia.sitesurvey.ui.scanner;

import com.sellenia.sitesurvey.scanner.ElpDevice;
import com.sellenia.sitesurvey.ui.repository.PropertyColumn;
import com.sellenia.wifi.MACAddress;

public class MacAddressColumn extends PropertyColumn<ElpDevice>
{
    public MacAddressColumn()
    {
        super(Messages.getString("MacAddressColumn.Title"), MACAddress.class, false); //$NON-NLS-1$
    }
    
    @Override
    public Object getValue(final ElpDevice object)
    {
        return object.getMacAddress();
    }

    @Override
    public void setValue(final ElpDevice object, final Object property)
    {
    }
}
