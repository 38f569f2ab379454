/*
 * Draws a dashed rectangle over a reference pane to mark where an interferer session lies in time
 * and frequency. Four relative coordinates, normally in 0..1, are multiplied by the pane's width
 * and height through bindings. updateTime and updateFrequency recompute those coordinates whenever
 * the session, the reference frequency helper or the spectrum summary changes. In mirrored layout
 * time runs along x and frequency along y from the bottom; otherwise frequency runs along x and
 * time along y. The rectangle follows the bindings only while the pane is visible and the
 * session's frequency range overlaps the reference range.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.Frequency;

import javafx.beans.binding.NumberBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.ObservableValue;
import javafx.scene.Group;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

public class InspectorInterfererShapeHandler {

    /**
     * The session whose time and frequency properties this shape tracks; containsSession compares
     * against it with equals.
     */
    private InspectorInterfererSession interfererSession;

    private Group shapeGroup = new Group();
    private Rectangle rect;

    private Pane referencePane;
    private final InspectorSpectrumSummary summaryRef;

    /**
     * Starts true so the first invalidate call really hides and unbinds the shape; invalidate and
     * validate only act when this flag changes.
     */
    private boolean valid = true;
    
    private ObservableObjectValue<TimeInterval> referenceTimeIntervalProperty;
    /**
     * A local property bound to the caller's source, so cleanup can detach the listener and unbind
     * without touching the source itself.
     */
    private ObjectProperty<InspectorFrequencyIntervalHelper> referenceFrequencyIntervalHelperProperty = new SimpleObjectProperty<>();
    
    private ChangeListener<InspectorFrequencyIntervalHelper> referenceFrequencyIntervalListener;
    private ChangeListener<Boolean> referencePaneVisibleListener;
    private UpdateListener summaryUpdateListener;

    private DoubleProperty widthProperty = new SimpleDoubleProperty();
    private DoubleProperty heightProperty = new SimpleDoubleProperty();

    private DoubleProperty relativeTimeStartProperty = new SimpleDoubleProperty();
    private DoubleProperty relativeTimeEndProperty = new SimpleDoubleProperty();
    private DoubleProperty relativeFrequencyLowProperty = new SimpleDoubleProperty();
    private DoubleProperty relativeFrequencyHighProperty = new SimpleDoubleProperty();

    private NumberBinding xBinding;
    private NumberBinding yBinding;
    private NumberBinding widthBinding;
    private NumberBinding heightBinding;

    public InspectorInterfererShapeHandler(
            InspectorInterfererSession interfererSession,
            ObservableObjectValue<TimeInterval> referenceTimeIntervalProperty,
            ObjectProperty<InspectorFrequencyIntervalHelper> referenceFrequencyIntervalHelperSource,
            Pane referencePane,
            boolean mirrored,
            InspectorSpectrumSummary summaryRef) {
        this.interfererSession = interfererSession;
        // Frequency edges and the session end time are watched directly; the session start time
        // has no listener here.
        getInterfererSession().getFrequencyHighProperty().addListener((ChangeListener<Number>) (value, oldValue, newValue) -> {
            updateFrequency();
        });
        getInterfererSession().getFrequencyLowProperty().addListener((ChangeListener<Number>) (value, oldValue, newValue) -> {
            updateFrequency();
        });
        getInterfererSession().getTimeIntervalEndProperty().addListener((ChangeListener<Number>) (value, oldValue, newValue) -> {
            updateTime();
        });

        this.referenceTimeIntervalProperty = referenceTimeIntervalProperty;
        this.summaryRef = summaryRef;
        
        // A summary update can change the milliseconds per time bin used in
        // getNearestRelativeTime, so it recomputes the time edges; the work is handed to
        // JavaFXUtil.runLaterInJfxThread.
        this.summaryUpdateListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                JavaFXUtil.runLaterInJfxThread(() -> updateTime());
            }
        };
        
        this.summaryRef.getSummaryUpdated().addUpdateListener(summaryUpdateListener);

        referenceFrequencyIntervalHelperProperty.bind(referenceFrequencyIntervalHelperSource);
        this.referenceFrequencyIntervalListener = new ChangeListener<InspectorFrequencyIntervalHelper>() {
            @Override
            public void changed(ObservableValue<? extends InspectorFrequencyIntervalHelper> value, InspectorFrequencyIntervalHelper oldValue, InspectorFrequencyIntervalHelper newValue) {
                updateFrequency();
            }
        };
        referenceFrequencyIntervalHelperProperty.addListener(referenceFrequencyIntervalListener);

        this.referencePane = referencePane;
        // Binding to the pane's size keeps the rectangle scaled when the pane is resized.
        widthProperty.bind(this.referencePane.widthProperty());
        heightProperty.bind(this.referencePane.heightProperty());

        rect = new Rectangle();
        rect.setFill(InspectorStyle.INTERFERER_FILL_PAINT);
        rect.setStroke(InspectorStyle.INTERFERER_STROKE_PAINT);
        rect.strokeWidthProperty().set(1.5);
        rect.getStrokeDashArray().addAll(2d, 5d);
        shapeGroup.getChildren().add(rect);

        // Relative time positions count back from the reference end, so the start value is larger
        // than the end value. For example, width 400, start 0.75 and end 0.25 give x 100 and width
        // 200.
        if (mirrored) {
            xBinding = widthProperty.subtract(relativeTimeStartProperty.multiply(widthProperty));
            yBinding = heightProperty.subtract(relativeFrequencyHighProperty.multiply(heightProperty));
            widthBinding = widthProperty.multiply(relativeTimeStartProperty.subtract(relativeTimeEndProperty));
            heightBinding = heightProperty.multiply(relativeFrequencyHighProperty.subtract(relativeFrequencyLowProperty));
        } else {
            // Time grows downward from the reference end here: with height 300, start 0.6 and end
            // 0.2, y is 60 and the height is 120.
            xBinding = relativeFrequencyLowProperty.multiply(widthProperty);
            yBinding = relativeTimeEndProperty.multiply(heightProperty);
            widthBinding = widthProperty.multiply(relativeFrequencyHighProperty.subtract(relativeFrequencyLowProperty));
            heightBinding = heightProperty.multiply(relativeTimeStartProperty.subtract(relativeTimeEndProperty));
        }

        // if already visible, add bindings
        if (this.referencePane.isVisible()) {
            bindGroup();
        }

        // when visible, add bindings; when hidden, remove them
        referencePaneVisibleListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> value, Boolean oldValue, Boolean newValue) {
                // When the pane is hidden, the rectangle keeps its last values but stops following
                // the bindings.
                if (newValue) {
                    bindGroup();
                } else {
                    unBindGroup();
                }
            }
        };
        this.referencePane.visibleProperty().addListener(referencePaneVisibleListener);
        Tooltip.install(rect, new Tooltip(interfererSession.getInterferer().getType().describe()));

        // Brings the coordinates in line with the current session; updateFrequency may hide the
        // shape at once if it lies outside the reference range.
        updateTime();
        updateFrequency();
    }

    void bindGroup() {
        rect.xProperty().bind(xBinding);
        rect.yProperty().bind(yBinding);
        rect.widthProperty().bind(widthBinding);
        rect.heightProperty().bind(heightBinding);
    }

    void unBindGroup() {
        rect.xProperty().unbind();
        rect.yProperty().unbind();
        rect.widthProperty().unbind();
        rect.heightProperty().unbind();
    }

    /**
     * A null reference interval leaves the coordinates unchanged. Example: a 60000 ms reference, a
     * session starting 45700 ms before its end and a 1000 ms bin give a start of 45000/60000 =
     * 0.75.
     */
    public void updateTime() {
        if (getReferenceTimeInterval() == null) {
            return;
        }
        long end = getReferenceTimeInterval().end().asJavaUtilDate().getTime();
        long timeLength = end - getReferenceTimeInterval().start().asJavaUtilDate().getTime();

        double startPosition = (getNearestRelativeTime(end - this.getTimeIntervalStart()) / (double) timeLength);
        double endPosition = (getNearestRelativeTime(end - this.getTimeIntervalEnd()) / (double) timeLength);

        // Clamping keeps a session that starts before the reference interval, or ends after it,
        // drawn at the pane's edge.
        relativeTimeStartProperty.set(Math.min(Math.max(startPosition, 0), 1));
        relativeTimeEndProperty.set(Math.max(Math.min(endPosition, 1), 0));
    }

    /**
     * This needs a non-null helper in referenceFrequencyIntervalHelperProperty, because both
     * bounds are read from it first.
     */
    void updateFrequency() {
        // bounds of the reference frequency range
        Frequency boundsStart = referenceFrequencyIntervalHelperProperty.get().getFrequencyFromRelativePosition(0d);
        Frequency boundsEnd = referenceFrequencyIntervalHelperProperty.get().getFrequencyFromRelativePosition(1d);

        // The shape is hidden only when the session lies wholly above or wholly below the
        // reference range; any overlap keeps it shown.
        if (this.getFrequencyIntervalHigh() < boundsStart.getValue() || this.getFrequencyIntervalLow() > boundsEnd.getValue()) {
            invalidate();
        } else { //valid frequency range:
            double startPosition = getRelativeFrequencyPosition(Frequency.hertz(this.getFrequencyIntervalLow()));
            double endPosition = getRelativeFrequencyPosition(Frequency.hertz(this.getFrequencyIntervalHigh()));

            // use the full extent where a position cannot be resolved within the reference range
            if (!Double.isFinite(startPosition)) {
                startPosition = 0d;
            }
            if (!Double.isFinite(endPosition)) {
                endPosition = 1d;
            }

            relativeFrequencyLowProperty.set(startPosition);
            relativeFrequencyHighProperty.set(endPosition);

            validate();
        }
    }

    /**
     * This rounds down to a whole number of bins, so 45700 ms with 1000 ms bins becomes 45000. A
     * bin size of zero or less returns the value unchanged, which also avoids a division by zero.
     */
    private double getNearestRelativeTime(long unroundedMillis) {
        if (summaryRef.getMillisecondsPerTimeBin() <= 0) {
            return unroundedMillis;
        }
        return Math.floor(unroundedMillis / summaryRef.getMillisecondsPerTimeBin()) * summaryRef.getMillisecondsPerTimeBin();
    }
    
    public boolean containsSession(InspectorInterfererSession session) {
        return this.interfererSession.equals(session);
    }

    /**
     * This unbinds before hiding, so a hidden rectangle no longer tracks pane size or session
     * changes until validate rebinds it.
     */
    private void invalidate() {
        if (isValid()) {
            unBindGroup();
            getGroup().setVisible(false);
            valid = false;
        }
    }

    private void validate() {
        if (!isValid()) {
            bindGroup();
            getGroup().setVisible(true);
            valid = true;
        }
    }

    private boolean isValid() {
        return valid;
    }

    public Group getGroup() {
        return shapeGroup;
    }

    public InspectorInterfererSession getInterfererSession() {
        return interfererSession;
    }

    public Long getTimeIntervalStart() {
        return getInterfererSession().getTimeIntervalStartProperty().get();
    }

    public Long getTimeIntervalEnd() {
        return getInterfererSession().getTimeIntervalEndProperty().get();
    }

    public double getFrequencyIntervalLow() {
        return getInterfererSession().getFrequencyLowProperty().get();
    }

    public double getFrequencyIntervalHigh() {
        return getInterfererSession().getFrequencyHighProperty().get();
    }

    public TimeInterval getReferenceTimeInterval() {
        return referenceTimeIntervalProperty.get();
    }

    public double getRelativeFrequencyPosition(Frequency frequency) {
        return referenceFrequencyIntervalHelperProperty.get().getRelativePosition(frequency);
    }

    /**
     * This hides the shape first, then removes the frequency-helper, visibility and summary
     * listeners added in the constructor. The listeners on the session's own properties are not
     * removed here.
     */
    public void cleanup() {
        invalidate();
        referenceFrequencyIntervalHelperProperty.removeListener(referenceFrequencyIntervalListener);
        referenceFrequencyIntervalHelperProperty.unbind();
        referencePane.visibleProperty().removeListener(referencePaneVisibleListener);
        summaryRef.getSummaryUpdated().removeUpdateListener(summaryUpdateListener);
    }
}
