/*
 * Channel cell for a radio row: a simulated radio shows its single channel, and any other radio
 * shows the channels of all its measurements joined with commas.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;

public class ChannelColumn extends ReportTableColumn<Radio> {

    private DelimiterFormatter<AccessPointMeasurement> formatter;
    
    public ChannelColumn() {
        super( Messages.getString( "ChannelColumn.Name" ) );

        // Built once per column and reused for every cell; it renders only each measurement's
        // channel.
        formatter = new DelimiterFormatter<AccessPointMeasurement>(",") {
            @Override
            public String getString(AccessPointMeasurement t) {
                return t.getChannel().toString();
            }
                
        };
    }

    @Override
    public void buildCell( CellBuilder cellBuilder, Radio ap ) {
        if( ap instanceof SimulatedRadio ) {
            SimulatedRadio simAp = (SimulatedRadio) ap;
            cellBuilder.addText( simAp.getChannel().toString() );
        } else {
            cellBuilder.addText( formatter.format( ap.listAccessPointMeasurements().iterator() ) );            
        }
    }

}
