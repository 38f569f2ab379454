/*
 * Draws one frequency band's signal strength over the visible time window as one polyline per
 * radio on a canvas, with one vertex for each whole second that has measurements. Changes to the
 * radio list, selection, highlight set or power scale all call update(), and doUpdate repaints
 * everything from the model's scannings. Scannings are first bucketed by second, then averaged per
 * radio through the view offset manager, and the resulting shapes are sorted into four layers that
 * are painted in order. Mouse handlers map the pointer height back to a dBm value, toggle
 * selection on clicks and drive hover highlighting through a helper that also hit-tests the drawn
 * lines. Holding the special action key while the pointer is over the pane adds shaded min/max
 * bands for selected or highlighted radios.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.math.series.VarianceMinMaxCalculator;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.survey.sinspector.styled.StyledLine;
import com.sellenia.sitesurvey.ui.survey.sinspector.styled.StyledPolygon;
import com.sellenia.sitesurvey.ui.survey.sinspector.styled.StyledShape;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.SetChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

/**
 * Repaints only through doUpdate; every listener and handler below requests a repaint with
 * update() instead of drawing directly.
 */
public class SInspectorSignalsView extends SInspectorAbstractTimeBasedView {
    
    //In millis, a gap between measurements of at least this long breaks the signal line
    private static final int SPLIT_SIGNAL_THRESHOLD_MILLIS = 5000;
    
    /**
     * Layers are painted in ascending index order, so LAYER_HI ends up on top and LAYER_LOW, which
     * also holds the range polygons, is painted first.
     */
    private static final int LAYER_LOW = 0;
    private static final int LAYER_MID = 1;
    private static final int LAYER_HIGHLIGHT = 2;
    private static final int LAYER_HI = 3;
    
    /**
     * Vertical axis bounds in dBm; values outside them are clamped to the top or bottom edge, and
     * POWER_RANGE works out to 75.
     */
    public static final double POWER_RANGE_LOW = -95;
    public static final double POWER_RANGE_HIGH = -20;
    public static final double POWER_RANGE = Math.abs(POWER_RANGE_LOW - POWER_RANGE_HIGH);

    private final FrequencyBand band;
    /**
     * Receives every drawn radio line so it can hit-test hovers and clicks; its shapes are cleared
     * at the start of each repaint.
     */
    private final SInspectorRadioHoverHelper hoverHelper;
    private final ObjectProperty<List<SInspectorScaleHelper.ScaleEntry>> powerScales;
    private final ViewOffsetManager viewOffsetManager;

    /**
     * A value of -1 in both coordinates means no press is pending.
     */
    private double pressX = -1;
    private double pressY = -1;

    //Whether the min/max range of selected or highlighted signals is drawn
    private boolean showSignalRange = false;
    
    /**
     * The band fixes which radio, selection and highlight collections of the model this view
     * listens to and draws.
     */
    public SInspectorSignalsView(SInspectorStyle style,
                                 SInspectorModel model,
                                 FrequencyBand band,
                                 ViewOffsetManager viewOffsetManager) {
        super(
            style, model,
            "SInspectorSignalsView."+ band.getName(),
            band, true,false);
        this.band = band;
        this.viewOffsetManager = viewOffsetManager;
        this.hoverHelper = new SInspectorRadioHoverHelper(model, band);
        
        // Each of these three collections feeds the colour, layer and set of lines drawn, so any
        // change triggers a full repaint.
        model.radiosProperty(band).addListener(new ListChangeListener<SInspectorRadio>() {
            @Override
            public void onChanged(Change<? extends SInspectorRadio> c) {
                update();
            }
        });
        model.selectedRadiosProperty(band).addListener(new SetChangeListener<SInspectorRadio>() {
            @Override
            public void onChanged(Change<? extends SInspectorRadio> change) {
                update();
            }
        });
        model.highlightedRadiosProperty(band).addListener(new SetChangeListener<SInspectorRadio>() {
            @Override
            public void onChanged(Change<? extends SInspectorRadio> change) {
                update();
            }
        });
        
        // The press position is stored so the release handler can tell a click from a drag.
        getPane().addEventHandler(MouseEvent.MOUSE_PRESSED, (e) -> {
            pressX = e.getX();
            pressY = e.getY();
        });
        // Selection toggles only when the release happens at exactly the press coordinates, so any
        // drag leaves the selection unchanged; Ctrl is passed through to the helper.
        getPane().addEventHandler(MouseEvent.MOUSE_RELEASED, (e) -> {
          if (pressX == e.getX() && pressY == e.getY()) {
              hoverHelper.handleToggleSelection(e.getX(), e.getY(), e.isControlDown());
          }
          pressX = -1;
          pressY = -1;
        });
        // Inverts toRelativeYPosition: at a quarter of the canvas height, relative is 0.25 and the
        // hover power is -95 + 0.75 * 75 = -38.75 dBm.
        getPane().addEventHandler(MouseEvent.MOUSE_MOVED, (e) -> {
            double relative = e.getY() / getCanvas().getHeight();
            model.hoverPowerProperty().set(Power.dBm(POWER_RANGE_LOW + (1 - relative) * POWER_RANGE));
            hoverHelper.handleMouseHoverHighlight(e.getX(), e.getY());
        });
        
        // A single handler instance is kept so the exit handler can remove exactly the filters
        // that the enter handler added.
        EventHandler<KeyEvent> handler = (e) -> {
            updateShouldShowSignalRange(ShortcutKeyUtility.isSpecialActionKeyDown(e));
        };
        // The filters sit on the scene, not the pane, so key presses reach this view while the
        // pointer is over it even without focus; the current key state is checked right away as
        // well.
        getPane().addEventHandler(MouseEvent.MOUSE_ENTERED, (e) -> {
            getPane().getScene().addEventFilter(KeyEvent.KEY_PRESSED, handler);
            getPane().getScene().addEventFilter(KeyEvent.KEY_RELEASED, handler);
            updateShouldShowSignalRange(ShortcutKeyUtility.isSpecialActionKeyDown(e));
        });
        // Leaving the pane drops the key filters, hides the range bands, clears the hover power
        // and hands the helper NaN coordinates instead of a pointer position.
        getPane().addEventHandler(MouseEvent.MOUSE_EXITED, (e) -> {
            getPane().getScene().removeEventFilter(KeyEvent.KEY_RELEASED, handler);
            getPane().getScene().removeEventFilter(KeyEvent.KEY_PRESSED, handler);
            updateShouldShowSignalRange(false);
            model.hoverPowerProperty().set(null);
            hoverHelper.handleMouseHoverHighlight(Double.NaN, Double.NaN);
        });
        
        SInspectorHoverController.createForPower(
            style, getPane(), true,
            getModel().hoverPowerProperty(),
            getModel().zoomEnabledProperty(),
            POWER_RANGE_LOW, POWER_RANGE_HIGH);
        // The scale entries depend on the canvas height property, and a new list causes a repaint
        // so the tick marks follow resizing.
        this.powerScales = SInspectorScaleHelper.powerScales(
            POWER_RANGE_LOW, POWER_RANGE_HIGH,
            getCanvas().heightProperty(), 14);
        powerScales.addListener((ChangeListener<? super Object>) (ob,o,n) -> update());
    }

    /**
     * Repaints only when the flag actually changes, so repeated key events while the key is held
     * do not each cause a redraw.
     */
    private void updateShouldShowSignalRange(boolean showSignalRange) {
        if (showSignalRange != this.showSignalRange) {
            this.showSignalRange = showSignalRange;
            update();
        }
    }

    /**
     * Each repaint rebuilds the canvas from scratch: background, the signal lines for the visible
     * interval, then the power scale, frame, bookmarks and focus time. With no time interval, only
     * the background and the items after the lines are drawn.
     */
    @Override
    protected void doUpdate() {
        double completeWidth = getCanvas().getWidth();
        double completeHeight = getCanvas().getHeight();
        Rectangle2D completeBounds = new Rectangle2D(0, 0, completeWidth, completeHeight);
        GraphicsContext gc = getCanvas().getGraphicsContext2D();
        
        // Cleared before drawing so the hover helper only knows about lines from this repaint.
        hoverHelper.clearRadioShapes();
        gc.setFill(getStyle().getGraphBackgroundPaint());
        gc.fillRect(0, 0, completeWidth, completeHeight);
        gc.setStroke(getStyle().getOverlayPaint());
        gc.setFont(getStyle().getSmallFont());
        
        TimeInterval time = getTimeInterval().get();
        if (time != null) {
            long timeStart = time.start().asJavaUtilDate().getTime();
            long timeEnd = time.end().asJavaUtilDate().getTime();
            long timeDiff = timeEnd - timeStart;
            
            Set<SInspectorRadio> selected = getModel().selectedRadiosProperty(band);
            Set<SInspectorRadio> highlighted = getModel().highlightedRadiosProperty(band);
            // Index positions match the LAYER_* constants; the four lists are filled during the
            // loop and painted only after every radio has been handled.
            List<List<StyledShape>> layers = new ArrayList<>();
            layers.add(new LinkedList<>());
            layers.add(new LinkedList<>());
            layers.add(new LinkedList<>());
            layers.add(new LinkedList<>());
            // Find the range of scannings overlapping the visible interval
            List<SInspectorScanning> list = getModel().scanningsProperty();
            // startIdx ends up at the scanning just before the first one that intersects the
            // window, or 0 if the first one intersects; with no intersection at all, both indices
            // end at the last element.
            int startIdx = 0;
            int endIdx = list.size() - 1;
            boolean seenStart = false;
            for (int i=0; i<list.size(); i++) {
                SInspectorScanning scanning = list.get(i);
                TimeInterval scanningTime = scanning.getScanning().getTimeInterval();
                if (!seenStart) {
                    if (scanningTime.intersects(time)) {
                        seenStart = true;
                        endIdx = i;
                    } else {
                        startIdx = i;
                    }
                } else {
                    // After the first hit, the range keeps growing while scannings start before
                    // the window ends; the first one that starts at or after the end stops the
                    // scan.
                    if (scanningTime.start().isBefore(time.end())) {
                        endIdx = i;
                    } else {
                        break;
                    }
                }
            }
            // Group scannings by the whole seconds they cover
            Map<Long, List<SInspectorScanning>> milliScannings = new HashMap<>();
            for (int i=startIdx; i<=endIdx; i++) {
                SInspectorScanning scanning = list.get(i);
                TimeInterval scanningTime = scanning.getScanning().getTimeInterval();
                long scanningTimeStart = scanningTime.start().asJavaUtilDate().getTime();
                long scanningTimeEnd = scanningTime.end().asJavaUtilDate().getTime();
                // The start is clipped to the window and floored to a whole second; for a scanning
                // from 12,300 to 14,100 ms with the window starting at 10,000, it is listed under
                // 12,000, 13,000 and 14,000.
                long startMillis = Math.max(scanningTimeStart, timeStart);
                if (startMillis % 1000 != 0) {
                    startMillis -= startMillis % 1000;
                }
                // A scanning that spans several seconds is added to each of those buckets, so its
                // measurements count toward every second it touches.
                for (long milli = startMillis; milli <= scanningTimeEnd; milli += 1000) {
                    List<SInspectorScanning> scannings = milliScannings.get(milli);
                    if (scannings == null) {
                        scannings = new LinkedList<>();
                        milliScannings.put(milli, scannings);
                    }
                    scannings.add(scanning);
                }
            }
            // Hold each radio's most recent vertex and the second it was drawn for, so consecutive
            // seconds can be joined and long gaps detected; the min and max maps are only filled
            // while range bands are drawn.
            Map<SInspectorRadio, Point2D> lastAveragePoints = new HashMap<>();
            Map<SInspectorRadio, Point2D> lastMaxPoints = new HashMap<>();
            Map<SInspectorRadio, Point2D> lastMinPoints = new HashMap<>();
            Map<SInspectorRadio, Long> lastMilliseconds = new HashMap<>();
            // Floored to a whole second so the loop can match the bucket keys, which are all
            // multiples of 1000.
            long startMilli = (timeStart % 1000 == 0) ? timeStart : timeStart - (timeStart % 1000);
            // The loop advances one millisecond at a time, but only whole-second values find a
            // bucket, so each second is drawn at most once.
            for (long milli = startMilli; milli <= timeEnd; milli++) {
                // With a window from 10,000 to 70,000 ms, second 40,000 spans x from 0.5 to about
                // 0.517; the vertex is placed at xEnd.
                double xStart = ((double) milli - timeStart) / timeDiff;
                double xEnd = ((double) (milli + 1000) - timeStart) / timeDiff;
                List<SInspectorScanning> scannings = milliScannings.get(milli);
                if (scannings != null) {
                    // Every radio of the band is checked against every scanning in the bucket, and
                    // all of its measurements in that second go into one average/min/max
                    // calculator.
                    for (SInspectorRadio radio : getModel().radiosProperty(band)) {
                        VarianceMinMaxCalculator calculator = new VarianceMinMaxCalculator();
                        for (SInspectorScanning scanning : scannings) {
                            List<Measurement> measurements = scanning.getMeasurementsByRadio().get(radio);
                            if (measurements != null) {
                                measurements.forEach((m) -> {
                                    Power power = m.getStationMeasurement().getSignalStrength();
                                    // Each raw signal strength is adjusted by the offset manager
                                    // for its channel and scanning unit before it counts toward
                                    // the statistics.
                                    double value =  viewOffsetManager.offsetSurveyInspector(
                                            power,
                                            m.getStationMeasurement().getChannel(),
                                            scanning.getScanning().getScanningUnit()).dBmValue();
                                    calculator.update(value);
                                });
                            }
                        }
                        double averageYPosition = Double.NaN;
                        double minYPosition = Double.NaN;
                        double maxYPosition = Double.NaN;
                        // Radios with no measurement in this second keep NaN and draw nothing,
                        // which leaves a gap before their next vertex.
                        if (calculator.getCount() > 0) {
                            averageYPosition = toRelativeYPosition(calculator.getAverage());
                            minYPosition = toRelativeYPosition(calculator.getMinValue());
                            maxYPosition = toRelativeYPosition(calculator.getMaxValue());
                        }
                        if (!Double.isNaN(averageYPosition)) {
                            // The first vertex of a radio has no previous second, so diff defaults
                            // to the threshold, which forces a fresh segment start.
                            long diff = SPLIT_SIGNAL_THRESHOLD_MILLIS;
                            Long lastMilli = lastMilliseconds.put(radio, milli);
                            if (lastMilli != null)
                               diff = milli - lastMilli;
                            Point2D measurementAverage = new Point2D(
                                    relativeToPixelX(completeBounds, xEnd),
                                    relativeToPixelY(completeBounds, averageYPosition));
                            // Joins to the previous vertex unless the radio was last seen 5000 ms
                            // or more ago; for example, seconds 12,000 and 20,000 give diff 8000,
                            // so a short flat segment is drawn within second 20,000 instead.
                            Point2D lastAverage = wrapIntoLastPoint(
                                    diff, radio,
                                    lastAveragePoints, measurementAverage,
                                    completeBounds, xStart, averageYPosition);
                            boolean selectedLine = false;
                            boolean highlightedLine = false;
                            List<StyledShape> layer;
                            // Selected and highlighted radios both go to the top layer; the
                            // own-radio test decides between the middle and bottom layers for the
                            // rest.
                            if (selected.contains(radio)) {
                                layer = layers.get(LAYER_HI);
                                selectedLine = true;
                            } else if (highlighted.contains(radio)) {
                                layer = layers.get(LAYER_HI);
                                highlightedLine = true;
                            } else if (radio.isMy()) {
                                layer = layers.get(LAYER_MID);
                            } else {
                                layer = layers.get(LAYER_LOW);
                            }
                            
                            // The band is a quadrilateral from the previous min and max to the
                            // current ones, shaded in the radio's colour at 30% opacity and placed
                            // in the bottom layer so every line is painted over it.
                            if (showSignalRange && (selectedLine || highlightedLine)) {
                                Point2D measurementMinAverage = new Point2D(
                                        relativeToPixelX(completeBounds, xEnd),
                                        relativeToPixelY(completeBounds, minYPosition));
                                Point2D lastMinAverage = wrapIntoLastPoint(
                                        diff, radio,
                                        lastMinPoints, measurementMinAverage,
                                        completeBounds, xStart, minYPosition);
                                Point2D measurementMaxAverage = new Point2D(
                                        relativeToPixelX(completeBounds, xEnd),
                                        relativeToPixelY(completeBounds, maxYPosition));
                                Point2D lastMaxAverage = wrapIntoLastPoint(
                                        diff, radio,
                                        lastMaxPoints, measurementMaxAverage,
                                        completeBounds, xStart, maxYPosition);
                                // Vertex order previous-min, current-min, current-max,
                                // previous-max walks the outline without crossing.
                                double[] coordinateX = {
                                    lastMinAverage.getX(),
                                    measurementMinAverage.getX(),
                                    measurementMaxAverage.getX(),
                                    lastMaxAverage.getX()};
                                double[] coordinateY = {
                                    lastMinAverage.getY(),
                                    measurementMinAverage.getY(),
                                    measurementMaxAverage.getY(),
                                    lastMaxAverage.getY()};
                                Color c = radio.getColor() == null
                                    ? getStyle().getDisabledRadioColor()
                                    : radio.getColor();
                                StyledPolygon polygon = new StyledPolygon(
                                    new Color(c.getRed(), c.getGreen(), c.getBlue(), 0.3),
                                    coordinateX, coordinateY);
                                layers.get(LAYER_LOW).add(polygon);
                            }
                            // Called after any band polygon, so within a layer the line is added
                            // after its band.
                            addLineToLayer(layers, radio, layer, selectedLine, highlightedLine,
                                    lastAverage, measurementAverage);
                        }
                    }
                }
            }
            
            // Shapes are painted layer by layer, so later layers cover earlier ones wherever they
            // overlap.
            for (List<StyledShape> styledShapes : layers) {
                for (StyledShape styledShape : styledShapes) {
                    styledShape.paintTo(gc);
                }
            }
        }

        // The scale and frame are painted after the signals so they stay visible on top of them;
        // the frame has left, bottom and right edges but no top.
        SInspectorScaleHelper.updateScale(gc, powerScales.get(), completeHeight, completeWidth, false);
        gc.setLineWidth(1);
        gc.setStroke(getStyle().getOverlayPaint());
        gc.strokeLine(completeBounds.getMinX(), completeBounds.getMinY(), completeBounds.getMinX(), completeBounds.getMaxY());
        gc.strokeLine(completeBounds.getMinX(), completeBounds.getMaxY(), completeBounds.getMaxX(), completeBounds.getMaxY());
        gc.strokeLine(completeBounds.getMaxX(), completeBounds.getMinY(), completeBounds.getMaxX(), completeBounds.getMaxY());
        paintSurveyBookmarks();
        paintFocusTime();
    }

    /**
     * Relative coordinates run from 0 to 1 across the bounds; 0.5 on a 400-pixel-wide canvas gives
     * x = 200.
     */
    private double relativeToPixelX(Rectangle2D completeBounds, double x) {
        return completeBounds.getMinX() + x * completeBounds.getWidth();
    }

    private double relativeToPixelY(Rectangle2D completeBounds, double y) {
        return completeBounds.getMinY() + y * completeBounds.getHeight();
    }

    /**
     * Clamps to the power range, then maps high power toward the top: -20 dBm gives 0, -57.5 gives
     * 0.5, and -100 is clamped to -95 and gives 1.
     */
    private double toRelativeYPosition(double signalStrengthDbm) {
        if (signalStrengthDbm < POWER_RANGE_LOW)
            signalStrengthDbm = POWER_RANGE_LOW;
        else if (signalStrengthDbm > POWER_RANGE_HIGH)
            signalStrengthDbm = POWER_RANGE_HIGH;
        return 1 - (signalStrengthDbm - POWER_RANGE_LOW) / POWER_RANGE;
    }
   
    /**
     * Always stores the new point as the radio's latest, then returns the start for the segment
     * ending there: the stored previous point, or a point at xStart and the same height when none
     * exists or the gap reached the threshold.
     */
    private Point2D wrapIntoLastPoint(
            long diff, SInspectorRadio radio, Map<SInspectorRadio, Point2D> lastPoints,
            Point2D point, Rectangle2D completeBounds, double xStart, double yPosition) {
        Point2D lastPoint = lastPoints.put(radio, point);
        if (lastPoint == null 
                || diff >= SPLIT_SIGNAL_THRESHOLD_MILLIS) {
            return new Point2D(
                    relativeToPixelX(completeBounds, xStart),
                    relativeToPixelY(completeBounds, yPosition));
        }
        return lastPoint;
    }

    /**
     * Selected or hovered radios first get a wider line in the selection or hover colour in
     * LAYER_HIGHLIGHT, which sits below LAYER_HI and so shows as an outline around the radio's own
     * line. Radios without a colour use the style's disabled colour, and the line width depends on
     * whether the radio is the user's own.
     */
    private void addLineToLayer(List<List<StyledShape>> layers, SInspectorRadio radio, List<StyledShape> layer, boolean isSelected, boolean isHighlighted, Point2D lastPoint, Point2D point) {
        if (isSelected) {
            layers.get(LAYER_HIGHLIGHT).add(new StyledLine(getStyle().getSelectionHighlightColor(), lastPoint, point, getStyle().getSelectedSignalWidth()));
        } else if (isHighlighted) {
            layers.get(LAYER_HIGHLIGHT).add(new StyledLine(getStyle().getHoverHighlightColor(), lastPoint, point, getStyle().getSelectedSignalWidth()));
        }
        StyledLine line = new StyledLine(
            radio.getColor() == null ? getStyle().getDisabledRadioColor() : radio.getColor(),
            lastPoint, point, radio.isMy() ? getStyle().getMySignalWidth() : getStyle().getOtherSignalWidth());
        layer.add(line);
        hoverHelper.addRadioShape(radio, line);
    }
    
    /**
     * Value key pairing a scanning unit with a radio; equality and hash cover both fields and
     * allow either one to be null.
     */
    private static class ScanningUnitRadio {
        private final ScanningUnit scanningUnit;
        private final SInspectorRadio measuredRadio;
        public ScanningUnitRadio(ScanningUnit scanningUnit, SInspectorRadio radio) {
            this.scanningUnit = scanningUnit;
            this.measuredRadio = radio;
        }
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((measuredRadio == null) ? 0 : measuredRadio.hashCode());
            result = prime * result + ((scanningUnit == null) ? 0 : scanningUnit.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ScanningUnitRadio other = (ScanningUnitRadio) obj;
            if (measuredRadio == null) {
                if (other.measuredRadio != null)
                    return false;
            } else if (!measuredRadio.equals(other.measuredRadio))
                return false;
            if (scanningUnit == null) {
                if (other.scanningUnit != null)
                    return false;
            } else if (!scanningUnit.equals(other.scanningUnit))
                return false;
            return true;
        }
        
    }
    
    /**
     * Holds a drawn position together with a time in milliseconds.
     */
    private static class MeasurementPoint {
        private final Point2D point;
        private final long time;

        public MeasurementPoint(Point2D point, long time) {
            this.point = point;
            this.time = time;
        }
    }
}
