/*
 * Editable Boolean column showing whether each device's packets are allowed, reading and writing
 * that state through the given ElpDeviceFilter.
 */
package com.sellenia.sitesurvey.ui.scanner;

import com.sellenia.sitesurvey.scanner.ElpDevice;
import com.sellenia.sitesurvey.ui.repository.PropertyColumn;

public class FilterColumn extends PropertyColumn<ElpDevice>
{
    private final ElpDeviceFilter filter;
    
    public FilterColumn(final ElpDeviceFilter filter)
    {
        super(Messages.getString("FilterColumn.AllowPacketsColumnTitle"), Boolean.class, true); //$NON-NLS-1$
        this.filter = filter;
    }
    
    @Override
    public Object getValue(final ElpDevice object)
    {
        return this.filter.isAllowed(object);
    }

    @Override
    public void setValue(final ElpDevice object, final Object property)
    {
        // Only Boolean.TRUE allows the device; false, null or any other value declines it.
        if (Boolean.TRUE.equals(property))
            this.filter.allow(object);
        else
            this.filter.decline(object);
    }

}
