/*
 * Loops over the capacity-related user-defined area items that the DataContext reports for the
 * current context. Items keep the context's order, and each one becomes the context's current
 * capacity device.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.report.template.tags.DocxFilter;

import java.util.Iterator;
import java.util.List;

public class CapacityDevicesReportLoop extends ReportLoop<UserDefinedAreaItem> {
    public static final String TYPE = "cap-devices";
    
    private final DataContext dataContext;
    
    public CapacityDevicesReportLoop(DataContext dataContext, DocxFilter filter) {
        this.dataContext = dataContext;
    }
    
    
    @Override
    protected Iterator<UserDefinedAreaItem> getIterator() {
        return dataContext.getCapacityDevicesMatchingContext();
    }

    /**
     * Left empty, so items stay in the order the iterator yields them.
     */
    @Override
    protected void sort(List<UserDefinedAreaItem> loopItems) {
    }

    @Override
    protected void updateContext(UserDefinedAreaItem item) {
        // Lets tags inside the loop read this item from the shared context.
        this.dataContext.setCapacityDevice(item);
    }



}
