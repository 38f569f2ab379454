/*
 * Report table column that lays each composite access point out four cells wide. The name comes
 * first. Each simulated radio adds band, channel, transmit power and antenna. Each measured radio
 * adds bands, channels and a double-width MAC and network cell. An optional map from radio to
 * paint adds a small filled circle beside the band text. Because the column is multi-cell,
 * buildCells is its entry point, the header spans four cells and the single-cell buildCell throws.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.DefaultAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedAccessPoint;
import com.sellenia.sitesurvey.ui.measurement.CombinedChannel;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessPointColumn extends ReportTableColumn<CompositeAccessPoint> {
    
    /**
     * Radios without an entry get text-only band cells; the default constructor passes an empty
     * map, so no icons appear.
     */
    private final Map<AccessPoint, Paint> radioPaints;

    public AccessPointColumn() {
        this(new HashMap<AccessPoint, Paint>());
    }
    
    public AccessPointColumn(Map<AccessPoint, Paint> radioPaints) {
        super(Messages.getString("AccessPointColumn.Title"));
        this.radioPaints = radioPaints;
    }

    @Override
    public boolean isMultiCellColumn() {
        return true;
    }

    @Override
    public void buildCells(MultiCellBuilder builder, CompositeAccessPoint ap) {
        // The name spans four cells, matching the header colspan, and each radio's cells then add
        // up to that same width.
        builder.addCellWithText(ap.getName(), 4);
        for (AccessPoint each : ap.getAccessPoints()) {
            // The cast relies on every non-simulated radio being a DefaultAccessPoint; any other
            // type throws ClassCastException.
            if (each.isSimulated()) { 
                addSimulatedRadioCells(builder, (SimulatedAccessPoint) each);
            } else {
                addMeasuredRadioCells(builder, (DefaultAccessPoint) each);
            }
        }
    }

    private void addSimulatedRadioCells(MultiCellBuilder builder, SimulatedAccessPoint radio) {
        String bandName = radio.getWlanBand().getBandName();
        if (radioPaints.get(radio) != null) {
            builder.addCellWithImageAndTextInRows(createImageWith(radioPaints.get(radio)), bandName);
        } else {
            builder.addCellWithText(bandName);
        }
        builder.addCellWithText(radio.getChannel().toString());
        // Power is shown as Double.toString gives it, for example 100.0 mW.
        builder.addCellWithText(Double.toString(radio.getTransmitPower().toMilliWatts()) + " mW");
        builder.addCellWithText(radio.getAntennaType().getName());
    }
    
    private BufferedImage createImageWith(Paint paint) {
        // A 16 by 16 image with alpha keeps the corners outside the oval transparent, and
        // antialiasing smooths the circle's edge.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2 = image.createGraphics(); 
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setPaint(paint);
            g2.fillOval(0, 0, image.getWidth(), image.getHeight());
        } finally {
            g2.dispose();
        }
        return image;
    }

    /**
     * A measured radio may hold several measurements. Each cell lists one line per measurement in
     * list order, so lines in the band, channel and MAC cells line up.
     */
    private void addMeasuredRadioCells(MultiCellBuilder builder, DefaultAccessPoint radio) {
        if (radioPaints.get(radio) != null) {
            builder.addCellWithImageAndTextInRows(createImageWith(radioPaints.get(radio)),
                                                  bandListFrom(radio.listAccessPointMeasurements()));    
        } else {
            builder.addCellWithText(bandsFrom(radio.listAccessPointMeasurements()));
        }
        builder.addCellWithText(channelsFrom(radio.listAccessPointMeasurements()));
        // Spans two cells so a measured radio also totals four.
        builder.addCellWithText(macSsidPairsFrom(radio.listAccessPointMeasurements()), 2);
    }
    
    /**
     * Array form for the image cell, one band name per measurement, where the text cells use
     * newline-joined strings instead.
     */
    private String [] bandListFrom(List<AccessPointMeasurement> measurements) {
        String [] result = new String[measurements.size()];
        for (int index = 0; index < measurements.size(); index++) {
            result[index] = measurements.get(index).getWlanBand().getBandName();
        }
        return result;
    }

    private static String macSsidPairsFrom(List<AccessPointMeasurement> list) {
        return new DelimiterFormatter<AccessPointMeasurement>("\n") {
            @Override
            public String getString(AccessPointMeasurement t) {
                return String.format("%s, %s", t.getMac(), t.getNetwork().toString());
            }
        }.format(list.iterator());
    }

    private static String channelsFrom(List<AccessPointMeasurement> list) {
        return new DelimiterFormatter<AccessPointMeasurement>("\n") {
            @Override
            public String getString(AccessPointMeasurement t) {
                // Pairs the primary channel with the extension channel from the N radio
                // information.
                return new CombinedChannel(t.getChannel(), t.getNRadioInformation().getExtensionChannel()).toString();
            }
        }.format(list.iterator());
    }

    private static String bandsFrom(List<AccessPointMeasurement> list) {
        return new DelimiterFormatter<AccessPointMeasurement>("\n") {
            @Override
            public String getString(AccessPointMeasurement t) {
                return t.getWlanBand().getBandName();
            }
        }.format(list.iterator());
    }

    @Override
    public void buildCell(CellBuilder cellBuilder, CompositeAccessPoint accessPoint) {
        throw new UnsupportedOperationException("If you end up here, then I've made a mistake");
    }

    @Override
    public void buildHeader(CellBuilder cellBuilder) {
        // The header keeps its default content, then spans the four cells each row uses.
        super.buildHeader(cellBuilder);
        cellBuilder.getCell().setColspan(4);
    }
}
