/*
 * Draws a chart of signal strength over time for one frequency band onto the inspector canvas,
 * with one polyline per radio and an optional shaded min/max band for selected or highlighted
 * radios. The constructor wires model listeners, mouse and key handlers and a power scale so that
 * any relevant change calls update(), which leads to doUpdate. doUpdate finds the scannings that
 * overlap the visible time interval and groups them into one-second buckets. It then averages each
 * radio's offset-adjusted dBm per bucket and joins consecutive buckets into line segments,
 * collected in four layer lists and painted in layer order before the scale, border, bookmarks and
 * focus time. Every radio line is also handed to hoverHelper, so clicks and hovers on the canvas
 * can be mapped back to radios.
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
 * Time-based inspector view bound to a single band; all model queries below use this view's band.
 */
public class InspectorSignalsView extends InspectorAbstractTimeBasedView {
  
  /**
   * Gap between two buckets that have data for a radio at which its line is broken instead of
   * joined; with one-second buckets, a gap of five seconds or more starts a new segment.
   */
  private static final int SPLIT_SIGNAL_THRESHOLD_MILLIS = 5000;
  
  /**
   * Indices into the layer list built in doUpdate; layers are painted in index order, so each
   * later layer overdraws the earlier ones.
   */
  private static final int LAYER_LOW = 0;
  private static final int LAYER_MID = 1;
  private static final int LAYER_HIGHLIGHT = 2;
  private static final int LAYER_HI = 3;
  
  /**
   * Visible power window in dBm; toRelativeYPosition clamps values outside it, so -95 maps to the
   * bottom edge and -20 to the top.
   */
  public static final double POWER_RANGE_LOW = -95;
  public static final double POWER_RANGE_HIGH = -20;
  
  /**
   * Height of the power window, 75 dB, used to turn dBm into a 0..1 ratio and back.
   */
  public static final double POWER_RANGE = POWER_RANGE_HIGH - POWER_RANGE_LOW;
  
  private final FrequencyBand band;
  
  /**
   * Collects the line shapes drawn for each radio on every repaint and resolves pointer clicks and
   * hovers against them.
   */
  private final InspectorRadioHoverHelper hoverHelper;
  private final ObjectProperty<List<InspectorScaleHelper.ScaleEntry>> powerScales;
  
  private final ViewOffsetManager viewOffsetManager;
  
  /**
   * Pointer position at the last press, reset to -1 after each release; compared on release to
   * tell a click from a drag.
   */
  private double pressX = -1;
  private double pressY = -1;
  
  /**
   * True while the special action key is held with the pointer over the pane; switches on the
   * min/max shading in doUpdate.
   */
  private boolean showSignalRange = false;
  
  public InspectorSignalsView(InspectorModel model,
                              FrequencyBand band,
                              ViewOffsetManager viewOffsetManager) {
    super(model,
          "SInspectorSignalsView." + band.getName(),
          band,
          true,
          false);
    
    this.band = band;
    this.viewOffsetManager = viewOffsetManager;
    
    this.hoverHelper = new InspectorRadioHoverHelper(model, band);
    
    // Any change to the band's radio list, selection or highlight set triggers a repaint.
    model.radiosProperty(band).addListener((ListChangeListener<InspectorRadio>) change -> update());
    model.selectedRadiosProperty(band).addListener((SetChangeListener.Change<? extends InspectorRadio> change) -> update());
    model.highlightedRadiosProperty(band).addListener((SetChangeListener.Change<? extends InspectorRadio> change) -> update());
    
    getPane().addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
      pressX = event.getX();
      pressY = event.getY();
    });
    
    getPane().addEventHandler(MouseEvent.MOUSE_RELEASED, event -> {
      
      // Exact coordinate equality is required, so only a press and release at the same point
      // counts as a click; any movement skips the selection toggle.
      boolean notMoved = pressX == event.getX() && pressY == event.getY();
      
      if (notMoved) {
        // The Ctrl state is passed on so the helper can decide how the selection changes.
        hoverHelper.handleToggleSelection(event.getX(),
                                          event.getY(),
                                          event.isControlDown());
      }
      
      pressX = -1;
      pressY = -1;
    });
    
    getPane().addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
      // Inverse of toRelativeYPosition: with height 300 and y 150 the ratio is 0.5, giving -95 +
      // 0.5 * 75 = -57.5 dBm as the hovered power.
      double positionRatio = event.getY() / getCanvas().getHeight();
      model.hoverPowerProperty().set(Power.dBm(POWER_RANGE_LOW + (1.0 - positionRatio) * POWER_RANGE));
      hoverHelper.handleMouseHoverHighlight(event.getX(), event.getY());
    });
    
    // One handler serves both press and release, so the flag follows the key's current state
    // rather than toggling.
    EventHandler<KeyEvent> keyHandler =
        event -> updateShouldShowSignalRange(ShortcutKeyUtility.isSpecialActionKeyDown(event));
    
    // Key filters sit on the scene only while the pointer is inside the pane, so keys pressed
    // elsewhere do not change the shading; reading the modifier state from the enter event covers
    // a key already held when the pointer arrives.
    getPane().addEventHandler(MouseEvent.MOUSE_ENTERED, event -> {
      getPane().getScene().addEventFilter(KeyEvent.KEY_PRESSED, keyHandler);
      getPane().getScene().addEventFilter(KeyEvent.KEY_RELEASED, keyHandler);
      updateShouldShowSignalRange(ShortcutKeyUtility.isSpecialActionKeyDown(event));
    });
    
    // Undoes the enter handler: both filters are removed, shading is turned off, hover power is
    // cleared and NaN coordinates are passed to the helper in place of a pointer position.
    getPane().addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
      getPane().getScene().removeEventFilter(KeyEvent.KEY_RELEASED, keyHandler);
      getPane().getScene().removeEventFilter(KeyEvent.KEY_PRESSED, keyHandler);
      updateShouldShowSignalRange(false);
      model.hoverPowerProperty().set(null);
      hoverHelper.handleMouseHoverHighlight(Double.NaN, Double.NaN);
    });
    
    InspectorHoverController.createForPower(getPane(),
                                            true,
                                            getModel().hoverPowerProperty(),
                                            getModel().zoomEnabledProperty(),
                                            POWER_RANGE_LOW,
                                            POWER_RANGE_HIGH);
    
    // Scale entries are derived from the canvas height, so replacing the list after a resize
    // repaints the view.
    powerScales = InspectorScaleHelper.powerScales(POWER_RANGE_LOW,
                                                   POWER_RANGE_HIGH,
                                                   getCanvas().heightProperty(),
                                                   14);
    
    powerScales.addListener((ChangeListener<List<InspectorScaleHelper.ScaleEntry>>) (observable, oldValue, newValue) -> update());
  }
  
  /**
   * Repaints only when the flag actually changes, so repeated key-pressed events while the key is
   * held cost no extra paint.
   */
  private void updateShouldShowSignalRange(boolean newValue) {
    if (newValue != showSignalRange) {
      showSignalRange = newValue;
      update();
    }
  }
  
  /**
   * Repaints the whole canvas from the model; called after update() on any change wired in the
   * constructor.
   */
  @Override
  protected void doUpdate() {
    double w = getCanvas().getWidth();
    double h = getCanvas().getHeight();
    
    Rectangle2D plotBounds = new Rectangle2D(0, 0, w, h);
    
    GraphicsContext gc = getCanvas().getGraphicsContext2D();
    
    // Shapes from the previous paint are dropped before new ones are registered, so hit testing
    // matches only what is currently drawn.
    hoverHelper.clearRadioShapes();
    
    gc.setFill(InspectorStyle.getBackgroundColor());
    gc.fillRect(0, 0, w, h);
    
    gc.setStroke(InspectorStyle.COMPONENT_BORDER_COLOR);
    gc.setFont(InspectorStyle.SMALL_FONT);
    
    // With no visible interval, only the background, scale, border, bookmarks and focus time are
    // painted.
    TimeInterval currentInterval = getTimeInterval().get();
    if (currentInterval != null) {
      
      long firstVisibleTime = currentInterval.start().asJavaUtilDate().getTime();
      long endVisibleTime = currentInterval.end().asJavaUtilDate().getTime();
      
      long intervalLength = endVisibleTime - firstVisibleTime;
      
      Set<InspectorRadio> selectedRadios = getModel().selectedRadiosProperty(band);
      Set<InspectorRadio> highlightedRadios = getModel().highlightedRadiosProperty(band);
      
      // One list per LAYER_ constant, filled in this order so the index of each list equals its
      // constant.
      List<List<StyledShape>> layers = new ArrayList<>();
      layers.add(new LinkedList<>());
      layers.add(new LinkedList<>());
      layers.add(new LinkedList<>());
      layers.add(new LinkedList<>());
      
      List<InspectorScanning> scannings = getModel().scanningsProperty();
      // After the scan, beginIndex is the last scanning before the first one that intersects the
      // interval (or 0), and endIndex is the last one starting before the interval end; the early
      // break relies on scannings being ordered by time. If none intersect, beginIndex ends at the
      // last index; an empty list leaves endIndex at -1, so nothing is bucketed.
      int beginIndex = 0;
      int endIndex = scannings.size() - 1;
      
      boolean intervalStartSet = false;
      
      for (int i = 0; i < scannings.size(); i++) {
        
        TimeInterval timeInterval = scannings.get(i)
                                             .getScanning()
                                             .getTimeInterval();
        
        if (intervalStartSet) {
          
          if (timeInterval.start().isBefore(currentInterval.end())) {
            endIndex = i;
          } else {
            break;
          }
        } else {
          if (timeInterval.intersects(currentInterval)) {
            intervalStartSet = true;
            endIndex = i;
          } else {
            beginIndex = i;
          }
        }
      }
      
      // Scannings grouped into one-second buckets keyed by the bucket's start time
      Map<Long, List<InspectorScanning>> scanningsBySecond = new HashMap<>();
      
      for (int i = beginIndex; i <= endIndex; i++) {
        InspectorScanning scanning = scannings.get(i);
        
        TimeInterval ti = scanning.getScanning()
                                  .getTimeInterval();
        
        long start = ti.start().asJavaUtilDate().getTime();
        long end = ti.end().asJavaUtilDate().getTime();
        
        // The start is clipped to the visible start and rounded down to a whole second: start
        // 12,345 with visible start 10,000 becomes bucket key 12,000.
        long intervalStart = Math.max(start, firstVisibleTime);
        
        if ((intervalStart % 1000) != 0) {
          intervalStart = intervalStart - (intervalStart % 1000);
        }
        
        // Adds the scanning to every bucket up to and including its end, so a scanning from 12,345
        // to 14,100 lands in buckets 12,000, 13,000 and 14,000.
        for (long time = intervalStart; time <= end; time += 1000) {
          
          List<InspectorScanning> intervalScannings = scanningsBySecond.get(time);
          
          if (intervalScannings == null) {
            intervalScannings = new LinkedList<>();
            scanningsBySecond.put(time, intervalScannings);
          }
          
          intervalScannings.add(scanning);
        }
        
      }
      
      Map<InspectorRadio, Point2D> lastMeanPoints = new HashMap<>();
      Map<InspectorRadio, Point2D> lastMaxPoints = new HashMap<>();
      Map<InspectorRadio, Point2D> lastMinPoints = new HashMap<>();
      Map<InspectorRadio, Long> lastTimes = new HashMap<>();
      
      // Rounded down the same way as the bucket keys, so the loop below lands on the same
      // whole-second values.
      long timeStart = firstVisibleTime % 1000 == 0 ?
                       firstVisibleTime :
                       firstVisibleTime - (firstVisibleTime % 1000);
      
      // Steps one millisecond at a time; only the times that equal a bucket key (whole seconds)
      // find data, and all other steps are skipped by the null check.
      for (long time = timeStart; time <= endVisibleTime; time++) {
        
        // Each bucket spans one second of the visible interval: with visible start 10,000, length
        // 60,000 and time 12,000, startRelative is 0.0333 and endRelative is 0.05.
        double startRelative = ((double) (time - firstVisibleTime)) / intervalLength;
        double endRelative = ((double) (time + 1000 - firstVisibleTime)) / intervalLength;
        
        List<InspectorScanning> intervalScannings = scanningsBySecond.get(time);
        
        if (intervalScannings != null) {
          
          // A fresh calculator per radio collects every measurement of that radio across all
          // scannings in this bucket.
          for (InspectorRadio radio : getModel().radiosProperty(band)) {
            
            VarianceMinMaxCalculator vmmc = new VarianceMinMaxCalculator();
            
            for (InspectorScanning scanning : intervalScannings) {
              
              List<Measurement> measurements = scanning.getMeasurementsByRadio()
                                                       .get(radio);
              
              if (measurements != null) {
                measurements.forEach(m -> {
                  
                  Power signalStrength = m.getStationMeasurement()
                                          .getSignalStrength();
                  
                  // The raw strength is first adjusted by the offset manager for its channel and
                  // scanning unit, and only the adjusted dBm value enters the statistics.
                  vmmc.update(viewOffsetManager
                                  .offsetSurveyInspector(
                                      signalStrength,
                                      m.getStationMeasurement().getChannel(),
                                      scanning.getScanning().getScanningUnit()
                                  )
                                  .dBmValue());
                  
                });
              }
              
            }
            
            double relativeSignalStrength = Double.NaN;
            double relativeMinSignalStrength = Double.NaN;
            double relativeMaxSignalStrength = Double.NaN;
            
            // Radios without measurements in this bucket keep NaN and draw nothing; their
            // lastTimes entry is left untouched, so the gap to their next bucket keeps growing.
            if (vmmc.getCount() > 0) {
              
              relativeSignalStrength = toRelativeYPosition(vmmc.getAverage());
              
              relativeMinSignalStrength = toRelativeYPosition(vmmc.getMinValue());
              
              relativeMaxSignalStrength = toRelativeYPosition(vmmc.getMaxValue());
            }
            
            if (!Double.isNaN(relativeSignalStrength)) {
              
              // put returns the radio's previous bucket time; with none, the threshold value is
              // used so the first bucket always starts a new segment.
              Long lastTime = lastTimes.put(radio, time);
              
              long millisSinceLast = lastTime == null ?
                                     SPLIT_SIGNAL_THRESHOLD_MILLIS :
                                     time - lastTime;
              
              // Segment end point: right edge of this one-second bucket, at the height of the
              // average strength.
              Point2D upperEdge = new Point2D(relativeToPixelX(plotBounds, endRelative),
                                              relativeToPixelY(plotBounds, relativeSignalStrength));
              
              Point2D lastPoint = getLastPointFrom(millisSinceLast,
                                                   radio,
                                                   lastMeanPoints,
                                                   upperEdge,
                                                   plotBounds,
                                                   startRelative,
                                                   relativeSignalStrength);
              
              List<StyledShape> layer;
              boolean selected = false;
              boolean highlighted = false;
              
              // Selected takes precedence over highlighted and both go to the top layer; the
              // radio's isMy() case goes to the middle layer and all others to the bottom.
              if (selectedRadios.contains(radio)) {
                layer = layers.get(LAYER_HI);
                selected = true;
              } else if (highlightedRadios.contains(radio)) {
                layer = layers.get(LAYER_HI);
                highlighted = true;
              } else if (radio.isMy()) {
                layer = layers.get(LAYER_MID);
              } else {
                layer = layers.get(LAYER_LOW);
              }
              
              if (showSignalRange) {
                
                if (selected || highlighted) {
                  
                  // Min and max edges are joined to their previous points the same way as the mean
                  // line, each with its own map of last points.
                  Point2D upperMinEdge = new Point2D(relativeToPixelX(plotBounds, endRelative),
                                                     relativeToPixelY(plotBounds, relativeMinSignalStrength));
                  
                  Point2D lastMinPoint = getLastPointFrom(millisSinceLast,
                                                          radio,
                                                          lastMinPoints,
                                                          upperMinEdge,
                                                          plotBounds,
                                                          startRelative,
                                                          relativeMinSignalStrength);
                  
                  Point2D upperMaxEdge = new Point2D(relativeToPixelX(plotBounds, endRelative),
                                                     relativeToPixelY(plotBounds, relativeMaxSignalStrength));
                  
                  Point2D lastMaxPoint = getLastPointFrom(millisSinceLast,
                                                          radio,
                                                          lastMaxPoints,
                                                          upperMaxEdge,
                                                          plotBounds,
                                                          startRelative,
                                                          relativeMaxSignalStrength);
                  
                  // Points in the order previous min, current min, current max, previous max trace
                  // a closed four-sided band between the two lines.
                  double[] xPoints = new double[]{lastMinPoint.getX(),
                                                  upperMinEdge.getX(),
                                                  upperMaxEdge.getX(),
                                                  lastMaxPoint.getX()};
                  
                  double[] yPoints = new double[]{lastMinPoint.getY(),
                                                  upperMinEdge.getY(),
                                                  upperMaxEdge.getY(),
                                                  lastMaxPoint.getY()};
                  
                  Color radioColor = radio.getColor() == null ?
                                     InspectorStyle.DISABLED_RADIO_COLOR :
                                     radio.getColor();
                  
                  // The band goes into the bottom layer at 30% opacity, so it sits beneath every
                  // line, including lines of unselected radios.
                  layers.get(LAYER_LOW)
                        .add(new StyledPolygon(new Color(radioColor.getRed(),
                                                         radioColor.getGreen(),
                                                         radioColor.getBlue(),
                                                         0.3),
                                               xPoints,
                                               yPoints));
                }
              }
              
              addLineToLayer(layers,
                             radio,
                             layer,
                             selected,
                             highlighted,
                             lastPoint,
                             upperEdge);
            }
          }
          
        }
        
      }
      
      // Painting in list order puts the selection and hover halos above other radios but beneath
      // the lines of selected and highlighted radios.
      for (List<StyledShape> layer : layers) {
        for (StyledShape shape : layer) {
          shape.paintTo(gc);
        }
      }
    }
    
    // Scale and border are drawn after the data so they stay visible; the strokes below draw the
    // left, bottom and right edges only.
    InspectorScaleHelper.updateScale(gc, powerScales.get(), h, w, false);
    
    gc.setLineWidth(1);
    gc.setStroke(InspectorStyle.COMPONENT_BORDER_COLOR);
    gc.strokeLine(plotBounds.getMinX(),
                  plotBounds.getMinY(),
                  plotBounds.getMinX(),
                  plotBounds.getMaxY());
    
    gc.strokeLine(plotBounds.getMinX(),
                  plotBounds.getMaxY(),
                  plotBounds.getMaxX(),
                  plotBounds.getMaxY());
    
    gc.strokeLine(plotBounds.getMaxX(),
                  plotBounds.getMinY(),
                  plotBounds.getMaxX(),
                  plotBounds.getMaxY());
    
    paintSurveyBookmarks();
    
    paintFocusTime();
  }
  
  /**
   * Maps a 0..1 ratio into the bounds horizontally; 0 is the left edge.
   */
  private double relativeToPixelX(Rectangle2D bounds, double relative) {
    return bounds.getMinX() + (relative * bounds.getWidth());
  }
  
  /**
   * Maps a 0..1 ratio into the bounds vertically; 0 is the top edge.
   */
  private double relativeToPixelY(Rectangle2D bounds, double relative) {
    return bounds.getMinY() + (relative * bounds.getHeight());
  }
  
  /**
   * Clamps to the power window and flips the axis so stronger signals sit higher: -57.5 dBm gives
   * 1 - 37.5 / 75 = 0.5, -20 gives 0, and -100 is clamped to -95 and gives 1.
   */
  private double toRelativeYPosition(double signalStrength) {
    
    if (signalStrength < POWER_RANGE_LOW) {
      signalStrength = POWER_RANGE_LOW;
    } else if (signalStrength > POWER_RANGE_HIGH) {
      signalStrength = POWER_RANGE_HIGH;
    }
    
    return 1.0 - ((signalStrength - POWER_RANGE_LOW) / POWER_RANGE);
  }
  
  /**
   * Stores this bucket's end point as the radio's next start and returns the start of the current
   * segment: the previous end point when the line continues, or a point at the left edge of this
   * second at the same height when there is no previous point or the gap reached the threshold,
   * which draws a flat one-second segment. The map parameter is also used for the min and max
   * maps.
   */
  private Point2D getLastPointFrom(long millisSinceLast,
                                   InspectorRadio radio,
                                   Map<InspectorRadio, Point2D> lastMeanPoints,
                                   Point2D upperEdge,
                                   Rectangle2D plotBounds,
                                   double startRelative,
                                   double relativeSignalStrength) {
    
    Point2D lastPoint = lastMeanPoints.put(radio, upperEdge);
    
    if (lastPoint == null || millisSinceLast >= SPLIT_SIGNAL_THRESHOLD_MILLIS) {
      lastPoint = new Point2D(relativeToPixelX(plotBounds, startRelative),
                              relativeToPixelY(plotBounds, relativeSignalStrength));
    }
    
    return lastPoint;
  }
  
  /**
   * Selected or highlighted radios get a 4-pixel halo in the highlight layer beneath their
   * coloured line. The line itself is 2 pixels for the isMy() case and 1 otherwise, uses the
   * disabled colour when the radio has none, and is registered with hoverHelper for hit testing.
   */
  private void addLineToLayer(List<List<StyledShape>> layers,
                              InspectorRadio radio,
                              List<StyledShape> layer,
                              boolean selected,
                              boolean highlighted,
                              Point2D from,
                              Point2D to) {
    
    if (selected) {
      
      layers.get(LAYER_HIGHLIGHT)
            .add(new StyledLine(InspectorStyle.SELECTION_HIGHLIGHT_COLOR,
                                from,
                                to,
                                4));
    } else if (highlighted) {
      layers.get(LAYER_HIGHLIGHT)
            .add(new StyledLine(InspectorStyle.HOVER_HIGHLIGHT_COLOR,
                                from,
                                to,
                                4));
    }
    
    StyledLine line = new StyledLine(radio.getColor() == null ?
                                     InspectorStyle.DISABLED_RADIO_COLOR :
                                     radio.getColor(),
                                     from,
                                     to,
                                     radio.isMy() ? 2 : 1);
    
    layer.add(line);
    
    hoverHelper.addRadioShape(radio, line);
  }
  
  /**
   * Immutable pair of a point and a time value.
   */
  static class MeasurementPoint {
    
    private final Point2D point;
    private final long time;
    
    public MeasurementPoint(Point2D point, long time) {
      this.point = point;
      this.time = time;
    }
    
  }
  
  /**
   * Key that combines a scanning unit with a measured radio; equals and hashCode compare both
   * fields and allow nulls, so two instances with equal parts act as the same map key.
   */
  static class ScanningUnitRadio {
    
    private final ScanningUnit scanningUnit;
    private final InspectorRadio measuredRadio;
    
    public ScanningUnitRadio(ScanningUnit scanningUnit,
        InspectorRadio measuredRadio) {
        this.scanningUnit = scanningUnit;
        this.measuredRadio = measuredRadio;
    }
    
    @Override
    public int hashCode() {
        // Combines the two field hashes with the usual multiply-by-31 scheme, counting null as 0,
        // which stays consistent with equals.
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
        // Compares exact classes, so an instance of a subclass is never equal to this one.
        if (getClass() != obj.getClass())
            return false;
        ScanningUnitRadio other = (ScanningUnitRadio)obj;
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
  
}
