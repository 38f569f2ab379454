/*
 * Maps a time interval onto one canvas axis for inspector views, left to right when horizontal and
 * bottom to top when vertical, using the model's long or short view interval. The constructor
 * wires repaint triggers and mouse handlers. Moving the mouse sets the model's hover time.
 * Dragging with the primary or middle button adds up a clamped slide offset in milliseconds, which
 * is applied to the focus on release or by a task scheduled after each drag event. Subclasses call
 * the paint helpers to overlay bookmark lines and focus markers.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.wifi.FrequencyBand;

import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableObjectValue;
import javafx.collections.ListChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * SInspectorAbstractTimeBasedView is an abstract class aiming to cover the
 * common grounds for time based SInspector views, being either horizontal or
 * vertical either short or a long view.
 *
 * @see SInspectorReferenceTime
 *
 */
public abstract class SInspectorAbstractTimeBasedView extends SInspectorAbstractGraphicsView {

	/**
	 * When false, time runs up the y axis, so canvas ratios are taken from the bottom edge as
	 * height minus ratio times height.
	 */
	private final boolean isHorizontal;
	private final FrequencyBand band;
	private boolean isLong; // either a long or a short view

	public SInspectorAbstractTimeBasedView(SInspectorStyle style, SInspectorModel model, String name, FrequencyBand band, boolean isHorizontal, boolean isLong) {
		super(style, model, name);
		this.band = band;
		this.isHorizontal = isHorizontal;
		this.isLong = isLong;

		// Any change to the shown interval, the focus, the adapter selection or the bookmark list
		// causes a repaint.
		getTimeInterval().addListener((ChangeListener<TimeInterval>) (ov, oldValue, newValue) -> update());
		model.focusTimeProperty().addListener((ov, oldValue, newValue) -> update());
		if(model.getWlanAdapterSelection() != null) {
			model.getWlanAdapterSelection().addPushSelectionListener(w -> update());
		}
		
		model.surveyBookmarks().addListener(new ListChangeListener<SurveyBookmark>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends SurveyBookmark> c) {
				update();
			}
		});

		getPane().addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
			final TimeInterval ti = getTimeInterval().get();
			if(ti == null) {
				return;
			}
			// r is the pointer's fraction along the time axis; e.g. width 400, x 100 and a 60 s
			// interval give r 0.25 and a hover time of start plus 15000 ms.
			final double r;
			if(isHorizontal) {
				r = event.getX() / getCanvas().getWidth();
			} else {
				r = 1.0 - event.getY() / getCanvas().getHeight();
			}
			model.hoverTimeProperty().set(ti.start().plus(Duration.milliseconds((long) (TimeUtil.millisecondsFrom(ti.length()) * r))));
		});

		// Holder captured by the mouse lambdas; null means no drag is in progress, so drag events
		// without a preceding primary or middle press are ignored.
		final AtomicReference<Point2D> lastMousePosition = new AtomicReference<>(null);

		getPane().addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
			if(MouseButton.PRIMARY.equals(event.getButton()) || MouseButton.MIDDLE.equals(event.getButton())) {
				lastMousePosition.set(new Point2D(event.getX(), event.getY()));
			}
		});
		getPane().addEventHandler(MouseEvent.MOUSE_RELEASED, event -> {
			if(MouseButton.PRIMARY.equals(event.getButton()) || MouseButton.MIDDLE.equals(event.getButton())) {
				lastMousePosition.set(null);
				// Release applies any remaining offset at once instead of waiting for the
				// scheduled task.
				applyPendingSlide();
			}
		});

		getPane().addEventHandler(MouseEvent.MOUSE_DRAGGED, event -> {
			// The clamp always moves the short view interval inside the full interval, even when
			// this view shows the long interval.
			final TimeInterval tiAll = getModel().maxTimeIntervalProperty().get();
			final TimeInterval tiShort = model.shortViewTimeIntervalProperty().get();

			final Point2D lmp = lastMousePosition.get();

			if(tiAll == null || tiShort == null || lmp == null) {
				return;
			}

			long oldCurrentTimePointPlusTwoDiffs;
			if(isHorizontal) {
				// Previous minus current, so dragging right gives a negative offset; e.g. width
				// 500, a 10 s interval and a 50 px drag right give r -0.1 and diff -1000 ms, added
				// to the pending offset.
				final double pixelDiff = lmp.getX() - event.getX();
				final double r = pixelDiff / getPane().getWidth();
				final long diff = (long) (r * TimeUtil.millisecondsFrom(getTimeInterval().get().length()));
				oldCurrentTimePointPlusTwoDiffs = diff + pendingSlideOffsetMs;
			} else {
				// Current minus previous position, because the vertical axis grows upward.
				final double pixelDiff = event.getY() - lmp.getY();
				final double r = pixelDiff / getPane().getHeight();
				final long diff = (long) (r * TimeUtil.millisecondsFrom(getTimeInterval().get().length()));
				oldCurrentTimePointPlusTwoDiffs = diff + pendingSlideOffsetMs;
			}

			// Keeps the shifted short interval inside the full interval: an offset that would push
			// its end past the full end becomes the gap between the two ends, and one that would
			// pull its start before the full start becomes the gap between the two starts.
			if(tiShort.end().asJavaUtilDate().getTime() + oldCurrentTimePointPlusTwoDiffs > tiAll.end().asJavaUtilDate().getTime()) {
				oldCurrentTimePointPlusTwoDiffs = tiAll.end().asJavaUtilDate().getTime() - tiShort.end().asJavaUtilDate().getTime();
			} else if(tiShort.start().asJavaUtilDate().getTime() + oldCurrentTimePointPlusTwoDiffs < tiAll.start().asJavaUtilDate().getTime()) {
				oldCurrentTimePointPlusTwoDiffs = tiAll.start().asJavaUtilDate().getTime() - tiShort.start().asJavaUtilDate().getTime();
			}
			pendingSlideOffsetMs = oldCurrentTimePointPlusTwoDiffs;
			
			// The offset is also applied after a delay of 200 while the button stays down, so the
			// focus follows a long drag.
			model.getUiScheduler().schedule(TASK_ID, () -> applyPendingSlide(), 200);

			// Storing the current position makes the next event measure only new movement; the
			// total is kept in pendingSlideOffsetMs.
			lastMousePosition.set(new Point2D(event.getX(), event.getY()));
		});

		getPane().addEventHandler(MouseEvent.MOUSE_EXITED, event -> model.hoverTimeProperty().set(null));
		SInspectorHoverController.createForTime(style, getPane(), !isHorizontal, getModel().hoverTimeProperty(), getModel().zoomEnabledProperty(), getTimeInterval());

		getModel().maxTimeIntervalProperty().addListener((ChangeListener<TimeInterval>) (ov, oldValue, newValue) -> updateCursor());
		updateCursor();
	}

	/**
	 * The resize cursor appears only when a full interval exists, which is also the only case in
	 * which dragging has any effect.
	 */
	private void updateCursor() {
		if(getModel().maxTimeIntervalProperty().get() == null) {
			getPane().setCursor(Cursor.DEFAULT);
		} else {
			getPane().setCursor(Cursor.H_RESIZE);
		}
	}

	public boolean isHorizontal() {
		return isHorizontal;
	}

	public FrequencyBand getBand() {
		return band;
	}
	
	/**
	 * Drag offset in milliseconds not yet applied to the focus; set back to zero when applied.
	 */
	private long pendingSlideOffsetMs = 0;
	private static final String TASK_ID = "SInspectorAbstractTimeBasedView.Scroll";
	
	/**
	 * The pending value is cleared before the focus is set, so a call made while the focus is
	 * changing finds zero and does not apply it twice. The update counter is raised around the
	 * change and lowered in finally, so it returns to its old value even if movedBy throws. A
	 * non-null focus is required.
	 */
	public void applyPendingSlide() {
		if (pendingSlideOffsetMs != 0) {
			long slideOffsetMs = pendingSlideOffsetMs;
			pendingSlideOffsetMs = 0;
			ObjectProperty<SInspectorFocus> focusProperty = getModel().focusTimeProperty();
			getModel().suspendUpdatesCtr().set(getModel().suspendUpdatesCtr().get() + 1);
			try {
				focusProperty.set(focusProperty.get().movedBy(slideOffsetMs));
			} finally {
				getModel().suspendUpdatesCtr().set(getModel().suspendUpdatesCtr().get() - 1);
			}
		}
	}

	public ObservableObjectValue<TimeInterval> getTimeInterval() {
		return isLong ? getModel().longViewTimeIntervalProperty() : getModel().shortViewTimeIntervalProperty();
	}

	/**
	 * Draws a dashed black line for each bookmark whose band equals this view's band and whose
	 * time lies within the shown interval. It saves and restores fill, stroke, line width and
	 * dashes, so the caller's drawing state is unchanged. A view with a null band draws no
	 * bookmarks.
	 */
	protected void paintSurveyBookmarks() {
		if(getModel().surveyBookmarks().isEmpty()) {
			return;
		}
		if(band == null) {
			return;
		}

		final TimeInterval ti = getTimeInterval().get();
		if(ti == null) {
			return;
		}

		final double width = getCanvas().getWidth();
		final double height = getCanvas().getHeight();

		final GraphicsContext gc = getCanvas().getGraphicsContext2D();
		final Paint oldFill = gc.getFill();
		final double oldLineWidth = gc.getLineWidth();
		final Paint oldStroke = gc.getStroke();
		final double[] oldDash = gc.getLineDashes();

		gc.setFill(Color.rgb(0, 0, 0, 0.15));
		gc.setStroke(Color.BLACK);
		gc.setLineWidth(2);
		gc.setLineDashes(7.0);

		final long start = ti.start().asJavaUtilDate().getTime();
		final long diff = ti.end().asJavaUtilDate().getTime() - start;

		for(SurveyBookmark surveyBookmark : getModel().surveyBookmarks()) {
			if(!surveyBookmark.getFrequencyBandSelection().equals(band)) {
				continue;
			}
			final TimePoint tp = surveyBookmark.getTimePoint();
			if(tp == null || tp.isBefore(ti) || tp.isAfter(ti)) {
				continue;
			}

			// E.g. interval 0 to 1000 ms and a bookmark at 250 ms give r 0.25; a vertical view 200
			// px high draws the line at y 150.
			final double r = (tp.asJavaUtilDate().getTime() - start) / (double) diff;
			if(isHorizontal) {
				gc.strokeLine(r * width, 0, r * width, height);
			} else {
				gc.strokeLine(0, height - r * height, width, height - r * height);
			}
		}

		gc.setLineWidth(oldLineWidth);
		gc.setLineDashes(oldDash);
		gc.setFill(oldFill);
		gc.setStroke(oldStroke);
	}

	/**
	 * Draws a blue dotted line at the focus time, dotted lines in the marker color at the focus
	 * interval's start and end, then a solid line at the interval midpoint, or at its end when the
	 * reference time is live.
	 */
	protected void paintFocusTime() {
		final TimeInterval ti = getTimeInterval().get();
		if(ti == null) {
			return;
		}

		final SInspectorFocus focus = getModel().focusTimeProperty().get();
		if(focus == null || !ti.intersects(focus.getTimeInterval())) {
			return; // Nothing to paint
		}

		final double width = getCanvas().getWidth();
		final double height = getCanvas().getHeight();

		final GraphicsContext gc = getCanvas().getGraphicsContext2D();

		final long start = ti.start().asJavaUtilDate().getTime();
		final long diff = ti.end().asJavaUtilDate().getTime() - start;

		final long receiveStart = focus.getTimeInterval().start().asJavaUtilDate().getTime();
		final long receiveEnd = focus.getTimeInterval().end().asJavaUtilDate().getTime();
		final long now = focus.getFocus().asJavaUtilDate().getTime();
		gc.setFill(Color.rgb(255, 255, 255, 0.5));

		// Ratios can fall outside 0 to 1 when the focus interval only partly overlaps the shown
		// one; those lines land off the canvas.
		final double rStart = (double) (receiveStart - start) / diff;
		final double rEnd = (double) (receiveEnd - start) / diff;
		final double rNow = (double) (now - start) / diff;

		final double[] oldDash = gc.getLineDashes();
		gc.setLineDashes(1.0, 3.0);
		if(isHorizontal) {
			gc.setStroke(Color.BLUE);
			gc.strokeLine(rNow * width, 0, rNow * width, height);
			gc.setStroke(getStyle().getMarkerColor());
			gc.strokeLine(rStart * width, 0, rStart * width, height);

			// Paint the remaining lines
			gc.strokeLine(rEnd * width, 0, rEnd * width, height);
		} else {
			gc.setStroke(Color.BLUE);
			gc.strokeLine(0, height - rNow * height, width, height - rNow * height);
			gc.setStroke(getStyle().getMarkerColor());
			gc.strokeLine(0, height - rStart * height, width, height - rStart * height);
			gc.strokeLine(0, height - rEnd * height, width, height - rEnd * height);
		}
		// Dashes are restored before the final line, so it is drawn with the caller's dash
		// pattern.
		gc.setLineDashes(oldDash);
		if(getModel().referenceTimeProperty().get() == null || !getModel().referenceTimeProperty().get().isLive()) {
			if(isHorizontal) {
				gc.strokeLine((rStart + rEnd) * width / 2, 0, (rStart + rEnd) * width / 2, height);
			} else {
				gc.strokeLine(0, height - (rStart + rEnd) * height / 2, width, height - (rStart + rEnd) * height / 2);
			}
		} else {
			if(isHorizontal) {
				gc.strokeLine(rEnd * width, 0, rEnd * width, height);
			} else {
				gc.strokeLine(0, height - rEnd * height, width, height - rEnd * height);
			}
		}
	}

}
