/*
 * A draggable value marker for a heatmap legend: a Label on an AnchorPane whose right anchor maps
 * a DoubleProperty between a lower and upper bound onto a fixed pixel width. Mouse handlers on the
 * label run on the JavaFX thread and queue model work onto the AWT thread. That work reads and
 * writes the property, then queues label text and anchor changes back onto the JavaFX thread.
 * Property, limit and legend-model listeners recompute visibility and position, while a per-slider
 * dragging flag stops those recomputes from moving the label during a drag. The main legend slider
 * gets its range and width from HeatmapLegendValues through updateSliderRangeAndPos; other sliders
 * take them from the limit properties.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Localization;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class LegendSlider {

    public static final double SLIDER_LABEL_HEIGHT = 16.0;
    /**
     * Width of a non-main slider and of every grip-line and background canvas, including those set
     * on the main slider.
     */
    public static final double SLIDER_LABEL_WIDTH = 50.0;
    /**
     * Width of the main legend slider, and also its base right-anchor minimum before half the
     * slider width is taken off.
     */
    private static final double SLIDER_LABEL_MAIN_LEGEND_WIDTH = 35.0;
    static final Font MAIN_LEGEND_SLIDER_FONT = ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 11);
    static final Font SLIDER_FONT = ESSFont.REGULAR.getJFXFont(11);
    //PROPERTIES
    private final SliderLabel sliderLabel;
    private final DoubleProperty property;
    /**
     * For non-main sliders these bounds are re-read as the range on each reposition and drag;
     * refresh also compares against them to add ≤ or ≥.
     */
    final DoubleProperty limitMinProperty;
    final DoubleProperty limitMaxProperty;
    /**
     * Dragging flag shared through the legend model: set on drag moves of this slider and cleared
     * on release.
     */
    private final BooleanProperty legendSliderDragging;
    private final boolean top;
    final boolean limitsEqualInfinite;

    //OBSERVABLES
    private final UpdateSupport mousePressEvent = new UpdateSupport();

    //OTHER
    private final LegendModel legendModel;
    private boolean forceHide = false;
    private boolean isOutsideRange;
    boolean isMainLegendSlider;
    /**
     * True from the first drag move until release; makes updatePosAndBounds and
     * updateSliderRangeAndPos return early, so property changes from the drag don't snap the label
     * while the mouse moves it.
     */
    private boolean thisSliderDragging;
    private boolean isChannelOverlap;

    //POSITION AND SIZING
    double sliderWidth ;

    /**
     * Scene X at the primary press; set to -1 on release, which makes mouseDragged drop moves
     * until the next press.
     */
    private double dragOriginX;
    private double rangeMin;
    private double rangeMax;
    private double legendRange;
    private double legendWidth;
    /**
     * The high-overflow offset currently added into sliderRightAnchorMin, kept so the next update
     * can take it out before adding the new one.
     */
    private double mainLegendOverflowPadding;
    /**
     * Property value read at press time; each drag move adds its offset to this, so moves are
     * measured from the press, not from the last move.
     */
    private double lastValue;
    /**
     * Right-anchor bounds: the minimum puts the slider at the top of the range (right end), the
     * maximum, minimum plus legendWidth, at the bottom.
     */
    private double sliderRightAnchorMin;
    private double sliderRightAnchorMax;
    private double sliderBottomAnchor;

    /**
     * Right anchor of the label at press; null until the first press.
     */
    private Double dragOriginAnchor;

    //COLORS
    static final Color DEFAULT_SLIDER_LINE_COLOR = Color.web("#c6c6c6"); // light grey

    /**
     * If limitsEqualInfinite is true and the value equals one of the limits, the label shows it as open ended,
     * for example from ≤ -100 to ≥ -50.
     * It's done by adding a ≤ before a value equal to the min limitProperty and a ≥ before a value equal to the max.
     * @param property the value the slider shows and sets when dragged
     */
    public LegendSlider(LegendModel legendModel, DoubleProperty property, DoubleProperty limitMinProperty, DoubleProperty limitMaxProperty, boolean top, boolean limitsEqualInfinite, boolean isMainLegendSlider, SliderType type) {
        this.legendModel = legendModel;
        this.legendSliderDragging = legendModel.isSliderDragging();
        this.property = property;
        this.limitMinProperty = limitMinProperty;
        this.limitMaxProperty = limitMaxProperty;
        this.top = top;
        this.limitsEqualInfinite = limitsEqualInfinite;
        this.isMainLegendSlider = isMainLegendSlider;
        // The label must be built before initSliderValues, since its constructor sets sliderWidth,
        // which initSliderValues halves into sliderRightAnchorMin; in the other order sliderWidth
        // would still be 0.
        this.sliderLabel = new SliderLabel(this, type);

        this.initSliderValues();
        this.initSliderListeners();

        // The first placement runs on the AWT thread, where the property is read, and the text is
        // applied on the JavaFX thread with the value captured there.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            this.updateVisibilityAndBounds();
            this.updatePosAndBounds();
            final double value = property.get();
            JavaFXUtil.runLaterInJfxThread(() -> sliderLabel.refresh(value));
        });
    }

    private void initSliderValues() {
        this.rangeMin = this.limitMinProperty.get();
        this.rangeMax = this.limitMaxProperty.get();
        this.legendRange = this.rangeMax - this.rangeMin;
        this.legendWidth = isMainLegendSlider ? 460.0 : 350.0;
        this.mainLegendOverflowPadding = 0.0;
        this.sliderRightAnchorMin = isMainLegendSlider ? SLIDER_LABEL_MAIN_LEGEND_WIDTH + mainLegendOverflowPadding : 40.0;
        // Worked values: main slider 35 - 35/2 = 17.5 with max 17.5 + 460 = 477.5; other sliders
        // 40 - 50/2 = 15 with max 15 + 350 = 365.
        this.sliderRightAnchorMin -= (this.sliderWidth / 2.0);
        this.sliderRightAnchorMax = this.sliderRightAnchorMin + this.legendWidth;
        // Main sliders get 24; others get 8 + 16 = 24 when top and 8 - 8 = 0 otherwise.
        this.sliderBottomAnchor = isMainLegendSlider ? 24.0 : 8.0 + (top ? 16.0 : -8.0);
    }

    private void initSliderListeners() {
        this.sliderLabel.setOnMousePressed(event -> {
            // Only the primary button starts a drag; other buttons leave origin, anchor and
            // lastValue as they were and fire no press event.
            if (MouseButton.PRIMARY.equals(event.getButton())) {
                this.sliderLabel.requestFocus();
                this.dragOriginX = event.getSceneX();
                this.dragOriginAnchor = AnchorPane.getRightAnchor(sliderLabel);
                // lastValue is read on the AWT thread, the same thread that later runs
                // updateProperty with it.
                SwingUtilitiesSellenia.runInAwtThread(() -> lastValue = property.get());
                mousePressEvent.stateUpdated();
            }
        });
        this.sliderLabel.setOnMouseDragged(this::mouseDragged);
        this.sliderLabel.setOnMouseReleased(
                event -> {
                    // Release clears the shared flag and this slider's own, then the AWT-side
                    // reposition moves the label from where the mouse left it to the spot matching
                    // the property's final value.
                    if (this.legendSliderDragging.getValue()) {
                        this.legendSliderDragging.set(false);
                    }
                    this.thisSliderDragging = false;
                    this.dragOriginX = -1;
                    SwingUtilitiesSellenia.runInAwtThread(this::updatePosAndBounds);
                });


        // One listener for the value and both limits, since any of them can change visibility
        // (finite value) and, for non-main sliders, the range.
        final ChangeListener changeListener = ((observable, oldValue, newValue) -> this.updateVisibilityAndBounds());
        this.property.addListener(changeListener);
        this.limitMinProperty.addListener(changeListener);
        this.limitMaxProperty.addListener(changeListener);

        // An adapter change only repositions; visibility is not re-evaluated here.
        this.legendModel.selectedAdapter()
                .addListener((ChangeListener<WlanAdapter>) (obs, oldValue, newValue) -> this.updatePosAndBounds());
        this.legendModel.legendType()
                .addListener((ChangeListener<LegendModel.LegendType>) (observable, oldValue, newValue) -> this.updateVisibilityAndBounds());
        this.legendModel.isVisibleProperty()
                .addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> this.updateVisibilityAndBounds());
    }

    private void mouseDragged(final javafx.scene.input.MouseEvent event) {
        final double sceneX = event.getSceneX();
        // A negative origin means release already ran, so the move is dropped.
        if (this.dragOriginX >= 0) {
            if (!this.legendSliderDragging.getValue()) {
                this.legendSliderDragging.set(true);
            }
            this.thisSliderDragging = true;
            // Non-main sliders take the current limits as the value span; the main slider keeps
            // the span set by updateSliderRangeAndPos.
            if (!this.isMainLegendSlider) {
                this.legendRange = limitMaxProperty.get() - limitMinProperty.get();
            }
            // The origin is read here, as release resets it to -1 before queued updates run.
            final double originX = this.dragOriginX;
            // Both tasks capture this move's scene X; the label-position task is queued first,
            // then the property update.
            SwingUtilitiesSellenia.runInAwtThread(() -> updateSliderDragPosition(sceneX));
            SwingUtilitiesSellenia.runInAwtThread(() -> updateProperty(sceneX, originX));
        }
    }

    private void updateSliderDragPosition(double sceneX) {
        final double doubleValue = property.getValue();
        JavaFXUtil.runLaterInJfxThread(() -> {
            final double offset = sceneX - this.dragOriginX;

            // The right anchor grows leftwards, so a rightward drag (positive offset) lowers it.
            // Example: origin anchor 200 and a 30 px drag right give 170, then it is clamped to
            // the anchor bounds.
            double anchor = dragOriginAnchor - offset;
            if (anchor < sliderRightAnchorMin) {
                anchor = sliderRightAnchorMin;
            }
            if (anchor > sliderRightAnchorMax) {
                anchor = sliderRightAnchorMax;
            }
            this.sliderLabel.refresh(doubleValue);
            AnchorPane.setRightAnchor(sliderLabel, anchor);
        });
    }

    private void updateProperty(double sceneX, double originX) {
        // Pixel offset scaled to value units. Example: width 350, limits -100 to -50 (range 50), a
        // 70 px drag right gives 70 / 350 * 50 = 10, so a lastValue of -80 becomes -70.
        final double delta = ((sceneX - originX) / this.legendWidth) * this.legendRange;
        final double val = this.property.get();

        double newValue = (this.lastValue + delta);

        // Non-main sliders skip a new value within 0.1 of the current one, so tiny moves don't set
        // the property; the main slider always writes. Either way the result is clamped to
        // rangeMin..rangeMax.
        if (this.isMainLegendSlider || !(newValue <=  val + 0.1 && newValue >= val - 0.1)  ) {
            if (newValue > this.rangeMax) {
                newValue = this.rangeMax;
            }
            if (newValue < this.rangeMin) {
                newValue = this.rangeMin;
            }
            // Setting the property fires the change listener, whose updatePosAndBounds returns
            // early while this slider is dragging.
            this.property.set(newValue);
        }

    }

    /**
     * Position is only recomputed when the slider is visible; a hidden slider keeps its old
     * anchor.
     */
    private void updateVisibilityAndBounds() {
        if (this.updateVisibility()) {
            this.updatePosAndBounds();
        }
    }

    private boolean updateVisibility() {
        // All five conditions must hold: a NaN or infinite value hides the slider, as does any
        // legend type other than RANGE.
        final boolean visible =
                this.legendModel.isVisibleProperty().get() &&
                        !this.forceHide &&
                        Double.isFinite(this.property.getValue()) &&
                        this.legendModel.legendType().get() == LegendModel.LegendType.RANGE &&
                        !this.isOutsideRange;
        // Applied later on the JavaFX thread, but the result is returned at once so callers can
        // act on it on their own thread.
        JavaFXUtil.runLaterInJfxThread(() -> this.sliderLabel.setVisible(visible));
        return visible;
    }

    private void updatePosAndBounds() {
        if (this.thisSliderDragging) {
            return;
        }

        // For the main slider the range stays whatever updateSliderRangeAndPos last set.
        if (!this.isMainLegendSlider) {
            this.rangeMin = this.limitMinProperty.get();
            this.rangeMax = this.limitMaxProperty.get();
            this.legendRange = this.rangeMax - this.rangeMin;
        }

        final double value = this.property.getValue();
        this.updatePos(value, this.getPos(value));
    }

    /**
     * Sets the main legend's range and width from legendValues; each overflow marker shown takes
     * 20 px off the 460 px width, so both give 420. Ignored while this slider is dragging.
     */
    public void updateSliderRangeAndPos(final HeatmapLegendValues legendValues, boolean outsideRangeShouldHide) {
        if (this.thisSliderDragging) {
            return;
        }
        this.isChannelOverlap = legendValues.isChannelOverlap();
        //set range
        this.rangeMin = legendValues.getHeatmapRangeLowValue();
        this.rangeMax = legendValues.getHeatmapRangeHighValue();
        this.legendRange = legendValues.getHeatmapRange();

        this.legendWidth = 460.0;
        this.legendWidth -= legendValues.showLowOverFlow() ? 20.0 : 0.0;
        this.legendWidth -= legendValues.showHighOverFlow() ? 20.0 : 0.0;

        //set position
        this.sliderRightAnchorMin -= this.mainLegendOverflowPadding;
        this.mainLegendOverflowPadding = legendValues.showHighOverFlow() ? 20.0 : 0.0;
        this.sliderRightAnchorMin += this.mainLegendOverflowPadding;
        this.sliderRightAnchorMax = this.sliderRightAnchorMin + this.legendWidth;

        final double value = this.property.getValue();
        final double pos = this.getPos(value);

        // When hiding is asked for, an out-of-range value hides the slider and leaves its anchor
        // as is; otherwise visibility is re-evaluated and updatePos pins an out-of-range value to
        // the nearer end.
        if (outsideRangeShouldHide && (pos < 0 || pos > 1)) {
            this.isOutsideRange = true;
            // Only updateVisibility runs here, not updatePosAndBounds, so the range just set is
            // not overwritten from the limit properties.
            SwingUtilitiesSellenia.runInAwtThread(this::updateVisibility);
        } else {
            this.isOutsideRange = false;
            SwingUtilitiesSellenia.runInAwtThread(this::updateVisibility);
            this.updatePos(value, pos);
        }

    }

    private void updatePos(final double value, double pos) {
        if (pos < 0) {
            pos = 0;
        } else if (pos > 1) {
            pos = 1;
        }
        // Higher values sit further right. Example: non-main slider at pos 0.25 gives 15 + 0.75 *
        // 350 = 277.5.
        final double anchorX = this.sliderRightAnchorMin + (1 - pos) * this.legendWidth;
        JavaFXUtil.runLaterInJfxThread(() -> {
            sliderLabel.refresh(value);
            relocateSliderTo(anchorX, this.sliderBottomAnchor);
        });
    }

    /**
     * Fraction of the range a value sits at: 0 at rangeMin, 1 at rangeMax, outside [0, 1] beyond
     * them. Example: range -100 to -50 and value -75 give 25 / 50 = 0.5. With channel overlap and
     * rangeMin of 2 or more, the value is shifted up by one first.
     */
    private double getPos(final double value) {
        final double correctedValue = this.isChannelOverlap && this.rangeMin >= 2 ? value + 1 : value;
        return (correctedValue - this.rangeMin) / this.legendRange;
    }

    private void relocateSliderTo(double rightAnchor, double bottomAnchor) {
        AnchorPane.setRightAnchor(this.sliderLabel, rightAnchor);
        AnchorPane.setBottomAnchor(this.sliderLabel, bottomAnchor);
    }

    public Label getSliderNode() {
        return this.sliderLabel;
    }

    public void setSliderStyleClass(final String styleClass) {
        this.sliderLabel.setStyleClass(styleClass);
    }

    public void setSliderLineColor(final Color lineColor) {
        this.sliderLabel.setSliderLineColor(lineColor);
    }

    public void setSliderBgColor(final Color color) {
        this.sliderLabel.setSliderBgColor(color);
    }

    public boolean isForceHide() {
        return forceHide;
    }

    public void setForceHide(final boolean forceHide) {
        this.forceHide = forceHide;
        // Re-evaluates visibility and, if the slider is then visible, its position.
        SwingUtilitiesSellenia.runInAwtThread(this::updateVisibilityAndBounds);
    }

    /**
     * Fires on each primary-button press on the label, before any drag move.
     */
    public Observable getMousePressEvent() {
        return this.mousePressEvent;
    }

    /**
     * Label that draws the slider; reads the owning slider's limits and flags when refreshing its
     * text.
     */
    static class SliderLabel extends Label {

        private static final String LESS_THAN_OR_EQUAL_TO = "\u2264";
        private static final String GREATER_THAN_OR_EQUAL_TO = "\u2265";
        private static final String DEFAULT_SLIDER_STYLE_CLASS = "legend-slider";

        private Color sliderLineColor;
        final LegendSlider legendSlider;

        public SliderLabel(LegendSlider slider, SliderType type) {
            super();
            this.legendSlider = slider;
            this.getStyleClass().add(
                    DEFAULT_SLIDER_STYLE_CLASS);
            this.getStyleClass().add(type.getStyleClass());
            this.sliderLineColor = type.getSliderLineColor();
            this.setContentDisplay(ContentDisplay.CENTER);
            this.setAlignment(Pos.CENTER);
            // Writes the owner's sliderWidth, which LegendSlider's constructor relies on before
            // computing the anchor bounds.
            slider.sliderWidth = slider.isMainLegendSlider ? LegendSlider.SLIDER_LABEL_MAIN_LEGEND_WIDTH : LegendSlider.SLIDER_LABEL_WIDTH;
            this.setPrefSize(slider.sliderWidth, LegendSlider.SLIDER_LABEL_HEIGHT);

            // Only non-main sliders get the grip-line graphic here; the main slider gets a graphic
            // only through setSliderBgColor.
            if (!slider.isMainLegendSlider) {
                this.setGraphic(createLinesCanvas());
                this.setFont(LegendSlider.SLIDER_FONT);
            } else {
                this.setFont(LegendSlider.MAIN_LEGEND_SLIDER_FONT);
            }
        }

        /**
         * A new canvas with two vertical grip lines near each end of the slider
         */
        private Canvas createLinesCanvas() {
            return addLinesToCanvas(new Canvas( LegendSlider.SLIDER_LABEL_WIDTH, LegendSlider.SLIDER_LABEL_HEIGHT));
        }

        /**
         * Draws two vertical grip lines near each end of the slider on the given canvas
         */
        private Canvas addLinesToCanvas(Canvas canvas) {

            // Lines at x 4, 7, 43 and 46 run from y 4 to 12 on the 50 by 16 canvas, stroked in the
            // line color current at this call.
            final GraphicsContext graphicsContext2D = canvas.getGraphicsContext2D();
            graphicsContext2D.setStroke(sliderLineColor);
            final double x1 = 4.0;
            final double x2 = 7.0;
            final double x3 = LegendSlider.SLIDER_LABEL_WIDTH - x2;
            final double x4 = LegendSlider.SLIDER_LABEL_WIDTH - x1;
            final double y1 = 4.0;
            final double y2 = LegendSlider.SLIDER_LABEL_HEIGHT - y1;
            graphicsContext2D.strokeLine(x1, y1, x1, y2);
            graphicsContext2D.strokeLine(x2, y1, x2, y2);
            graphicsContext2D.strokeLine(x3, y1, x3, y2);
            graphicsContext2D.strokeLine(x4, y1, x4, y2);
            return canvas;
        }

        public void refresh(double value) {
            // Formats with no decimals but tests the unrounded value for exact equality. Example:
            // with min limit -100, value -100 gets ≤ in front; -99.6 shows as -100 with no sign.
            // Min is checked first, so equal limits get ≤.
            String labelText = Localization.createDefaultDecimalFormat(0)
                    .format(value);
            if (this.legendSlider.limitsEqualInfinite && value == this.legendSlider.limitMinProperty.get()) {
                labelText = LESS_THAN_OR_EQUAL_TO + labelText;
            } else if (this.legendSlider.limitsEqualInfinite && value == this.legendSlider.limitMaxProperty.get()) {
                labelText = GREATER_THAN_OR_EQUAL_TO + labelText;
            }
            this.setText(labelText);
        }

        public void setStyleClass(final String styleClass) {
            // Adds to the existing classes rather than replacing them, so repeated calls
            // accumulate.
            this.getStyleClass().add(styleClass);
        }

        public void setSliderLineColor(final Color lineColor) {
            // Only affects canvases drawn after this call; the current graphic is not redrawn.
            this.sliderLineColor = lineColor;
        }

        /**
         * Fills a new canvas with the background color, draws the lines on it and uses it as the graphic.
         */
        public void setSliderBgColor(final Color color) {

            // Replaces any current graphic, and on the main slider also adds the 50 px grip lines.
            final Canvas bgCanvas = new Canvas(LegendSlider.SLIDER_LABEL_WIDTH, LegendSlider.SLIDER_LABEL_HEIGHT);
            final GraphicsContext graphicsContext2D = bgCanvas.getGraphicsContext2D();
            graphicsContext2D.setFill(color);
            graphicsContext2D.fillRoundRect(0, 0, LegendSlider.SLIDER_LABEL_WIDTH, LegendSlider.SLIDER_LABEL_HEIGHT, 3.0, 3.0);
            this.setGraphic(addLinesToCanvas(bgCanvas));
        }

    }

    /**
     * Each type pairs a CSS class added to the label with the grip-line color used when drawing.
     */
    public enum SliderType {

        DEFAULT("", LegendSlider.DEFAULT_SLIDER_LINE_COLOR),
        CUTOUT("cutout-slider", Color.DIMGREY),
        REQUIREMENT("requirement-slider", LegendSlider.DEFAULT_SLIDER_LINE_COLOR),
        GRADIENT_MIN("", Color.DIMGREY),
        GRADIENT_MAX("", Color.DIMGREY);

        private String styleClass;
        private Color sliderLineColor;

        SliderType(final String styleClass, final Color sliderLineColor) {
            this.styleClass = styleClass;
            this.sliderLineColor = sliderLineColor;
        }

        public String getStyleClass() {
            return this.styleClass;
        }

        public Color getSliderLineColor() {
            return sliderLineColor;
        }
    }

}
