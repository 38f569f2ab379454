/*
 * Lets the user pan the inspector's short view window across the maximum time interval with a
 * slider and shows the focus time as HH:mm:ss. Moving the slider turns the change since the last
 * position into a millisecond shift and moves the model's focus by that shift. The shift is
 * clamped so the short view stays inside the maximum interval. Focus changes from the model move
 * the slider back, with a flag so the resulting value event is not treated as a user move. Live
 * models and active drags block the model-to-slider update, and the slider is resynced from the
 * current focus when a drag ends.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorFocus;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorUtils;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.layout.HBox;

public class SurveyInspectorTimeSliderView {

    private final static double SPACING = 5.0;

    private final static int SLIDER_MIN = 0;

    /**
     * Slider resolution: positions 0 to 1000 map linearly onto the span the short view's start can
     * travel inside the maximum interval.
     */
    private final static int SLIDER_MAX = 1000;

    private final static String DATE_FORMAT = "HH:mm:ss";

    private final Label currentTimeLabel;

    private final HBox sliderContainer;

    private Slider slider;

    private final InspectorModel inspectorModel;

    /**
     * Last synced slider position; user moves are converted relative to it, not as absolute
     * positions.
     */
    private int lastValueOfSlider;

    /**
     * Millisecond shift computed from the latest user move and applied to the focus by
     * updateModel.
     */
    private volatile long moveTime;

    /**
     * Whether the next slider value change was triggered by a focus time change
     * rather than by the user.
     */
    private boolean isChangeTriggeredByFocusTimeProperty = false;

    /**
     * True while the user holds the thumb, taken from the slider's valueChanging property.
     */
    private boolean dragging = false;

    public SurveyInspectorTimeSliderView(InspectorModel inspectorModel) {
        this.inspectorModel = inspectorModel;
        this.currentTimeLabel = new Label();
        // The model and the label must be set first, because building the panel reads the model
        // and adds the label to the container.
        this.sliderContainer = createPanel();
        this.lastValueOfSlider = SLIDER_MIN;
        this.setMoveTime(SLIDER_MIN);
    }

    private void updateSlider(InspectorFocus focus) {
        InspectorUtils.runWhenSuspendCtrIsZero(inspectorModel, SurveyInspectorTimeSliderView.class.getSimpleName(), () -> {
            // Do not do anything if survey is live or the user is dragging the slider
            if (!inspectorModel.isLiveModel() && !dragging) {
                TimeInterval max = getModel().maxTimeIntervalProperty().get();
                TimeInterval shortView = getModel().shortViewTimeIntervalProperty().get();
                // Skips the update when a value is missing or the maximum interval has zero
                // length, which would leave nothing to map onto.
                if (focus != null && max != null && shortView != null &&
                    TimeUtil.millisecondsFrom(max.length()) != 0) {
                    // Offset of the short view's start from the maximum's start, assuming the view
                    // is centered on the focus. Example: a 10-minute maximum (600000 ms), a 60000
                    // ms view and a focus 5 minutes in give 300000 - 30000 = 270000.
                    long currentStart = focus.getFocus().asJavaUtilDate().getTime() - max.start().asJavaUtilDate().getTime() -
                                         (TimeUtil.millisecondsFrom(shortView.length()) / 2);
                    // Travel left for the view's start; in the example 600000 - 60000 = 540000, so
                    // the new value is 270000 * 1000 / 540000 = 500.
                    long sliderLength = TimeUtil.millisecondsFrom(max.length()) - TimeUtil.millisecondsFrom(shortView.length());

                    // A view at least as long as the maximum interval has no room to move, so the
                    // slider is left alone.
                    if (sliderLength > 0) {
                        int newSliderValue = (int) (currentStart * SLIDER_MAX / sliderLength);
                        if (newSliderValue != getLastValueOfSlider()) {
                            // Set before writing so the deferred value listener consumes the event
                            // instead of shifting the focus again.
                            isChangeTriggeredByFocusTimeProperty = true;
                            final double previousSliderValue = getSlider().getValue();
                            getSlider().setValue(newSliderValue);
                            // If the value did not actually change, no event fires to clear the
                            // flag, so it is cleared here or the next user move would be ignored.
                            if (getSlider().getValue() == previousSliderValue) {
                                isChangeTriggeredByFocusTimeProperty = false;
                            }
                            setLastValueOfSlider(newSliderValue);
                            updateCurrentTimeLabel();
                        }
                    }
                }
            }
        });
    }

    public HBox getContent() {
        return sliderContainer;
    }

    private Slider getSlider() {
        return slider;
    }

    private HBox createPanel() {
        HBox container = new HBox(SPACING);
        container.setAlignment(Pos.CENTER);
        slider = createAndConfigSlider();
        // The slider stays disabled until updateDisabledState enables it.
        slider.setDisable(true);
        container.getChildren().add(slider);
        container.getChildren().add(currentTimeLabel);
        container.setCursor(Cursor.DEFAULT);
        return container;
    }

    private InspectorModel getModel() {
        return inspectorModel;
    }

    private Slider createAndConfigSlider() {
        Slider theSlider = new Slider(SLIDER_MIN, SLIDER_MAX, SLIDER_MAX);
        theSlider.setDisable(true);
        theSlider.setCursor(Cursor.HAND);
        ChangeListener<? super Number> changeListener = (javafx.beans.value.ObservableValue<? extends Number> ov, Number old_val, Number new_val) -> {
            // The body runs later on the FX thread and reads the slider's value at that moment
            // rather than the event's new value.
            JavaFXUtil.runLaterInJfxThread(() -> {
                if (!isChangeTriggeredByFocusTimeProperty) {
                    int newValueOfSlider = (int) Math.round(theSlider.getValue());
                    translateAndSetValueToMoveTime(newValueOfSlider);
                    setLastValueOfSlider(newValueOfSlider);
                    updateModel();
                } else {
                    // Consumes the flag once, so only the next programmatic change is ignored.
                    isChangeTriggeredByFocusTimeProperty = false;
                }
            });
        };
        theSlider.valueProperty().addListener(changeListener);
        // Set after the listener is attached, so this move from 1000 to 0 also goes through the
        // listener with a zero difference.
        theSlider.setValue(SLIDER_MIN);
        updateCurrentTimeLabel();

        theSlider.valueChangingProperty().addListener((observable, oldValue, newValue) -> {
            dragging = newValue;
            //Updating the slider with the new value, when the dragging is completed.
            if (!newValue) {
                // Model updates were skipped during the drag, so the slider is realigned with the
                // focus once it ends.
                updateSlider(inspectorModel.focusTimeProperty().get());
            }
        });

        // Update slider value when the focus time changes.
        inspectorModel.focusTimeProperty().addListener((observable, oldValue, newValue) -> {
            updateSlider(newValue);
        });

        return theSlider;
    }

    private void translateAndSetValueToMoveTime(int newSliderValue) {
        TimeInterval max = getModel().maxTimeIntervalProperty().get();
        TimeInterval shortView = getModel().shortViewTimeIntervalProperty().get();
        long moveTime = SLIDER_MIN;


        // Relative move; in the 10-minute example a diff of 100 gives 100 * 540000 / 1000 = 54000
        // ms.
        int diff = newSliderValue - getLastValueOfSlider();
        if (max != null && shortView != null) {

            moveTime = (long) (((double) diff) *
                               (TimeUtil.millisecondsFrom(max.length()) -
                                TimeUtil.millisecondsFrom(shortView.length())) /
                               SLIDER_MAX);

            // Clamps the shift so the view's end does not pass the maximum's end, or its start the
            // maximum's start.
            if (shortView.end().asJavaUtilDate().getTime() + moveTime >
                max.end().asJavaUtilDate().getTime()) {
                moveTime = max.end().asJavaUtilDate().getTime() -
                           shortView.end().asJavaUtilDate().getTime();
            } else if ((shortView.start().asJavaUtilDate().getTime() + moveTime) <
                       (max.start().asJavaUtilDate().getTime())) {
                moveTime = max.start().asJavaUtilDate().getTime() -
                           shortView.start().asJavaUtilDate().getTime();
            }
        }

        setMoveTime(moveTime);
    }

    private void updateModel() {
        ObjectProperty<InspectorFocus> focusTimeProperty = getModel().focusTimeProperty();
        // Without a focus nothing is moved. The focus moves by the stored shift rather than to an
        // absolute time.
        if (focusTimeProperty.get() == null) {
            return;
        }
        // The focus moves by the stored shift rather than to an absolute time.
        InspectorFocus newFocus = (focusTimeProperty.get()).movedBy(getMoveTime());
        focusTimeProperty.set(newFocus);
        updateCurrentTimeLabel();
    }

    private void updateCurrentTimeLabel() {
        InspectorFocus focus = getModel().focusTimeProperty().get();
        if (focus != null) {
            Date currentDate = focus.getFocus().asJavaUtilDate();
            // The pattern is formatted in the default time zone and locale.
            DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            currentTimeLabel.setText(dateFormat.format(currentDate));
        }
    }

    private int getLastValueOfSlider() {
        return lastValueOfSlider;
    }

    private void setLastValueOfSlider(int lastValueOfSlider) {
        this.lastValueOfSlider = lastValueOfSlider;
    }

    private long getMoveTime() {
        return moveTime;
    }

    private void setMoveTime(long moveTime) {
        this.moveTime = moveTime;
    }

    public void updateDisabledState(boolean enabled) {
        // A live model keeps the slider and label disabled whatever the caller passes.
        boolean isEnabled = !inspectorModel.isLiveModel() && enabled;
        slider.setDisable(!isEnabled);
        currentTimeLabel.setDisable(!isEnabled);
    }
}
