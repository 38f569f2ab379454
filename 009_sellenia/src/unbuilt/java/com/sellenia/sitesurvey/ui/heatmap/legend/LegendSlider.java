/*
 * A draggable label on a heatmap legend that shows and edits one DoubleProperty value, placed by
 * its right and bottom anchors in an AnchorPane. Value and range work runs through runInAwtThread,
 * and every node change is queued with runLaterInJfxThread. Listeners on the value, the two limit
 * properties and the legend model decide visibility and reposition the label. A drag turns
 * horizontal mouse movement into a value change scaled by legendRange over legendWidth. While this
 * slider is being dragged, the position updates are skipped, and the release refreshes them once.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Localization;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class LegendSlider {

    /**
     * Limits of the value; SliderLabel.refresh also compares the shown value against them to
     * choose a ≤ or ≥ prefix.
     */
    final DoubleProperty limitMinProperty;
    final DoubleProperty limitMaxProperty;

    private final LegendModel legendModel;
    private final SliderLabel sliderLabel;
    private final DoubleProperty property;
    private final BooleanProperty legendSliderDragging;
    private final boolean top;
    private final UpdateSupport mousePressEvent = new UpdateSupport();
    /**
     * When true, a value exactly equal to a limit is labelled as open-ended with a ≤ or ≥ sign.
     */
    final boolean limitsEqualInfinite;

    private boolean forceHide = false;
    private boolean isOutsideRange;
    private boolean isMainLegendSlider;
    /**
     * Set by mouseDragged and cleared on release; while true, updatePosAndBounds and
     * updateSliderRangeAndPos return without moving the label.
     */
    private boolean thisSliderDragging;
    private boolean isChannelOverlap;

    /**
     * Scene x at the primary press; release sets it to -1, and mouseDragged ignores drags while it
     * is negative.
     */
    private double dragOriginX;

    private double rangeMin;
    private double rangeMax;
    private double legendRange;
    private double legendWidth;
    private double mainLegendOverflowPadding;
    /**
     * Property value captured at the press; each drag step adds the total displacement to it
     * rather than to the current value, so steps do not compound.
     */
    private double lastValue;
    /**
     * Allowed right-anchor range in pixels; a smaller right anchor places the label further right,
     * at higher values.
     */
    private double sliderRightAnchorMin;
    private double sliderRightAnchorMax;
    private double sliderBottomAnchor;
    private double dragOriginAnchor;

    private static final String SLIDER_CUSTOM_STYLECLASS = "legend-slider-custom";
    private static final String SLIDER_CUTOUT_STYLECLASS = "legend-slider-cutout";
    private static final String SLIDER_REQUIREMENT_STYLECLASS = "legend-slider-requirement";
    public static final double SLIDER_LABEL_HEIGHT = 20;
    public static final double SLIDER_LABEL_WIDTH = SLIDER_LABEL_HEIGHT * 2;


    public LegendSlider(LegendModel legendModel,
                        DoubleProperty property,
                        DoubleProperty limitMinProperty,
                        DoubleProperty limitMaxProperty,
                        boolean top,
                        boolean limitsEqualInfinite,
                        boolean isMainLegendSlider,
                        SliderType type) {
        this.legendModel = legendModel;
        this.legendSliderDragging = legendModel.isSliderDragging();
        this.property = property;
        this.limitMinProperty = limitMinProperty;
        this.limitMaxProperty = limitMaxProperty;
        this.top = top;
        this.limitsEqualInfinite = limitsEqualInfinite;
        this.isMainLegendSlider = isMainLegendSlider;
        this.sliderLabel = new SliderLabel(this, type);

        // Fields must be initialised before listeners can fire updates that read them.
        initSliderValues();
        initSliderListeners();

        // Initial placement and visibility are computed on the AWT thread, and the value read
        // there is handed to the JavaFX thread for the label text.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            updateVisibilityAndBounds();
            updatePosAndBounds();
            final double value = property.get();
            JavaFXUtil.runLaterInJfxThread(() -> sliderLabel.refresh(value));
        });
    }

    private void initSliderValues() {
        rangeMin = limitMinProperty.get();
        rangeMax = limitMaxProperty.get();
        legendRange = rangeMax - rangeMin;

        // Example for the main slider: right anchor min is 15*2+0-20 = 10 and max is 10+300 = 310;
        // an offset slider gets 15-20 = -5 and -5+295 = 290.
        legendWidth = isMainLegendSlider ? 300 : 295;
        mainLegendOverflowPadding = 0;

        sliderRightAnchorMin = (isMainLegendSlider ? 15 * 2 + mainLegendOverflowPadding : 15);
        sliderRightAnchorMin -= SLIDER_LABEL_WIDTH / 2;
        sliderRightAnchorMax = sliderRightAnchorMin + legendWidth;

        // The ternary binds only to the main case, so main sliders sit at 7, and others at 8+14 =
        // 22 on top or 8-10 = -2 below.
        sliderBottomAnchor = isMainLegendSlider ? 7 : 8 + (top ? 14 : -10);
    }

    private void initSliderListeners() {
        sliderLabel.setOnMousePressed(event -> {
            if (MouseButton.PRIMARY.equals(event.getButton())) {
                sliderLabel.requestFocus();
                this.dragOriginX = event.getSceneX();
                this.dragOriginAnchor = AnchorPane.getRightAnchor(sliderLabel);
                // lastValue is written on the AWT thread, in the same queue as the later
                // updateProperty calls, so they see it.
                SwingUtilitiesSellenia.runInAwtThread(() -> lastValue = property.get());
                // Notifies observers registered through getMousePressEvent.
                mousePressEvent.stateUpdated();
            }
        });
        sliderLabel.setOnMouseDragged(event -> mouseDragged(event));
        sliderLabel.setOnMouseReleased(event -> {
            if (legendSliderDragging.getValue()) {
                legendSliderDragging.set(false);
            }
            thisSliderDragging = false;
            this.dragOriginX = -1;
            // After a released drag, update bounds as the limit properties can change while this
            // sliderLabel was dragging:
            SwingUtilitiesSellenia.runInAwtThread(() -> updatePosAndBounds());
        });

        // One listener serves the value and both limits, since any of them can change visibility
        // and position.
        final ChangeListener changeListener = (ChangeListener<Object>) (observable, oldValue, newValue) -> updateVisibilityAndBounds();
        property.addListener(changeListener);
        limitMinProperty.addListener(changeListener);
        limitMaxProperty.addListener(changeListener);
        // An adapter change only repositions; visibility is left as it was.
        legendModel.selectedAdapter().addListener((ChangeListener<WlanAdapter>) (observable, oldValue, newValue) -> updatePosAndBounds());
        legendModel.legendType().addListener((ChangeListener<LegendModel.LegendType>) (observable, oldValue, newValue) -> updateVisibilityAndBounds());
        legendModel.isVisibleProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> updateVisibilityAndBounds());
    }

    private void mouseDragged(MouseEvent event) {

        final double sceneX = event.getSceneX();
        if (dragOriginX >= 0) {
            if (!legendSliderDragging.getValue()) {
                legendSliderDragging.set(true);
            }
            thisSliderDragging = true;
            if (!isMainLegendSlider) {
                // Offset sliders re-read their limits on every drag step, as the limits may move;
                // the main slider keeps the range set by updateSliderRangeAndPos.
                legendRange = limitMaxProperty.get() - limitMinProperty.get();
            }
            // Label position and property value are updated independently. The label follows the
            // mouse even when updateProperty skips a small change.
            // The origin is read here, as release resets it to -1 before queued updates run.
            final double originX = dragOriginX;
            SwingUtilitiesSellenia.runInAwtThread(() -> updateSliderDragPosition(sceneX));
            SwingUtilitiesSellenia.runInAwtThread(() -> updateProperty(sceneX, originX));
        }
    }

    private void updateSliderDragPosition(double sceneX) {
        final double finalValue = property.getValue();
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Example: origin anchor 150 and mouse 40 px to the right gives anchor 110; 200 px to
            // the right gives -50, which is raised to sliderRightAnchorMin.
            final double dragChangeSinceDragOrigin = sceneX - dragOriginX;
            final double newRightAnchor = dragOriginAnchor - dragChangeSinceDragOrigin;
            double minBoundAnchor = newRightAnchor < sliderRightAnchorMin ? sliderRightAnchorMin : newRightAnchor;
            final double boundedNewRightAnchor = minBoundAnchor > sliderRightAnchorMax ? sliderRightAnchorMax : minBoundAnchor;
            sliderLabel.refresh(finalValue);
            AnchorPane.setRightAnchor(sliderLabel, boundedNewRightAnchor);
        });
    }

    /**
     * Converts pixels to value units: with legendWidth 300 and legendRange 60, a 50 px drag adds
     * 10, so a lastValue of -70 becomes -60 before clamping to rangeMin and rangeMax.
     */
    private void updateProperty(double sceneX, double originX) {

        final double dragChangeSinceDragOrigin = sceneX - originX;
        final double mouseDragDiffConverted = dragChangeSinceDragOrigin / legendWidth * legendRange;
        final double oldValue = property.get();
        double newValue = lastValue + mouseDragDiffConverted;
        // The 0.1 check uses the unclamped value, before the range bounds are applied.
        if (!isMainLegendSlider && newValue <= oldValue + 0.1 && newValue >= oldValue - 0.1) {
            return;     // offset legend sliders ignore changes within 0.1 of the current value
        }
        final double maxBoundValue = newValue > rangeMax ? rangeMax : newValue;
        newValue = newValue < rangeMin ? rangeMin : maxBoundValue;
        property.set(newValue);
    }

    private void updateVisibilityAndBounds() {

        // Position is recomputed only while the label is visible.
        if (updateVisibility()) {
            updatePosAndBounds();
        }
    }

    private boolean updateVisibility() {

        // Visible only when the legend is shown, not force-hidden, the value is finite, the legend
        // type is RANGE and updateSliderRangeAndPos did not flag the value as out of range.
        final boolean isVisible = legendModel.isVisibleProperty().get() &&
                !forceHide &&
                Double.isFinite(property.getValue()) &&
                legendModel.legendType().get() == LegendModel.LegendType.RANGE &&
                !isOutsideRange;
        JavaFXUtil.runLaterInJfxThread(() -> sliderLabel.setVisible(isVisible));
        return isVisible;
    }

    private void updatePosAndBounds() {

        if (thisSliderDragging) {
            return; // on dragging no update
        }
        // The main slider keeps the range given by updateSliderRangeAndPos; offset sliders follow
        // their limit properties.
        if (!isMainLegendSlider) {
            rangeMin = limitMinProperty.get();
            rangeMax = limitMaxProperty.get();
            legendRange = rangeMax - rangeMin;
        }
        final double value = property.getValue();
        updatePos(value, getPos(value));
    }

    /**
     * Sets the main range from HeatmapLegendValues. The legend is 300 px wide, and each shown
     * overflow area takes 20 px, so it is 260 px with both shown.
     */
    public void updateSliderRangeAndPos(HeatmapLegendValues val, boolean checkVisibility) {

        if (thisSliderDragging) {
            return; // on dragging no update
        }
        isChannelOverlap = val.isChannelOverlap();

        rangeMin = val.getHeatmapRangeLowValue();
        rangeMax = val.getHeatmapRangeHighValue();
        legendRange = val.getHeatmapRange();
        legendWidth = 300;
        legendWidth -= val.showLowOverFlow() ? 20 : 0;
        legendWidth -= val.showHighOverFlow() ? 20 : 0;

        // The old padding is removed before the new one is added, so repeated calls do not
        // accumulate: min 10 becomes 30 when the high overflow appears and returns to 10 when it
        // goes.
        sliderRightAnchorMin -= mainLegendOverflowPadding;
        mainLegendOverflowPadding = val.showHighOverFlow() ? 20 : 0;
        sliderRightAnchorMin += mainLegendOverflowPadding;
        sliderRightAnchorMax = sliderRightAnchorMin + legendWidth;


        final double value = property.getValue();
        final double pos = getPos(value);
        // With checkVisibility, a value outside the range hides the label and leaves its position
        // untouched; without it, getPos clamps the value to the nearest end.
        if(checkVisibility && (value < rangeMin || value > rangeMax)) {
            isOutsideRange = true;
            SwingUtilitiesSellenia.runInAwtThread(() -> updateVisibility());
            return;
        }
        isOutsideRange = false;
        SwingUtilitiesSellenia.runInAwtThread(() -> updateVisibility());

        updatePos(value, pos);
    }

    private void updatePos(double value, double pos) {

        // pos 0 puts the label at the left end and pos 1 at sliderRightAnchorMin; with min 10,
        // width 300 and pos 0.25, the anchor is 10+0.75*300 = 235.
        final double rAnchor = sliderRightAnchorMin + (1 - pos) * legendWidth;
        JavaFXUtil.runLaterInJfxThread(() -> {
            sliderLabel.refresh(value);
            relocateSliderTo(rAnchor, sliderBottomAnchor);
        });
    }

    private double getPos(double value) {
        // Clamps the value into the range and returns its fraction of it: for a range of -90 to
        // -30, -60 gives 0.5. If rangeMin equals rangeMax, this is 0/0, which is NaN.
        return (Math.min(Math.max(value, rangeMin), rangeMax) - rangeMin) / legendRange;
    }

    private void relocateSliderTo(double rAnchor, double bAnchor) {
        AnchorPane.setRightAnchor(sliderLabel, rAnchor);
        AnchorPane.setBottomAnchor(sliderLabel, bAnchor);
    }

    public Label getSliderNode() {
        return sliderLabel;
    }


    public void setSliderBgColor(Color color) {
        this.sliderLabel.setSliderBgColor(color);

    }

    public boolean isForceHide() {
        return forceHide;
    }

    public void setForceHide(boolean forceHide) {
        this.forceHide = forceHide;
        SwingUtilitiesSellenia.runInAwtThread(() -> updateVisibilityAndBounds());
    }

    public Observable getMousePressEvent() {
        return mousePressEvent;
    }

    /**
     * Label whose graphic is a rounded rectangle centred behind the text; the rectangle's fill
     * carries the slider colour.
     */
    static class SliderLabel extends Label {

        private static final String LESS_THAN_OR_EQUAL_TO = "\u2264";
        private static final String GREATER_THAN_OR_EQUAL_TO = "\u2265";

        private final Rectangle bgShape;

        final LegendSlider slider;


        public SliderLabel(LegendSlider slider, SliderType type) {
            super();
            this.slider = slider;
            // The type's style class takes the place of the default "label" class.
            JavaFXStyle.replaceWithStyleClass(getStyleClass(), type.getStyleClass(), "label");
            setContentDisplay(ContentDisplay.CENTER);
            setAlignment(Pos.CENTER);
            setPrefSize(SLIDER_LABEL_WIDTH, SLIDER_LABEL_HEIGHT);
            bgShape = new Rectangle(SLIDER_LABEL_WIDTH, SLIDER_LABEL_HEIGHT);
            bgShape.getStyleClass().add("legend-slider-shape");
            bgShape.setFill(Color.TRANSPARENT);

            final double arc = 20;
            bgShape.setArcWidth(arc);
            bgShape.setArcHeight(arc);

            bgShape.getStyleClass().add(type.getStyleClass());

            setGraphic(bgShape);
        }


        /**
         * Shows the value with no decimals; the minimum limit is tested first, so when both limits
         * are equal the ≤ prefix wins.
         */
        public void refresh(double value) {
            String roundedLabelValue = Localization.createDefaultDecimalFormat(0).format(value);
            if (slider.limitsEqualInfinite && value == slider.limitMinProperty.get()) {
                roundedLabelValue = LESS_THAN_OR_EQUAL_TO + roundedLabelValue;
            } else if (slider.limitsEqualInfinite && value == slider.limitMaxProperty.get()) {
                roundedLabelValue = GREATER_THAN_OR_EQUAL_TO + roundedLabelValue;
            }
            setText(roundedLabelValue);
        }

        public void setSliderBgColor(Color color) {
            bgShape.setFill(color);

        }


    }

    /**
     * Selects the style class of the label and its shape; GRADIENT_MIN and GRADIENT_MAX share the
     * same class.
     */
    public enum SliderType {

        CUTOUT(SLIDER_CUTOUT_STYLECLASS),
        REQUIREMENT(SLIDER_REQUIREMENT_STYLECLASS),
        GRADIENT_MIN(SLIDER_CUSTOM_STYLECLASS),
        GRADIENT_MAX(SLIDER_CUSTOM_STYLECLASS);


        private String styleClass;

        SliderType(String styleClass) {
            this.styleClass = styleClass;
        }

        public String getStyleClass() {
            return styleClass;
        }

    }

}
