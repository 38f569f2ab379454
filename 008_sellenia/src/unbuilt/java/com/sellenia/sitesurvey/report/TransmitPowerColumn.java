/*
 * Table column showing a radio's transmit power in milliwatts.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;

public class TransmitPowerColumn extends ReportTableColumn<Radio> {

    public TransmitPowerColumn() {
        super(Messages.getString("TransmitPowerColumn.TxPower_mW"));
    }

    @Override
    public void buildCell(CellBuilder cellBuilder, Radio ap) {
        if (ap instanceof SimulatedRadio) {
            SimulatedRadio simAp = (SimulatedRadio) ap;
            // Formatted by Double.toString, so a power of 100 mW shows as "100.0"; radios that are
            // not simulated get an empty cell.
            cellBuilder.addText(Double.toString(simAp.getTransmitPower().toMilliWatts()));
        } else {
            cellBuilder.addText("");
        }
    }
}
