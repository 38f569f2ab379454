/*
 * Renders a composite access point as a multi-cell table column: a name cell, then a group of
 * cells for each radio whose content depends on whether the radio is simulated or measured. A
 * simulated radio gives its band, channel, transmit power in milliwatts and antenna name. A
 * measured radio gives bands, channels and MAC/network pairs taken from its measurements, one line
 * per measurement. When a radio has a paint in the map passed at construction, its band cell also
 * carries a small filled circle in that paint. The header spans four so it matches the four cells
 * each radio contributes.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.wifi.CombinedChannel;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessPointColumn extends ReportTableColumn<CompositeAccessPoint> {

    /**
     * Looked up by radio each time a band cell is built; a missing entry or a null value makes
     * that band cell plain text.
     */
    private final Map<Radio, Paint> radioPaints;

    public AccessPointColumn() {
        // Starts from an empty map, so no radio gets a paint icon.
        this(new HashMap<Radio, Paint>());
    }

    public AccessPointColumn(Map<Radio, Paint> radioPaints) {
        super( Messages.getString("AccessPointColumn.Title") );
        this.radioPaints = radioPaints;
    }

    @Override
    public boolean isMultiCellColumn() {
        return true;
    }
    
    @Override
    public void buildCells(MultiCellBuilder builder, CompositeAccessPoint ap) {
        // The second argument, 4, matches the four cells each radio adds below.
        builder.addCellWithText( ap.getName(), 4);
        for( Radio each : ap.getRadios() ) {
            // Any radio that is not simulated must be a DefaultRadio, or the cast throws
            // ClassCastException.
            if( each.isSimulated() ) {
                addSimulatedRadioCells(builder, (SimulatedRadio) each);
            } else {
                addMeasuredRadioCells(builder, (DefaultRadio) each);
            }
        }
        
    }

    private void addSimulatedRadioCells(MultiCellBuilder builder, SimulatedRadio radio) {
        String bandName = radio.getWlanBand().getBandName();
        if (radioPaints.get(radio) != null) {
            builder.addCellWithImageAndTextInRows(createImageWith(radioPaints.get(radio)), bandName);
        } else {
            builder.addCellWithText(bandName);
        }
        builder.addCellWithText( radio.getChannel().toString() );
        builder.addCellWithText( Double.toString(radio.getTransmitPower().toMilliWatts()) + " mW" );
        builder.addCellWithText( radio.getAntennaType().getName() );
    }

    private BufferedImage createImageWith(Paint paint) {
        // TYPE_4BYTE_ABGR has an alpha channel and starts fully transparent, so only the 16x16
        // circle shows.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setPaint(paint);
            graphics.fillOval(0, 0, image.getWidth(), image.getHeight());
        } finally {
            // Disposed in finally so the graphics context is released even if painting throws.
            graphics.dispose();
        }
        return image;
    }

    private void addMeasuredRadioCells(MultiCellBuilder builder, DefaultRadio radio) {
        if (radioPaints.get(radio) != null) {
            // With a paint, the bands go in as an array with one entry per measurement beside the
            // icon; without one, they are joined by newlines into a single string.
            builder.addCellWithImageAndTextInRows(createImageWith(radioPaints.get(radio)), bandListFrom(radio.listAccessPointMeasurements()));
        } else {
            builder.addCellWithText( bandsFrom( radio.listAccessPointMeasurements() ) );
        }
        builder.addCellWithText( channelsFrom( radio.listAccessPointMeasurements() ) );
        // The value 2 brings this radio's cells to four: band, channel and this one.
        builder.addCellWithText( macSsidPairsFrom( radio.listAccessPointMeasurements() ), 2 );
    }
    
    private String[] bandListFrom(List<AccessPointMeasurement> measurements) {
        String[] result = new String[measurements.size()];
        for (int index=0; index<measurements.size(); index++) {
            result[index] = measurements.get(index).getWlanBand().getBandName();
        }
        return result;
    }

    private static String macSsidPairsFrom( List<AccessPointMeasurement> list ) {
        return new DelimiterFormatter<AccessPointMeasurement>( "\n" ) {
            @Override
            public String getString( AccessPointMeasurement t ) {
                return String.format("%s, %s", t.getMac(), t.getNetwork().toString());
            }
        }.format( list.iterator() );
    }
    
    private static String channelsFrom( List<AccessPointMeasurement> list ) {
        return new DelimiterFormatter<AccessPointMeasurement>("\n") {
            @Override
            public String getString( AccessPointMeasurement t ) {
                // Combines each measurement's channel with the extension channel from
                // getNRadioInformation, giving one line per measurement.
                return new CombinedChannel(t.getChannel(), t.getNRadioInformation().getExtensionChannel()).toString();
            }
        }.format( list.iterator() );
    }

    private static String bandsFrom( List<AccessPointMeasurement> list ) {
        return new DelimiterFormatter<AccessPointMeasurement>( "\n" ) {
            @Override
            public String getString( AccessPointMeasurement t ) {
                return t.getWlanBand().getBandName();
            }
        }.format( list.iterator() );
    }

    @Override
    public void buildCell( CellBuilder cellBuilder, CompositeAccessPoint accessPoint ) {
        throw new UnsupportedOperationException( "If you end up here, then I've made a mistake" );
    }


    @Override
    public void buildHeader(CellBuilder cellBuilder) {
        super.buildHeader(cellBuilder);
        cellBuilder.getCell().setColspan(4);
    }

}
