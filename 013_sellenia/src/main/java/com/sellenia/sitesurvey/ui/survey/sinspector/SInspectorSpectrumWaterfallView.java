/*
 * Draws a spectrum waterfall for one frequency band on the canvas of its time-based base view. It
 * also turns mouse movement and clicks into hover-frequency and zoom changes on the shared model.
 * The constructor wires the listeners: a change of focus interval rebuilds the
 * frequency-to-position helper, and changes of focus, zoom enabling or channel scales request a
 * redraw through update(). doUpdate has the short or long spectrum summary render an image, then
 * draws the channel scale, frame, zoom highlight, focus time and bookmarks over it. Interferer
 * sessions from the model are mirrored as shape handlers on an overlay pane, whose visibility
 * follows the model's interference mode.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorMode.InterferenceMode;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorScaleHelper.ScaleEntry;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorSpectrumSummary.RenderContext;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

public class SInspectorSpectrumWaterfallView extends SInspectorAbstractTimeBasedView {
    public static final double POWER_RANGE_LOW = -100d;
    public static final double POWER_RANGE_HIGH = -31d;
    /**
     * Span of the power scale in the same units as its bounds: -31 - (-100) = 69.
     */
    public static final double POWER_RANGE = POWER_RANGE_HIGH - POWER_RANGE_LOW;

    private final FrequencyBand band;

    /**
     * Maps frequencies to relative positions from 0 to 1 along the frequency axis and back. It is
     * replaced as a whole rather than mutated, and the same property is handed to the hover
     * controller and to every interferer shape, so they pick up each new mapping.
     */
    final ObjectProperty<SInspectorFrequencyIntervalHelper> freqIntervalHelperRef =
            new SimpleObjectProperty<>();
    final ObjectProperty<List<ScaleEntry>> channelScales;

    final ObservableList<SInspectorInterfererShapeHandler> interfererShapes =
            FXCollections.observableArrayList();

    /**
     * Selects the long summary and long interferer sessions, fixes the mapping to the whole band,
     * and turns off click zooming and the zoom cursors.
     */
    private final boolean isLong;
    ObjectProperty<SInspectorSpectrumSummary> summaryRef;
    /**
     * Kept across redraws and passed to every renderTo call, so one context serves this view for
     * its whole life.
     */
    private RenderContext renderContext = new RenderContext();
    /**
     * Interval a click would zoom into, set from the hovered frequency. It is drawn as a
     * translucent band and cleared when the mouse leaves the pane or no further zoom applies.
     */
    Optional<FrequencyInterval> zoomIntervalCandidate = Optional.empty();
    /**
     * Passed unchanged to the summary's renderTo on each redraw.
     */
    private final boolean lazyRender;

    /**
     * Overlay for interferer shapes, sized to the main pane and hidden until the interference mode
     * is SHOW.
     */
    final Pane interferencePane = new Pane();



    public SInspectorSpectrumWaterfallView(
            SInspectorStyle style,
            SInspectorModel model,
            final FrequencyBand band,
            boolean horizontal,
            boolean isLong,
            boolean lazyRender) {
        super(style, model, "SInspectorSpectrumWaterfallView."+band.getName(), band, horizontal, isLong);
        this.band = band;
        this.isLong = isLong;
        this.lazyRender = lazyRender;

        // Chosen once here; the view never switches between the short and long summary later.
        summaryRef = isLong ? model.longSpectrumSummaryProperty(band)
                : model.shortSpectrumSummaryProperty(band);

        getModel().focusFrequencyIntervalProperty(band).addListener(
                (ChangeListener<FrequencyInterval>)(observable,oldValue,newValue) -> revalidateFrequencyIntervalHelper());
        // Run once up front so freqIntervalHelperRef is set before any mouse event reaches
        // handleMousePosition.
        revalidateFrequencyIntervalHelper();

        getPane().addEventHandler(MouseEvent.MOUSE_MOVED,
                event -> {
                    handleMousePosition(event);
                });
        getPane().addEventHandler(MouseEvent.MOUSE_EXITED,
                event-> {
                    model.hoverFrequencyProperty().set(null);
                    zoomIntervalCandidate = Optional.empty();
                });

        if (!isLong) {
            getPane().addEventHandler(MouseEvent.MOUSE_PRESSED,
                    event-> {
                        if (getModel().zoomEnabledProperty().get()) {
                            // Multiple changes (focusFrequencyIntervalProperty + hoverFrequencyProperty)
                            getModel().suspendUpdatesCtr().set(getModel().suspendUpdatesCtr().get()+1);
                            try {
                                // With a candidate present and room to zoom further, the click
                                // zooms into the candidate. Otherwise, for example at the deepest
                                // zoom level, the click resets to the whole band.
                                if (
                                    SInspectorUtils.canZoomFurther(getModel(), getBand()) &&
                                    zoomIntervalCandidate.isPresent()) {
                                    getModel().focusFrequencyIntervalProperty(getBand()).set(zoomIntervalCandidate.get());

                                    if (getBand().equals(FrequencyBand.FIVE) &&
                                        SInspectorUtils.canZoomFurther(getModel(), FrequencyBand.FIVE)) {
                                        // Additional zooming of 5 GHz is possible
                                        // -> update zoomCandidates
                                        handleMousePosition(event);
                                    } else {
                                        zoomIntervalCandidate = Optional.empty();
                                    }
                                } else {
                                    // Reset zoom
                                    getModel().focusFrequencyIntervalProperty(getBand()).set(
                                            SInspectorUtils.getWholeFrequencyIntervalByBand(getBand()));
                                    // Zooming at least one band level -> update zoomCandidates
                                    handleMousePosition(event);
                                }
                            } finally {
                                // Multiple changes (focusFrequencyIntervalProperty + hoverFrequencyProperty)
                                getModel().suspendUpdatesCtr().set(getModel().suspendUpdatesCtr().get() - 1);
                            }

                            // Called after the focus change because the plus or minus cursor
                            // depends on whether the new interval can be zoomed further.
                            revalidateCursor();

                            update();
                        }
                    });
            model.zoomEnabledProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                revalidateCursor();
                update();
            });
        }
        getModel().focusFrequencyIntervalProperty(getBand())
              .addListener((ChangeListener<FrequencyInterval> )
                      (observable,oldValue,newValue) -> {
                          revalidateCursor();
                          update();
                      });

        SInspectorHoverController.createForFrequency(
                style, getPane(), horizontal, getModel().hoverFrequencyProperty(),
                getModel().zoomEnabledProperty(),
                freqIntervalHelperRef);

        // Channel scale entries follow the focus interval, the regulatory domain and the canvas
        // extent along the frequency axis: height when horizontal, width otherwise.
        channelScales = SInspectorScaleHelper.channelScales(band,
                model.focusFrequencyIntervalProperty(band),
                model.regulatoryDomainProperty(),
                horizontal ? getCanvas().heightProperty() : getCanvas().widthProperty(),
                12);
        channelScales.addListener((ChangeListener<List<ScaleEntry>>) (observable, oldValue, newValue) -> update());

        interferencePane.visibleProperty().set(false);
        getPane().getChildren().add(interferencePane);
        // Binding both sizes keeps the overlay over the whole view as the pane resizes.
        interferencePane.prefWidthProperty().bind(getPane().widthProperty());
        interferencePane.prefHeightProperty().bind(getPane().heightProperty());

        ObservableList<SInspectorInterfererSession> interfererSessions;
        if (isLong) {
            interfererSessions = getModel().longInterfererSessionsProperty(getBand());
        }else {
            interfererSessions = getModel().shortInterfererSessionsProperty(getBand());
        }
        interfererSessions.addListener(new ListChangeListener<SInspectorInterfererSession>() {
            @Override
            public void onChanged(
                    javafx.collections.ListChangeListener.Change<? extends SInspectorInterfererSession> c) {
                // For each removed session, every shape containing it is cleaned up, detached from
                // the overlay and dropped through the iterator. This avoids a concurrent
                // modification of interfererShapes during the loop.
                while (c.next()) {
                    if (c.wasRemoved()) {
                        for (SInspectorInterfererSession session : c.getRemoved()) {
                            Iterator<SInspectorInterfererShapeHandler> iter = interfererShapes.iterator();
                            while (iter.hasNext()) {
                                SInspectorInterfererShapeHandler shape = iter.next();
                                if (shape.containsSession(session)) {
                                    shape.cleanup();
                                    interferencePane.getChildren().remove(shape.getGroup());
                                    iter.remove();
                                }
                            }
                        }
                    }
                    if (c.wasAdded()) {
                        for (SInspectorInterfererSession session : c.getAddedSubList()) {
                            // Each new shape captures the summary current at this moment and
                            // shares the live frequency helper property.
                            SInspectorInterfererShapeHandler shape =
                                    new SInspectorInterfererShapeHandler(
                                            session,
                                            getTimeInterval(),
                                            freqIntervalHelperRef,
                                            interferencePane,
                                            isHorizontal(),
                                            getStyle(),
                                            summaryRef.get()
                                            );
                            interfererShapes.add(shape);
                            interferencePane.getChildren().add(shape.getGroup());
                        }
                    }
                }
            }
        });

        getModel().interferenceMode().addListener((ChangeListener<InterferenceMode>)
                (observable, oldMode, newMode) ->  updateInterferenceVisibility());
        // Applies the current mode once, since the listener only fires on later changes.
        updateInterferenceVisibility();
    }

    /**
     * Converts the mouse position to a relative position along the frequency axis. When
     * horizontal, frequency rises from bottom to top, so y is flipped: on a canvas 200 high, y=150
     * gives 1 - 0.75 = 0.25. Otherwise it is x divided by width.
     */
    private void handleMousePosition(MouseEvent event) {
        double relPos;
        if (isHorizontal()) {
            relPos = (1.0d-event.getY()/getCanvas().getHeight());
        } else {
            relPos = event.getX()/getCanvas().getWidth();
        }
        Frequency hoverFreq = freqIntervalHelperRef.get().getFrequencyFromRelativePosition(relPos);
        getModel().hoverFrequencyProperty().set(hoverFreq);

        if (!isLong) {
            Optional<FrequencyInterval> newZoomInterval =
                    SInspectorUtils.getZoomCandidateCenteredOnIfApplicable(
                            getModel(),
                            getBand(),
                            freqIntervalHelperRef.get(),
                            hoverFreq
                    );
            // Redraws only when the candidate changes, not on every mouse move.
            if (!zoomIntervalCandidate.equals(newZoomInterval)) {
                zoomIntervalCandidate = newZoomInterval;
                update();
            }
        }
    }
    /**
     * Shows zoom-plus while deeper zoom is possible and zoom-minus when a click would reset. The
     * default cursor is used for the long view or when zoom is disabled.
     */
    private void revalidateCursor() {
        if (!isLong && getModel().zoomEnabledProperty().get()) {
            if (SInspectorUtils.canZoomFurther(getModel(), getBand())) {
                getPane().setCursor(IconManager.getIconAsJfxCursor("zoom_plus_gray"));
            }
            else {
                getPane().setCursor(IconManager.getIconAsJfxCursor("zoom_minus_gray"));
            }
        }
        else {
            getPane().setCursor(Cursor.DEFAULT);
        }
    }

    /**
     * The long view always maps the whole band. The short view maps the model's current focus
     * interval, then redraws with the new mapping.
     */
    private void revalidateFrequencyIntervalHelper() {
        if (isLong) {
            freqIntervalHelperRef.set(new SInspectorFrequencyIntervalHelper(SInspectorUtils.getFrequencyIntervalsByBand(band, Optional.of(SInspectorUtils.getWholeFrequencyIntervalByBand(band)))));
        } else {
            freqIntervalHelperRef.set(new SInspectorFrequencyIntervalHelper(SInspectorUtils.getFrequencyIntervalsByBand(band, Optional.of(getModel().focusFrequencyIntervalProperty(band).get()))));
        }
        update();
    }

    @Override
    protected void doUpdate() {
        final double width = getCanvas().getWidth();
        final double height = getCanvas().getHeight();
        // A zero-sized canvas would give an empty image, so nothing is drawn.
        if (width == 0 || height == 0) {
            return;
        }

        final GraphicsContext graphicsContext2D = getCanvas().getGraphicsContext2D();

        // The overlays are drawn inside the consumer, after the image, so they stay on top of the
        // waterfall.
        summaryRef.get().renderTo((int)width,(int)height,isHorizontal(), getStyle(), renderContext, new Consumer<Image>() {
            @Override
            public void accept(Image waterfallImage) {
                graphicsContext2D.drawImage(waterfallImage, 0, 0);

                Rectangle2D bounds = new Rectangle2D(0,0,width,height);
                // The last argument flips the orientation, because the scale runs along the
                // frequency axis.
                SInspectorScaleHelper.updateScale(graphicsContext2D, channelScales.get(), height, width, !isHorizontal());

                graphicsContext2D.setStroke(getStyle().getOverlayPaint());
                // Draws the left, bottom and right edges; the top edge is not stroked.
                graphicsContext2D.strokeLine(bounds.getMinX(), bounds.getMinY(), bounds.getMinX(), bounds.getMaxY());
                graphicsContext2D.strokeLine(bounds.getMinX(), bounds.getMaxY(), bounds.getMaxX(), bounds.getMaxY());
                graphicsContext2D.strokeLine(bounds.getMaxX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY());

                if (zoomIntervalCandidate.isPresent()) {
                    drawZoomIntervalCandidate(graphicsContext2D, bounds);
                }

                paintFocusTime();
                paintSurveyBookmarks();
            }
        },this.lazyRender);
    }

    /**
     * Requires zoomIntervalCandidate to be present. When horizontal, frequency runs upward, so the
     * top of the rectangle is maxY - toRel*height. With height 200, fromRel 0.25 and toRel 0.5,
     * that gives y=100 and height 50. When vertical, the rectangle starts at x = fromRel*width.
     */
    void drawZoomIntervalCandidate(GraphicsContext graphicsContext2D, Rectangle2D bounds) {
        FrequencyInterval freqInterval = zoomIntervalCandidate.get();
        double fromRel = freqIntervalHelperRef.get().getRelativePosition(freqInterval.low());
        double toRel = freqIntervalHelperRef.get().getRelativePosition(freqInterval.high());

        graphicsContext2D.setFill(getStyle().getZoomHighlightColor());
        if (isHorizontal()) {
            graphicsContext2D.fillRect(bounds.getMinX(), bounds.getMaxY() - toRel*bounds.getHeight(),
                    bounds.getWidth(), (toRel-fromRel)*bounds.getHeight()
            );
        }
        else {
            graphicsContext2D.fillRect(bounds.getMinX()+fromRel*bounds.getWidth(), bounds.getMinY(), (toRel-fromRel)*bounds.getWidth(),
                    bounds.getHeight());
        }
    }

    /**
     * Re-adds shape groups that an earlier clear removed from the overlay. interfererShapes keeps
     * the handlers, so turning the interference mode back to SHOW restores them.
     */
    private void updateInterferenceVisibility() {
        if (!interfererShapes.isEmpty()) {
            for (SInspectorInterfererShapeHandler handler : interfererShapes) {
                if (!interferencePane.getChildren().contains(handler.getGroup())) {
                    interferencePane.getChildren().add(handler.getGroup());
                }
            }
        }
        if (getModel().interferenceMode().get().equals(InterferenceMode.SHOW)) {
            interferencePane.visibleProperty().bind(getPane().visibleProperty());
        } else {
            // The visible property must be unbound before it can be set, otherwise set would fail
            // while it is bound.
            interferencePane.visibleProperty().unbind();
            interferencePane.visibleProperty().set(false);
            interferencePane.getChildren().clear();
        }
    }
}
