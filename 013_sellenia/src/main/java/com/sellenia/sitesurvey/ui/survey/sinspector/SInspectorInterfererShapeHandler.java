/*
 * Draws one interferer session as a dashed rectangle over a reference pane and keeps it in step
 * with the session's time and frequency bounds. updateTime and updateFrequency turn those bounds
 * into fractions from 0 to 1 of the reference time window and frequency range. The rectangle's x,
 * y, width and height are bindings that multiply these fractions by the pane's size. Listeners on
 * the session, the spectrum summary, the frequency helper and the pane's visibility rerun the
 * updates, or bind and unbind the rectangle. cleanup detaches the summary, helper and pane
 * listeners.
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

public class SInspectorInterfererShapeHandler {
    private SInspectorInterfererSession interfererSession;
    private Rectangle rect;

    private Group shapeGroup = new Group();
    private Pane referencePane;
    private final SInspectorSpectrumSummary summaryRef;
	/**
	 * False while the interferer lies wholly outside the reference frequency range; the group is
	 * then hidden and the rectangle unbound. invalidate and validate act only when this flag
	 * changes, so repeating either call does nothing more.
	 */
	private boolean valid = true;
	
    private ObservableObjectValue<TimeInterval> referenceTimeIntervalProperty;
    private ObjectProperty<SInspectorFrequencyIntervalHelper> referenceFrequencyIntervalHelperProperty = new SimpleObjectProperty<>();
    private ChangeListener<SInspectorFrequencyIntervalHelper> referenceFrequencyIntervalListener;
    private ChangeListener<Boolean> referencePaneVisibleListener;

    private UpdateListener summaryUpdateListener;
    
    private DoubleProperty widthProperty = new SimpleDoubleProperty();
    private DoubleProperty heightProperty = new SimpleDoubleProperty();

    /**
     * Time fractions count back from the reference end: 0 is the reference end and 1 its start, so
     * the start fraction is the larger one. Frequency fractions come from the helper's relative
     * positions.
     */
    private DoubleProperty relativeTimeStartProperty = new SimpleDoubleProperty();
    private DoubleProperty relativeTimeEndProperty = new SimpleDoubleProperty();
    private DoubleProperty relativeFrequencyLowProperty = new SimpleDoubleProperty();
    private DoubleProperty relativeFrequencyHighProperty = new SimpleDoubleProperty();

    private NumberBinding xBinding;
    private NumberBinding yBinding;
    private NumberBinding widthBinding;
    private NumberBinding heightBinding;

    public SInspectorInterfererShapeHandler(SInspectorInterfererSession interfererSession, 
    		ObservableObjectValue<TimeInterval> referenceTimeIntervalProperty,
    		ObjectProperty<SInspectorFrequencyIntervalHelper> property, 
    		Pane referencePane, 
    		boolean mirrored, 
    		SInspectorStyle style, 
    		SInspectorSpectrumSummary summary) {
        this.interfererSession = interfererSession;
		// A change to either frequency bound, or to the interval end, recomputes the matching
		// fractions.
		getInterfererSession().getFrequencyHighProperty().addListener((observable, oldValue, newValue) -> {
            updateFrequency();
        });
		getInterfererSession().getFrequencyLowProperty().addListener((observable, oldValue, newValue) -> {
            updateFrequency();
        });
		getInterfererSession().getTimeIntervalEndProperty().addListener((observable, oldValue, newValue) -> {
            updateTime();
        });
		
        this.referenceTimeIntervalProperty = referenceTimeIntervalProperty;
        this.summaryRef = summary;
        
        summaryUpdateListener = new UpdateListener() {
			@Override
			public void stateUpdated() {
				// updateTime writes properties that drive bound rectangle geometry, so it is run
				// on the JavaFX thread.
				JavaFXUtil.runLaterInJfxThread(() -> updateTime());
			}
		};
		
        summaryRef.getSummaryUpdated().addUpdateListener(summaryUpdateListener);
		
        // Binding a local copy lets cleanup unbind it and remove its own listener without touching
        // the caller's property.
        this.referenceFrequencyIntervalHelperProperty.bind(property);
        referenceFrequencyIntervalListener = new ChangeListener<SInspectorFrequencyIntervalHelper>() {
            public void changed(ObservableValue<? extends SInspectorFrequencyIntervalHelper> observable,
            		SInspectorFrequencyIntervalHelper oldFrequencyIntervalHelper, 
            		SInspectorFrequencyIntervalHelper newFrequencyIntervalHelper) {
                updateFrequency();
            }
        };
        this.referenceFrequencyIntervalHelperProperty.addListener(referenceFrequencyIntervalListener);

        this.referencePane = referencePane;
        // The pane's size feeds every geometry binding, so the rectangle rescales on resize
        // without recomputing fractions.
        widthProperty.bind(this.referencePane.widthProperty());
        heightProperty.bind(this.referencePane.heightProperty());

        rect = new Rectangle();
        rect.setFill(style.getInterfererFillPaint());
        rect.setStroke(style.getInterfererStrokePaint());
        rect.strokeWidthProperty().set(style.getInterfererPathWidth());
        rect.getStrokeDashArray().addAll(2d, 5d);
        shapeGroup.getChildren().add(rect);

        // Mirrored puts time on x, with the reference end at the right edge, and frequency on y,
        // with high values toward the top. Otherwise frequency runs left to right on x and time
        // runs down y from the reference end at the top. Example: time fractions 0.6 and 0.2 give,
        // when mirrored, x = 0.4w and width = 0.4w; otherwise they give y = 0.2h and height =
        // 0.4h.
        if (mirrored) {
            xBinding = widthProperty.subtract(relativeTimeStartProperty.multiply(widthProperty));
            yBinding = heightProperty.subtract(relativeFrequencyHighProperty.multiply(heightProperty));
            widthBinding = widthProperty.multiply(relativeTimeStartProperty.subtract(relativeTimeEndProperty));
            heightBinding = heightProperty.multiply(relativeFrequencyHighProperty.subtract(relativeFrequencyLowProperty));
        } else {
            xBinding = relativeFrequencyLowProperty.multiply(widthProperty);
            yBinding = relativeTimeEndProperty.multiply(heightProperty);
            widthBinding = widthProperty.multiply(relativeFrequencyHighProperty.subtract(relativeFrequencyLowProperty));
            heightBinding = heightProperty.multiply(relativeTimeStartProperty.subtract(relativeTimeEndProperty));
        }
        // The rectangle follows the bindings only while the pane is visible; the listener below
        // binds or unbinds it on each visibility change.
        if (this.referencePane.isVisible()) {
            bindGroup();
        }
        referencePaneVisibleListener = new ChangeListener<Boolean>() {
			
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					bindGroup();
				} else {
					unBindGroup();
				}
			}
		};
        this.referencePane.visibleProperty().addListener(referencePaneVisibleListener);
        
        Tooltip.install(rect, new Tooltip(interfererSession.getInterferer().getType().describe()));

    	// Places the rectangle before any listener fires; updateFrequency may hide it at once.
    	updateTime();
    	updateFrequency();

    }

    /**
     * While bound, the rectangle's geometry cannot be set directly and always follows the
     * bindings.
     */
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

    public void updateTime() {
        if (getReferenceTimeInterval() == null) {
            return; // reference interval not set yet
        }
        // Example: a reference window of 0 to 10000 ms, an interferer from 4000 to 8000 ms and
        // 1000 ms bins give a start fraction of 6000 / 10000 = 0.6 and an end fraction of 2000 /
        // 10000 = 0.2.
        long milliseconds = getReferenceTimeInterval().end().asJavaUtilDate().getTime();
        long referenceDuration = milliseconds - getReferenceTimeInterval().start().asJavaUtilDate().getTime();
        
        // Subtracting from the reference end gives each edge's age, and snapping it to the
        // summary's time bins lines the edges up with the bins.
        double timeIntervalStartRelative = getNearestRelativeTime(milliseconds - getTimeIntervalStart()) / referenceDuration;
        double timeIntervalEndRelative = getNearestRelativeTime(milliseconds - getTimeIntervalEnd()) / referenceDuration;

        // Clamping pins any part of the interval outside the reference window to the nearest
        // window edge.
        relativeTimeStartProperty.set(Math.min(Math.max(timeIntervalStartRelative, 0.0), 1.0));
        relativeTimeEndProperty.set(Math.max(Math.min(timeIntervalEndRelative, 1.0), 0.0));
    }

    void updateFrequency() {
    	// Relative positions 0 and 1 give the frequencies at the two ends of the reference range.
    	final Frequency frequencyIntervalLowStart = referenceFrequencyIntervalHelperProperty.get().getFrequencyFromRelativePosition(0);
    	final Frequency frequencyIntervalHighEnd = referenceFrequencyIntervalHelperProperty.get().getFrequencyFromRelativePosition(1);
    	// hide the shape when the interferer lies completely outside the reference frequency range
    	if (getFrequencyIntervalHigh() < frequencyIntervalLowStart.getValue()) {
    		invalidate();
    		return;
    	}
    	if (getFrequencyIntervalLow() > frequencyIntervalHighEnd.getValue()) {
    		invalidate();
    		return;
    	}
    	
        // The low and high bounds become positions within the reference range, so 0 is its low end
        // and 1 its high end.
        double frequencyIntervalLowRelative = getRelativeFrequencyPosition(Frequency.hertz(getFrequencyIntervalLow()));
        double frequencyIntervalHighRelative = getRelativeFrequencyPosition(Frequency.hertz(getFrequencyIntervalHigh()));
        
        // A non-finite position falls back to the matching range edge, so the rectangle stretches
        // to that edge.
        if (Double.isFinite(frequencyIntervalLowRelative)) {
        	relativeFrequencyLowProperty.set(frequencyIntervalLowRelative);
        } else {
        	relativeFrequencyLowProperty.set(0);
        }

        if (Double.isFinite(frequencyIntervalHighRelative)) {
        	relativeFrequencyHighProperty.set(frequencyIntervalHighRelative);
        } else {
        	relativeFrequencyHighProperty.set(1);
        }
        
        // validate rebinds and shows the group only when an earlier call had hidden it.
        validate();
    }

    /**
     * Returns the input unchanged when the bin length is zero or negative. Otherwise it rounds
     * down to a whole number of bins; for example, 6500 ms with 1000 ms bins gives 6000.
     */
    private double getNearestRelativeTime(long mSeconds) {
        if (summaryRef.getMillisecondsPerTimeBin() <= 0) {
            return mSeconds;
        } else {
            return Math.floor(mSeconds / summaryRef.getMillisecondsPerTimeBin()) * summaryRef.getMillisecondsPerTimeBin();
        }
    }

	/**
	 * Lets the owner find the handler that draws a given session, compared with equals.
	 */
	public boolean containsSession(SInspectorInterfererSession session) {
		return interfererSession.equals(session);
	}

	/**
	 * Unbinding before hiding leaves the rectangle at its last geometry while it is invisible.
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
	
	public SInspectorInterfererSession getInterfererSession() {
		return interfererSession;
	}
	
    public Long getTimeIntervalStart() {
        return this.getInterfererSession().getTimeIntervalStartProperty().get();
    }
    
    public Long getTimeIntervalEnd() {
        return this.getInterfererSession().getTimeIntervalEndProperty().get();
    }
    
    public double getFrequencyIntervalLow() {
        return this.getInterfererSession().getFrequencyLowProperty().get();
    }

    public double getFrequencyIntervalHigh() {
        return this.getInterfererSession().getFrequencyHighProperty().get();
    }

	public TimeInterval getReferenceTimeInterval() {
		return this.referenceTimeIntervalProperty.get();
	}
	
	public double getRelativeFrequencyPosition(Frequency frequency) {
		return this.referenceFrequencyIntervalHelperProperty.get().getRelativePosition(frequency);
	}
	
	/**
	 * invalidate first hides the group and releases the rectangle from the size bindings. Removing
	 * the listeners then stops later helper, pane and summary events from reaching this handler.
	 */
	public void cleanup() {
		invalidate();
        this.referenceFrequencyIntervalHelperProperty.removeListener(referenceFrequencyIntervalListener);
        this.referenceFrequencyIntervalHelperProperty.unbind();
        this.referencePane.visibleProperty().removeListener(referencePaneVisibleListener);

        summaryRef.getSummaryUpdated().removeUpdateListener(summaryUpdateListener);
    }
}
