/*
 * Pairs a JFreeChart series collection with a list of access point measurements and gives each
 * measurement a chart colour, taken in list order from a fresh DefaultDrawingSupplier. A
 * measurement's series is found by its position in the list, so the collection's series must have
 * been added in the same order as the list. Colours can be fetched either by that series index or
 * by the measurement itself.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class ScanningTimeSeries {
    
    private final TimeSeriesCollection timeSeriesCollection;
    private final List<AccessPointMeasurement> accessPointMeasurements;
    private final List<Paint> paints;
    /**
     * A HashMap, so lookups go by the equals and hashCode of AccessPointMeasurement.
     */
    private final Map<AccessPointMeasurement, Paint> paintsByApm;
    
    public ScanningTimeSeries(TimeSeriesCollection timeSeriesCollection,
            List<AccessPointMeasurement> accessPointMeasurements) {
        this.timeSeriesCollection = timeSeriesCollection;
        this.accessPointMeasurements = accessPointMeasurements;
        paints = new ArrayList<>();
        paintsByApm = new HashMap<>();
        // A new supplier is made for each instance, so every instance hands out the same colour
        // sequence: the first measurement gets the supplier's first paint, the second gets the
        // next, and so on.
        final DefaultDrawingSupplier drawingSupplier = new DefaultDrawingSupplier();
        for (AccessPointMeasurement each : accessPointMeasurements) {
            final Paint paint = drawingSupplier.getNextPaint();
            paints.add(paint);
            paintsByApm.put(each, paint);
        }
    }
    
    public TimeSeriesCollection getTimeSeriesCollection() {
        return timeSeriesCollection;
    }
    
    public TimeSeries timeSeriesFor(AccessPointMeasurement measurement) {
        return timeSeriesCollection.getSeries(seriesIndexFor(measurement));
    }
    
    /**
     * This is the list position, or -1 when the measurement is absent, and it serves as the series
     * index in the collection.
     */
    public int seriesIndexFor(AccessPointMeasurement accessPointMeasurement) {
        return accessPointMeasurements.indexOf(accessPointMeasurement);
    }
    
    /**
     * The index follows list order, the same order the paints were added in the constructor.
     */
    public Paint getPaint(int seriesIndex) {
        return paints.get(seriesIndex);
    }
    
    public Paint getPaint(AccessPointMeasurement accessPointMeasurement) {
        return paintsByApm.get(accessPointMeasurement);
    }
    
    public List<AccessPointMeasurement> getAccessPointMeasurements() {
        return accessPointMeasurements;
    }
}
