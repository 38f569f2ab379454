/*
 * Renders a scrolling spectrum waterfall for one frequency band onto a canvas and lets the pointer
 * pick and apply frequency zooms. Each redraw stacks, in order, the band's spectrum summary, the
 * channel scale, a three-sided border, the pending zoom highlight, the focus time, the survey
 * bookmarks and, in a live model with interference shown, the interferer sessions. Mouse moves
 * turn the pointer position into a hover frequency and a zoom candidate through the shared
 * frequency-interval helper, and a press either applies that candidate or resets the band to its
 * whole interval. Live views repaint every animation frame, while other views repaint only when
 * doUpdate is called, and a static list of every constructed view lets dispose stop all the timers
 * at once.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.ui.util.MacImageCursorWorkaround;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.animation.AnimationTimer;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectorSpectrumWaterfallView extends InspectorAbstractTimeBasedView {
    private static final Logger LOGGER = LoggerFactory.getLogger(InspectorSpectrumWaterfallView.class);
    public static final double POWER_RANGE_LOW = -100.0;
    /**
     * Upper bound of the power range, giving POWER_RANGE = -31 - (-100) = 69.
     */
    public static final double POWER_RANGE_HIGH = -31.0;
    public static final double POWER_RANGE = POWER_RANGE_HIGH - POWER_RANGE_LOW;
    public static final Font FONT = InspectorStyle.MEDIUM_FONT;

    /**
     * Scale applied to the band's warning icon, which is drawn in place of a text label when the
     * view is not long.
     */
    private static final double ICON_SCALE = 0.3;

    private final FrequencyBand band;
    /**
     * Maps between frequencies and relative positions (0..1) along the frequency axis; it is
     * rebuilt whenever the band's focus interval changes and is also read by the hover controller.
     */
    private final ObjectProperty<InspectorFrequencyIntervalHelper> freqIntervalHelperRef =
            new SimpleObjectProperty<>();
    private final ObjectProperty<List<InspectorScaleHelper.ScaleEntry>> channelScales;
    private ObjectProperty<InspectorSpectrumSummary> summaryRef;
    private InspectorSpectrumSummary.RenderContext renderContext =
            new InspectorSpectrumSummary.RenderContext();
    /**
     * Interval a mouse press would zoom to; it is empty when the pointer is outside the pane or
     * the model reports no candidate.
     */
    private Optional<FrequencyInterval> zoomIntervalCandidate = Optional.empty();
    private final boolean isLiveView;
    private AnimationTimer animationTimer;

    /**
     * Every constructed view is added here, and nothing removes one except dispose, which clears
     * the whole list.
     */
    private static List<InspectorSpectrumWaterfallView> waterfallViews = new ArrayList<>();

    /**
     * Stops each registered view's animation timer and nulls it, so a later dispose skips it, then
     * forgets all views.
     */
    public static void dispose()
    {
        for( InspectorSpectrumWaterfallView view : waterfallViews) {
            if (view.animationTimer != null) {
                view.animationTimer.stop();
                view.animationTimer = null;
            }
        }
        waterfallViews.clear();
    }

    public InspectorSpectrumWaterfallView(InspectorModel model, FrequencyBand band,
                                          boolean horizontal, boolean isLong,
                                          boolean isLiveView) {
        super(model,
              "SInspectorSpectrumWaterfallView." + band.getName(),
              band, horizontal, isLong);
        // The text field's initializer has already run after the super call, so it is non-null
        // here; its font must match FONT because its layout bounds are used to size interferer
        // labels.
        text.setFont(FONT);
        waterfallViews.add(this);

        this.band = band;
        this.isLiveView = isLiveView;
        // Only live views outside headless mode get a per-frame timer; all other views draw
        // through doUpdate instead.
        if (isLiveView && !DefaultInspectorModel.isHeadLess())
        {
            animationTimer = new AnimationTimer() {
                @Override
                public void handle(long l) {
                    // Each frame repaints only when the view is enabled, bound to the right model,
                    // has a non-zero canvas, is visible and is in the scene graph.
                    if (enabledProperty.get() && isCorrectModel() ) {
                        final double width = getCanvas().getWidth();
                        final double height = getCanvas().getHeight();
                        if (width > 0 && height > 0 && getPane().isVisible() && isInSceneGraph()) {
                            doUpdate2();
                        }
                    }
                }
            };
            animationTimer.start();
        }

        // The long or short spectrum summary is chosen once here, so isLong cannot be changed
        // later without building a new view.
        summaryRef = isLong ?
                model.longSpectrumSummaryProperty(band) :
                model.shortSpectrumSummaryProperty(band);

        getModel().focusFrequencyIntervalProperty(band).addListener(
                (observable, oldValue, newValue) -> revalidateFrequencyIntervalHelper());
        // Builds the first helper right away so the mouse handlers and drawing code never read a
        // null helper.
        revalidateFrequencyIntervalHelper();

        getPane().addEventHandler(
                MouseEvent.MOUSE_MOVED,
                event -> handleMousePosition(event));
        // Leaving the pane clears both the hover frequency and the zoom candidate, so no stale
        // highlight remains on the next redraw.
        getPane().addEventHandler(MouseEvent.MOUSE_EXITED,
                                  event -> {
                                      model.hoverFrequencyProperty().set(null);
                                      zoomIntervalCandidate = Optional.empty();
                                  });
        getPane().addEventHandler(MouseEvent.MOUSE_PRESSED,
                                  event -> {
                                      if (getModel().zoomEnabledProperty().get()) {
                                          // The counter is raised around the focus change and
                                          // lowered in the finally block, so an exception cannot
                                          // leave it raised.
                                          getModel().addToSuspendUpdatesCounter();
                                          try {
                                              // If zooming in is still possible and a candidate
                                              // exists, the press zooms to it; otherwise it resets
                                              // the focus to the whole band, which acts as the
                                              // zoom-out.
                                              if (InspectorUtils
                                                          .canZoomFurther(getModel(), getBand())
                                                  && zoomIntervalCandidate.isPresent())
                                              {
                                                  getModel()
                                                          .focusFrequencyIntervalProperty(getBand())
                                                          .set(zoomIntervalCandidate.get());
                                                  // After zooming in, the candidate is recomputed at
                                                  // the new scale while further zoom is possible, and
                                                  // cleared once the limit is reached.
                                                  if (InspectorUtils
                                                          .canZoomFurther(getModel(), getBand()))
                                                  {
                                                      handleMousePosition(event);
                                                  }
                                                  else {
                                                      zoomIntervalCandidate = Optional.empty();
                                                  }
                                              }
                                              else {
                                                  getModel()
                                                          .focusFrequencyIntervalProperty(getBand())
                                                          .set(InspectorUtils
                                                                       .getWholeFrequencyIntervalByBand(
                                                                               getBand()));
                                                  handleMousePosition(event);
                                              }
                                          }
                                          finally {
                                              getModel().subtractSuspendUpdatesCounter();
                                          }
                                          revalidateCursor();
                                          update();
                                      }
                                  });

        // Toggling zoom mode changes the cursor between default and zoom icons and also hides or
        // shows the candidate highlight.
        model.zoomEnabledProperty().addListener(
                (observable, oldValue, newValue) -> {
                    revalidateCursor();
                    update();
                });
        getModel()
                .focusFrequencyIntervalProperty(getBand()).addListener(
                        (observable, oldValue, newValue) -> {
                            revalidateCursor();
                            update();
                        });

        InspectorHoverController.createForFrequency(
                getPane(),
                horizontal,
                getModel().hoverFrequencyProperty(),
                getModel().zoomEnabledProperty(),
                freqIntervalHelperRef);

        // The scale follows the canvas side that carries frequency: its height when horizontal,
        // its width otherwise.
        channelScales = InspectorScaleHelper.channelScales(
                band,
                model.focusFrequencyIntervalProperty(band),
                model.regulatoryDomainProperty(),
                horizontal ? getCanvas().heightProperty() : getCanvas().widthProperty(),
                12);
        channelScales.addListener(
                (observable, oldValue, newValue) -> {
                    update();
                });
    }

    /**
     * Horizontal views run frequency bottom to top, so y is inverted: y = 150 on a 200-pixel
     * canvas gives 1 - 0.75 = 0.25; vertical views use x / width directly.
     */
    private void handleMousePosition(MouseEvent event) {
        double relativePosition;
        if (isHorizontal()) {
            relativePosition = 1.0 - (event.getY() / getCanvas().getHeight());
        } else {
            relativePosition = event.getX() / getCanvas().getWidth();
        }

        Frequency frequencyFromRelativePosition =
                freqIntervalHelperRef.get().getFrequencyFromRelativePosition(relativePosition);
        getModel().hoverFrequencyProperty().set(frequencyFromRelativePosition);
        var zoomCandidateCenteredOnIfApplicable =
                InspectorUtils.getZoomCandidateCenteredOnIfApplicable(getModel(),
                        getBand(),
                        freqIntervalHelperRef.get(),
                        frequencyFromRelativePosition);
        // Redraws only when the candidate actually changes, not on every mouse move.
        if (!zoomIntervalCandidate.equals(zoomCandidateCenteredOnIfApplicable)) {
            zoomIntervalCandidate = zoomCandidateCenteredOnIfApplicable;
            update();
        }
    }
    /**
     * Shows a plus cursor while another zoom step is possible, a minus cursor at the limit (where
     * a press resets the zoom), and the default cursor when zoom is off.
     */
    private void revalidateCursor() {
        if (!getModel().zoomEnabledProperty().get()) {
            MacImageCursorWorkaround.setCursor(getPane(), Cursor.DEFAULT);
        }
        else {
            if (InspectorUtils.canZoomFurther(getModel(), getBand())) {
                MacImageCursorWorkaround.setCursor(getPane(),
                        InspectorUtils.ZOOM_PLUS_CURSOR.getCursor());
            }
            else {
                MacImageCursorWorkaround.setCursor(getPane(),
                        InspectorUtils.ZOOM_MINUS_CURSOR.getCursor());
            }
        }
    }

    /**
     * Rebuilds the helper from the band's intervals narrowed to the current focus interval, then
     * repaints so the drawing matches the new mapping.
     */
    private void revalidateFrequencyIntervalHelper() {
        freqIntervalHelperRef.set(
                new InspectorFrequencyIntervalHelper(
                        InspectorUtils.getFrequencyIntervalsByBand(
                                band,
                                Optional.of(getModel().focusFrequencyIntervalProperty(band).get()))));
        update();
    }

    @Override
    protected void doUpdate() {
        // Live views are redrawn by their animation timer
        if (!isLiveView) {
            doUpdate2();
        }
    }

    /**
     * Draws the full frame; a zero-sized canvas, for example before layout, is skipped.
     */
    protected void doUpdate2() {
        final double width = getCanvas().getWidth();
        final double height = getCanvas().getHeight();
        if (width == 0.0 || height == 0.0) {
            return;
        }

        GraphicsContext gc = getCanvas().getGraphicsContext2D();
        InspectorSpectrumSummary summary = summaryRef.get();

        // The canvas is cleared first because the summary and the overlays are painted over
        // whatever the last frame left.
        gc.clearRect(0.0, 0.0, width, height);
        summary.renderTo(gc, width, height, isHorizontal(), renderContext);

        Rectangle2D bounds = new Rectangle2D(0.0, 0.0, width, height);

        InspectorScaleHelper.updateScale(gc,
                                         channelScales.get(),
                                         height,
                                         width,
                                         !isHorizontal());

        // Borders are drawn on the left, bottom and right edges only; no top edge is stroked.
        gc.setStroke(InspectorStyle.COMPONENT_BORDER_COLOR);
        gc.strokeLine(bounds.getMinX(), bounds.getMinY(), bounds.getMinX(), bounds.getMaxY());
        gc.strokeLine(bounds.getMinX(), bounds.getMaxY(), bounds.getMaxX(), bounds.getMaxY());
        gc.strokeLine(bounds.getMaxX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY());

        if (zoomIntervalCandidate.isPresent()) {
            drawZoomIntervalCandidate(gc, bounds);
        }

        paintFocusTime();
        paintSurveyBookmarks();
        // Interferer sessions are painted only in a live model whose interference mode is SHOW.
        if (getModel().isLiveModel() && getModel().interferenceMode().get()
                .equals(InspectorMode.InterferenceMode.SHOW)) {
            paintLiveInterference();
        }
    }

    /**
     * One warning icon per band; Map.of is immutable, and get returns null for any band not listed
     * here.
     */
    private static final Map<FrequencyBand, Image> icons = Map.of(
            FrequencyBand.TWO, ThemeIcon.WARNING_24.getImage(),
            FrequencyBand.FIVE, ThemeIcon.WARNING_5.getImage(),
            FrequencyBand.SIX, ThemeIcon.WARNING_6.getImage());

    /**
     * Off-screen text node used only to measure a label's layout bounds before the label box is
     * sized.
     */
    private Text text = new Text();
    /**
     * Draws each recent interferer session as a filled, dash-outlined box spanning its frequency
     * range and time span, with a short line for each of its events and a label or icon at its
     * centre.
     */
    private void paintLiveInterference() {
        double width = getCanvas().getWidth();
        double height = getCanvas().getHeight();

        GraphicsContext gc = getCanvas().getGraphicsContext2D();
        FrequencyBand band = getBand();

        List<InspectorInterfererSession> sessions = getModel().interfererSessionsProperty(band);
        gc.save();
        // When not long, the coordinate system is turned 90 degrees and width and height are
        // swapped, so the code below can always treat x as frequency and y as time.
        if (!isLong)
        {
            gc.translate(width, 0);
            gc.rotate(90);
            double tmp = width;
            //noinspection SuspiciousNameCombination
            width = height;
            height = tmp;
        }

        var timeInterval = getTimeInterval().get();
        var displayDuration = timeInterval.end().asJavaUtilDate().getTime() -
                timeInterval.start().asJavaUtilDate().getTime();
        // The live edge is one second before now, and the window reaches back by the same duration
        // that the view's time interval displays.
        var liveTime = System.currentTimeMillis() - 1000; // 1 sec into past
        var liveTimeStart = liveTime - displayDuration;

        for (var session : sessions)
        {
            var sessionStart = session.getTimeInterval().start().asJavaUtilDate().getTime();
            var sessionEnd = session.getTimeInterval().end().asJavaUtilDate().getTime();

            // Sessions that ended before the window starts are skipped, while sessions still
            // inside it are drawn even if they began earlier.
            if (sessionEnd <= liveTimeStart) {
                continue;
            }

            String type = session.getInterferer().getType().describe();

            double lowRel = freqIntervalHelperRef.get()
                    .getRelativePosition(session.getFrequencyInterval().low());
            double highRel = freqIntervalHelperRef.get()
                    .getRelativePosition(session.getFrequencyInterval().high());
            // A frequency the helper cannot place, giving a non-finite position, is pinned to the
            // matching edge of the axis.
            if (!Double.isFinite(lowRel)) {
                lowRel = 0;
            }
            if (!Double.isFinite(highRel)) {
                highRel = 1;
            }

            // Boxes are at least 5 pixels in short views; long views need room for the measured
            // label plus 6 pixels of padding.
            double textWidth = 5;
            double textHeight = 5;
            if (isLong) {
                text.setText(type);
                Bounds bounds = this.text.getLayoutBounds();
                textWidth = bounds.getWidth() + 6;
                textHeight = bounds.getHeight() + 6;

            }
            // The rotation flips the frequency direction, so positions are mirrored: 0.2..0.5
            // becomes 0.5..0.8.
            if (!isLong)
            {
                double tmp = lowRel;
                //noinspection SuspiciousNameCombination
                lowRel = 1 - highRel;
                //noinspection SuspiciousNameCombination
                highRel = 1 - tmp;
            }
            double x1 = width * lowRel;
            double x2 = width * highRel;
            double w = x2 - x1;
            // A box narrower than its label is widened about its centre: w = 10 with textWidth =
            // 30 moves x1 left by 10 and sets w to 30.
            if (w < textWidth) {
                double missing = textWidth - w;
                x1 -= missing / 2;
                w = textWidth;
            }

            // y1 is the top of the box, measured from the live edge back to the session end, and
            // y2 is its height, not its bottom: with height 300 and a 60000 ms window, an end
            // 10000 ms ago gives y1 = 50, and a 20000 ms session gives y2 = 100, which the padding
            // makes 47.5 and 105.
            double y1 = height * (liveTime - sessionEnd) / displayDuration;
            double y2 = height * (sessionEnd - sessionStart) / displayDuration;
            y1 -= 2.5;
            y2 += 5;
            if (y2 < textHeight)
            {
                y1 -= (textHeight - y2) / 2;
                y2 = textHeight;
            }

            // This save is undone after the label is drawn, so the fill, dashes, font, alpha and
            // translation set for this session do not carry over to the next one.
            gc.save();
            gc.setFill(InspectorStyle.INTERFERER_FILL_PAINT2);
            gc.fillRect(x1, y1, w, y2);

            // A nested save scopes the 5-pixel event stroke, so the dashed outline below is drawn
            // with the earlier line width.
            gc.save();
            gc.setLineWidth(5);
            gc.setStroke(InspectorStyle.INTERFERER_FILL_PAINT);
            // Each event becomes a horizontal line at its detection time, mirrored like the
            // session in short views; lines under 5 pixels are widened evenly to 5.
            for (var event : session.events) {
                double lowRel2 = freqIntervalHelperRef.get().getRelativePosition(
                        event.getFrequencyInterval().get().low());
                double highRel2 = freqIntervalHelperRef.get().getRelativePosition(
                        event.getFrequencyInterval().get().high());
                if (!Double.isFinite(lowRel2)) {
                    lowRel2 = 0;
                }
                if (!Double.isFinite(highRel2)) {
                    highRel2 = 1;
                }
                if (!isLong)
                {
                    double tmp = lowRel2;
                    //noinspection SuspiciousNameCombination
                    lowRel2 = 1 - highRel2;
                    //noinspection SuspiciousNameCombination
                    highRel2 = 1 - tmp;
                }
                double y = height * (liveTime - event.getDetectedTime().getTime()) / displayDuration;
                double x11 = width * lowRel2;
                double x22 = width * highRel2;
                double w2 = x22 - x11;
                if (w2 < 5)
                {
                    x11 -= (5 - w2) / 2;
                    x22 += (5 - w2) / 2;
                }
                gc.strokeLine(x11, y, x22, y);
            }
            gc.restore();

            gc.setLineDashes(2, 5);
            gc.setStroke(InspectorStyle.INTERFERER_STROKE_PAINT);
            gc.strokeRect(x1, y1, w, y2);

            gc.setTextBaseline(VPos.CENTER);
            gc.setTextAlign(TextAlignment.CENTER);
            gc.setFont(FONT);
            gc.setFill(InspectorStyle.INTERFERER_STROKE_PAINT);
            gc.setGlobalAlpha(0.8);
            // Moves the origin to the box centre, so the centred text or icon is drawn at 0,0.
            gc.translate(x1 + w / 2, y1 + y2 / 2);
            if (isLong)
            {
                gc.fillText(type, 0, 0);
            }
            else
            {
                // Rotating back by -90 cancels the view's earlier 90-degree turn, so the scaled
                // icon appears upright.
                gc.rotate(-90);
                gc.scale(ICON_SCALE, ICON_SCALE);
                final Image icon = icons.get(band);
                gc.drawImage(icon,-(icon.getWidth() / 2), -(icon.getHeight() / 2));
            }
            gc.restore();
        }
        // Restores the state saved before the optional rotation, so the later overlays are drawn
        // without it.
        gc.restore();
    }

    /**
     * Paints the candidate as a band across the whole canvas; in horizontal views frequency rises
     * upward, so with height 200, low 0.25 and high 0.5 the band starts at y = 100 and is 50
     * pixels tall.
     */
    private void drawZoomIntervalCandidate(GraphicsContext gc, Rectangle2D bounds) {
        FrequencyInterval zoomIntervalCandidate = this.zoomIntervalCandidate.get();
        double relativePositionLow = freqIntervalHelperRef.get().getRelativePosition(zoomIntervalCandidate.low());
        double relativePositionHigh = freqIntervalHelperRef.get().getRelativePosition(zoomIntervalCandidate.high());
        gc.setFill(InspectorStyle.ZOOM_HIGHLIGHT_COLOR);
        if (isHorizontal()) {
            gc.fillRect(bounds.getMinX(),
                        bounds.getMaxY() - relativePositionHigh * bounds.getHeight(),
                        bounds.getWidth(),
                        (relativePositionHigh - relativePositionLow) * bounds.getHeight());
        } else {
            gc.fillRect(bounds.getMinX() + relativePositionLow * bounds.getWidth(),
                        bounds.getMinY(),
                        (relativePositionHigh - relativePositionLow) * bounds.getWidth(),
                        bounds.getHeight());
        }
    }
}
