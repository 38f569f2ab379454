/*
 * Table model that lists each ELP device once, in the order it was first added, under name, MAC
 * address and packet-filter columns. Rows only ever grow: add appends a row and notifies the
 * table, while the filter column reads and writes through the supplied ElpDeviceFilter.
 */
package com.sellenia.sitesurvey.ui.scanner;

import com.sellenia.sitesurvey.scanner.ElpDevice;
import com.sellenia.sitesurvey.ui.repository.AbstractObjectTableModel;
import com.sellenia.sitesurvey.ui.repository.PropertyColumn;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ElpDeviceTableModel extends AbstractObjectTableModel<ElpDevice>
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Guards against duplicate rows and keeps the same order as the rows in objects, so a device
     * this set rejects is never appended.
     */
    private final Set<ElpDevice> devices = new LinkedHashSet<ElpDevice>();
    
    public ElpDeviceTableModel(final ElpDeviceFilter filter)
    {
        super(createColumns(filter));
    }

    private static List<PropertyColumn<ElpDevice>> createColumns(final ElpDeviceFilter filter)
    {
        final List<PropertyColumn<ElpDevice>> result = new ArrayList<PropertyColumn<ElpDevice>>();
        result.add(new NameColumn());    
        result.add(new MacAddressColumn());
        result.add(new FilterColumn(filter));
        return result;
    }

    public void add(final ElpDevice device)
    {
        if (devices.add(device))
        {
            objects.add(device);
            // New rows always go at the end, so the inserted index is size minus one; the third
            // distinct device lands in row 2.
            fireTableRowsInserted(objects.size()-1, objects.size()-1);
        }
    }
}
