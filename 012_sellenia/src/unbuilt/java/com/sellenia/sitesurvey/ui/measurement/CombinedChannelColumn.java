/*
 * Read-only table column that shows each measurement row's combined channel, declared as
 * CombinedChannel so the table can pick a renderer by that class.
 */
package com.sellenia.sitesurvey.ui.measurement;

import com.sellenia.sitesurvey.measurement.MeasurementDisplayModelRow;
import com.sellenia.sitesurvey.ui.repository.PropertyColumn;

public class CombinedChannelColumn extends PropertyColumn<MeasurementDisplayModelRow> {

    public CombinedChannelColumn() {
        super(Messages.getString("CombinedChannelColumn.Title"), CombinedChannel.class);
    }

    @Override
    public Object getValue(MeasurementDisplayModelRow object) {
        return object.getCombinedChannel();
    }

    @Override
    public void setValue(MeasurementDisplayModelRow object, Object property) {
        // non-editable
    }

}
