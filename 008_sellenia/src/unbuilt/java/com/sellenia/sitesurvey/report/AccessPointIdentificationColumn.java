/*
 * Fills the identification cell of an access point row. The cell spans the name row plus one row
 * per radio. It shows the number assigned to the access point when the access point lies on the
 * report's map, or a formatted note naming the other map when it lies elsewhere. An unknown
 * position leaves the cell empty.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;

import java.text.MessageFormat;
import java.util.Map;

public class AccessPointIdentificationColumn extends ReportTableColumn<CompositeAccessPoint> {

    private final Map<CompositeAccessPoint, Integer> apRowNumbers;

    private final com.sellenia.survey.model.map.Map map;

    public AccessPointIdentificationColumn(Map<CompositeAccessPoint, Integer> apRowNumbers, com.sellenia.survey.model.map.Map map) {
        super( Messages.getString( "AccessPointIdentificationColumn.ColumnTitle" ), 0.8f );
        this.apRowNumbers = apRowNumbers;
        this.map = map;
    }

    
    @Override
    public void buildCell( CellBuilder cellBuilder, CompositeAccessPoint ap  ) {
        // Rowspan is set before the early return, so even an empty cell covers the whole group;
        // for example, two radios give a span of 3.
        cellBuilder.getCell().setRowspan( calculateRowSpan(ap) );
        if( ap.getPosition().isUnknown() ) {
            return;
        }
        if( ap.getPosition().getMap().equals( map ) ) {
            Integer number = apRowNumbers.get( ap );
            if( number != null ) {
                cellBuilder.addText( number.toString() ); 
            }
        } else {
            cellBuilder.addText( MessageFormat.format( Messages.getString("AccessPointIdentificationColumn.ApOnOtherMapFormat"), ap.getPosition().getMap().getName() ) );
        }
    }

    private int calculateRowSpan(CompositeAccessPoint ap) {
        return ap.getRadios().size() + 1;
    }

}
