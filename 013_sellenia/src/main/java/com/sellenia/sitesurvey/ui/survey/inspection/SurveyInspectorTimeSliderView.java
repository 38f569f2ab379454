/*
 * Keeps a 0–1000 slider and a clock label in step with the inspector's focus time, within the
 * model's full time interval. The slider is live only while the live-toggle model's second option
 * is selected. A user move is turned into a millisecond shift, clamped so the short view window
 * stays inside the full interval, and the focus is moved by that shift. A focus change maps back
 * to a slider position. The shared fields lastValueOfSlider and
 * isChangeTriggeredByFocusTimeProperty stop these two paths from feeding each other in a loop.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorFocus;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorUtils;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.layout.HBox;

public class SurveyInspectorTimeSliderView {
    
    private static final double SPACING = 5.0;

    private static final int SLIDER_MIN = 0;
    private static final int SLIDER_MAX = 1000;

    private static final String DATE_FORMAT = "HH:mm:ss";
    
    private final Label currentTimeLabel;
    private final HBox sliderContainer;
    private Slider            slider;
    private final SInspectorModel model;
    private final SurveyInspectorLiveToggleButtonModel liveToggleModel;
    /**
     * Last slider position applied by either path; each path skips its work when the new position
     * equals it.
     */
    private int lastValueOfSlider;
    /**
     * Millisecond shift computed by translateAndSetValueToMoveTime and then read by updateModel,
     * so the two must run in that order.
     */
    private volatile long     moveTime;
    /**
     * Set just before a programmatic setValue so the slider listener skips that one event and
     * clears the flag instead of moving the focus again.
     */
    boolean isChangeTriggeredByFocusTimeProperty = false;

    public SurveyInspectorTimeSliderView(final SInspectorModel model,
            SurveyInspectorLiveToggleButtonModel liveToggleModel) {

        this.model = model;
        this.liveToggleModel = liveToggleModel;
        currentTimeLabel = new Label();
        sliderContainer = createPanel();
        setLastValueOfSlider(0);
        setMoveTime(0);
    }

    // When timestamp changes, update slider value if value is not identical to
    // old value (to retain its accuracy)
    private void updateSlider(SInspectorFocus focus) {
        
        // The mapping is handed to SInspectorUtils.runWhenSuspendCtrIsZero together with this
        // class's simple name.
        SInspectorUtils.runWhenSuspendCtrIsZero(model, SurveyInspectorTimeSliderView.class.getSimpleName(), () -> {
            
            if (liveToggleModel.secondOptionSelectedProperty().get()) {
                TimeInterval fullTimeInterval = getModel().maxTimeIntervalProperty().get();
                TimeInterval shortTimeInterval = getModel().shortViewTimeIntervalProperty().get();
                
                // Both intervals and the focus must exist, and the full interval must have a
                // nonzero length.
                if (focus != null && fullTimeInterval != null && shortTimeInterval != null && TimeUtil.millisecondsFrom(fullTimeInterval.length()) != 0) {
                    // The position is the window's start offset: the focus minus half the short
                    // window, measured from the full start.
                    long sliderPointOnTimeline = (focus.getFocus().asJavaUtilDate().getTime() - 
                            fullTimeInterval.start().asJavaUtilDate().getTime() - 
                            TimeUtil.millisecondsFrom(shortTimeInterval.length()) / 2);
                    long surveyFullDuration = (TimeUtil.millisecondsFrom(fullTimeInterval.length()) - 
                            TimeUtil.millisecondsFrom(shortTimeInterval.length()));
                    
                    // When the short window is as long as the full interval or longer, there is no
                    // range to slide over, so the slider is left alone.
                    if (surveyFullDuration > 0) {
                        // Example: full 100000 ms, short 10000 ms, focus at start+50000 gives
                        // (50000-5000)*1000/90000 = 500. Multiplying before dividing keeps the
                        // integer precision.
                        int newSliderValue = (int) (sliderPointOnTimeline * (SLIDER_MAX - SLIDER_MIN) / surveyFullDuration);
                        if (newSliderValue != getLastValueOfSlider()) {
                            isChangeTriggeredByFocusTimeProperty = true;
                            final double previousSliderValue = getSlider().getValue();
                            getSlider().setValue(newSliderValue);
                            // A ChangeListener fires only on a real change, so if the value stayed
                            // the same no event will clear the flag; it is cleared here so the
                            // next user move is not swallowed.
                            if (getSlider().getValue() == previousSliderValue) {
                                isChangeTriggeredByFocusTimeProperty = false;
                            }
                            // Recording the value stops the slider listener's own compare from
                            // treating this position as a user move.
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
        final HBox panel = new HBox(SPACING);
        panel.setAlignment(Pos.CENTER);

        // The field is assigned here because createAndConfigSlider's listeners capture it.
        slider = createAndConfigSlider();
        slider.setDisable(true);

        panel.getChildren().add(slider);
        panel.getChildren().add(currentTimeLabel);
        
        // Set the same cursor to all sub components of the widget
        panel.setCursor(Cursor.DEFAULT);

        return panel;
    }

    private SInspectorModel getModel() {
        return model;
    }

    private Slider createAndConfigSlider() {
        
        // Starts at the maximum, the same position used while the second option is off.
        final Slider slider = new Slider(SLIDER_MIN, SLIDER_MAX, SLIDER_MAX);
        slider.setDisable(true);
        slider.setCursor(Cursor.HAND);
        ChangeListener<Number> moveSliderChangeListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
                // The check runs later on the JavaFX thread, so the flag is read when the deferred
                // task runs, not when the event fires.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    if (!isChangeTriggeredByFocusTimeProperty) {
                        // This must run before setLastValueOfSlider, because the shift is taken
                        // from the old last value.
                        translateAndSetValueToMoveTime(new_val.intValue());
                        // Reads the slider's value at the time the task runs, rounded to an int.
                        final int newSliderValue = (int) Math.round(slider.getValue());
                        if (newSliderValue != getLastValueOfSlider()) {
                            setLastValueOfSlider(newSliderValue);
                            // Moving the focus fires updateSlider; since lastValueOfSlider already
                            // matches, that call does not set the slider back.
                            updateModel(newSliderValue);
                        }
                    } else {
                        isChangeTriggeredByFocusTimeProperty = false;
                    }
                });
            }
        };
        
        // Turning the second option on attaches the move listener and resets to the minimum.
        // Turning it off detaches the listener first, so parking the slider at the maximum does
        // not shift the focus, and the label is cleared.
        liveToggleModel.secondOptionSelectedProperty().addListener(
                (ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        if (newValue) {
                            slider.valueProperty().addListener(moveSliderChangeListener);
                            slider.setValue(SLIDER_MIN);
                            updateCurrentTimeLabel();
                        } else {
                            slider.valueProperty().removeListener(moveSliderChangeListener);
                            slider.setValue(SLIDER_MAX);
                            currentTimeLabel.setText("");
                        }
                    });
                });
        
        // Each focus change, from any source, goes through updateSlider.
        model.focusTimeProperty().addListener(
                (ChangeListener<SInspectorFocus>) (o, oldVal, newVal) -> updateSlider(newVal));
        
        return slider;
    }

    /**
     * Example: last value 500, new 600, full 100000 ms, short 10000 ms gives 100*90000/1000 = 9000
     * ms. If that would push the window's end past the full end or its start before the full
     * start, the shift is cut to the distance left. Without both intervals the shift is 0.
     */
    void translateAndSetValueToMoveTime(int newValueOfSlider) {
        
        TimeInterval fullTimeInterval = getModel().maxTimeIntervalProperty().get();
        TimeInterval shortTimeInterval = getModel().shortViewTimeIntervalProperty().get();
        
        int oldValueOfSlider = getLastValueOfSlider();
        int valueChangeOfSlider = newValueOfSlider - oldValueOfSlider;

        long moveTime = 0L;
        
        if (fullTimeInterval != null && shortTimeInterval != null) {
            moveTime = (long)(((double) valueChangeOfSlider * (TimeUtil.millisecondsFrom(fullTimeInterval.length()) - 
                    TimeUtil.millisecondsFrom(shortTimeInterval.length()))) / ((double)(SLIDER_MAX - SLIDER_MIN)));
            
            if ((shortTimeInterval.end().asJavaUtilDate().getTime() + moveTime) > fullTimeInterval.end().asJavaUtilDate().getTime()) {
                moveTime = (fullTimeInterval.end().asJavaUtilDate().getTime() - 
                        shortTimeInterval.end().asJavaUtilDate().getTime());
            } else if ((shortTimeInterval.start().asJavaUtilDate().getTime() + moveTime) < fullTimeInterval.start().asJavaUtilDate().getTime()) {
                moveTime = (fullTimeInterval.start().asJavaUtilDate().getTime() - 
                        shortTimeInterval.start().asJavaUtilDate().getTime());
            }
        }
        setMoveTime(moveTime);
    }
    
    /**
     * Does nothing when there is no focus; otherwise it replaces the focus with one moved by the
     * stored shift and refreshes the label.
     */
    void updateModel(int newValueOfSlider) {

        final ObjectProperty<SInspectorFocus> model = getModel().focusTimeProperty();
        final SInspectorFocus currentFocus = model.get();
        if (currentFocus == null) {
            return;
        }
        model.set(currentFocus.movedBy(getMoveTime()));
        updateCurrentTimeLabel();
    }
    
    private void updateCurrentTimeLabel() {
        SInspectorFocus focusTime = getModel().focusTimeProperty().get();

        if (focusTime != null) {
            final Date timestamp = focusTime.getFocus().asJavaUtilDate();
            // A new SimpleDateFormat is made each call, since that class is not thread-safe; the
            // time is shown in the default time zone.
            final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            currentTimeLabel.setText(dateFormat.format(timestamp));
        }
    }

    int getLastValueOfSlider() {
        return lastValueOfSlider;
    }

    void setLastValueOfSlider(int lastValueOfSlider) {
        this.lastValueOfSlider = lastValueOfSlider;
    }

    private long getMoveTime() {
        return moveTime;
    }

    private void setMoveTime(long moveTime) {
        this.moveTime = moveTime;
    }
    
    /**
     * Disables and hides both the slider and the label together.
     */
    public void setEnabled(boolean enabled) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            slider.setDisable(!enabled);
            slider.setVisible(enabled);
            currentTimeLabel.setVisible(enabled);
        });
    }
}
