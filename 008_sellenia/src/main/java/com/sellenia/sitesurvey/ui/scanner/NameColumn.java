/*
 * Non-editable String column giving each ElpDevice's name; setValue discards anything written to
 * it, so names can't be changed from the table.
 */
package com.sellenia.sitesurvey.ui.scanner;

import com.sellenia.sitesurvey.scanner.ElpDevice;
import com.sellenia.sitesurvey.ui.repository.PropertyColumn;

public class NameColumn extends PropertyColumn<ElpDevice>
{
    public NameColumn()
    {
        super(Messages.getString("NameColumn.ElpDeviceNameColumnTitle"), String.class, false); //$NON-NLS-1$
    }

    @Override
    public Object getValue(final ElpDevice object)
    {
        return object.getName();
    }

    @Override
    public void setValue(final ElpDevice object, final Object property)
    {
    }

}
