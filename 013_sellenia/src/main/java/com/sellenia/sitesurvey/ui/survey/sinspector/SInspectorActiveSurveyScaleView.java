/*
 * Draws the value scale next to the active survey graph. It picks the maximum from throughput or
 * ping round-trip time according to the mode, chooses a tick step, then draws tick marks with
 * labels from the bottom up and a rotated title. It repaints on canvas resize, a scale maximum
 * change or a mode change, and for any other mode it paints only the background.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.wifi.FrequencyBand;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.text.TextAlignment;

public class SInspectorActiveSurveyScaleView extends SInspectorAbstractGraphicsView {

	public static final double PREFERRED_WIDTH = 50;
	/**
	 * Labels whose tick lies within half this height of the top are skipped so the text is not cut
	 * off.
	 */
	private static final double ESTIMATED_LABEL_HEIGHT = 10;
	private static final double MARKER_LINE_WIDTH = 3d;

	public SInspectorActiveSurveyScaleView(SInspectorStyle style, SInspectorModel model, FrequencyBand band) {
		super(style, model, "SInspectorActiveSurveyScaleView." + band.getName());
		getCanvas().widthProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> update());
		getCanvas().heightProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> update());
		model.pingRttScaleMaxProperty().addListener((ChangeListener<RoundTripTime>) (observable, oldValue, newValue) -> update());
		model.throughputRateScaleMaxProperty().addListener((ChangeListener<Double>) (observable, oldValue, newValue) -> update());
		model.activeSurveyModeProperty().addListener((ChangeListener<InspectorActiveSurveyMode>) (observable, oldValue, newValue) -> update());
		getPane().setPrefWidth(PREFERRED_WIDTH);
	}

	@Override
	protected void doUpdate() {
		final double width = getCanvas().getWidth();
		final double height = getCanvas().getHeight();
		final Rectangle2D scaleArea = new Rectangle2D(0, 0, width, height);

		GraphicsContext gc = getCanvas().getGraphicsContext2D();
		gc.setFill(getStyle().getGraphBackgroundPaint());
		gc.fillRect(0, 0, width, height);

		gc.setStroke(getStyle().getOverlayPaint());
		gc.setFill(getStyle().getOverlayPaint());
		gc.setFont(getStyle().getSmallFont());

		final double maxValue;
		if(InspectorActiveSurveyMode.THROUGHPUT.equals(getModel().activeSurveyModeProperty().get())) {
			maxValue = getModel().throughputRateScaleMaxProperty().get();
		} else if(InspectorActiveSurveyMode.PING.equals(getModel().activeSurveyModeProperty().get())) {
			// Round-trip time is kept in nanoseconds; labels divide by 1e6 to show milliseconds.
			maxValue = getModel().pingRttScaleMaxProperty().get().getValueInNanos();
		} else {
			return;
		}
		final double inc;
		if(InspectorActiveSurveyMode.THROUGHPUT.equals(getModel().activeSurveyModeProperty().get())) {
			inc = getIncrementRate(maxValue, height);
		} else {
			inc = getIncrementRtt(maxValue, height);
		}

		// 0 % inc is 0, so the first tick is always at 0.
		double nextToPaint = 0;
		if(nextToPaint % inc != 0) {
			nextToPaint += (inc - nextToPaint % inc);
		}

		// Value 0 maps to the bottom; maxValue itself is never drawn because of the strict
		// comparison. E.g. height 200, max 1000 and value 250 give y 150.
		for(double value = nextToPaint; value < maxValue; value += inc) {
			final double y = scaleArea.getMaxY() - (value / maxValue) * scaleArea.getHeight();

			gc.strokeLine(scaleArea.getMaxX() - MARKER_LINE_WIDTH, y, scaleArea.getMaxX(), y);

			// The tick mark is still drawn; only its label is skipped.
			if(y < ESTIMATED_LABEL_HEIGHT / 2) {
				continue;
			}

			final String text;
			if(InspectorActiveSurveyMode.THROUGHPUT.equals(getModel().activeSurveyModeProperty().get())) {
				// The cast truncates any fraction before formatting.
				text = DataQuantityFormatter.toStringWithMultiplier((long) value, "");
			} else {
				text = Integer.toString((int) (value / 1e6));
			}
			gc.setTextAlign(TextAlignment.RIGHT);
			gc.setTextBaseline(VPos.BOTTOM);
			gc.fillText(text, scaleArea.getMaxX() - MARKER_LINE_WIDTH - 1, y);
		}

		gc.save();
		// Rotating -90 degrees about the left edge at mid-height makes the title read bottom to
		// top.
		gc.translate(scaleArea.getMinX() + MARKER_LINE_WIDTH, scaleArea.getMaxY() / 2);
		gc.rotate(-90.0);
		gc.setTextBaseline(VPos.TOP);
		gc.setTextAlign(TextAlignment.CENTER);
		if(InspectorActiveSurveyMode.THROUGHPUT.equals(getModel().activeSurveyModeProperty().get())) {
			gc.fillText(Messages.getString("SInspectorActiveSurveyScaleView.Throughput"), 0, 0);
		} else if(InspectorActiveSurveyMode.PING.equals(getModel().activeSurveyModeProperty().get())) {
			gc.fillText(Messages.getString("SInspectorActiveSurveyScaleView.Rtt"), 0, 0);
		}
		gc.restore();
	}
	
	/**
	 * r is value per pixel and rd is value per 10 pixels. It returns the first step in a 1, 2, 5
	 * series of 1024 multiples that exceeds rd, so ticks are more than 10 px apart, capped at 1024
	 * cubed. E.g. max 10485760 over 200 px gives rd 524288, which yields a step of 1048576 and
	 * ticks 20 px apart.
	 */
	private static double getIncrementRate(double maxValueY, double height) {
		final double inc;
		final double decimation = 10.0;
		final double r = maxValueY / height;
		final double rd = decimation * r;

		if(rd < 100 * 1024) {
			inc = 100 * 1024.0;
		} else if(rd < 200 * 1024) {
			inc = 200 * 1024.0;
		} else if(rd < 500 * 1024) {
			inc = 500 * 1024.0;
		} else if(rd < 1024 * 1024) {
			inc = 1024 * 1024.0;
		} else if(rd < 2 * 1024 * 1024) {
			inc = 2 * 1024 * 1024.0;
		} else if(rd < 5 * 1024 * 1024) {
			inc = 5 * 1024 * 1024.0;
		} else if(rd < 10 * 1024 * 1024) {
			inc = 10 * 1024 * 1024.0;
		} else if(rd < 20 * 1024 * 1024) {
			inc = 20 * 1024 * 1024.0;
		} else if(rd < 50 * 1024 * 1024) {
			inc = 50 * 1024 * 1024.0;
		} else if(rd < 100 * 1024 * 1024) {
			inc = 100 * 1024 * 1024.0;
		} else if(rd < 200 * 1024 * 1024) {
			inc = 200 * 1024 * 1024.0;
		} else if(rd < 500 * 1024 * 1024) {
			inc = 500 * 1024 * 1024.0;
		} else {
			inc = 1024 * 1024 * 1024.0;
		}
		return inc;
	}

	/**
	 * Same method in nanoseconds, from 1 ms steps up to a 1 s cap, with a 300 ms step in the
	 * series. E.g. max 200e6 over 100 px gives rd 20e6, which fails the strict 20e6 test, so the
	 * step is 50e6 and ticks are drawn at 0, 50, 100 and 150 ms.
	 */
	private static double getIncrementRtt(double maxValueY, double height) {
		final double inc;
		final double decimation = 10.0;
		final double r = maxValueY / height;
		final double rd = decimation * r;

		if(rd < 1e6) {
			inc = 1e6;
		} else if(rd < 2e6) {
			inc = 2e6;
		} else if(rd < 5e6) {
			inc = 5e6;
		} else if(rd < 10e6) {
			inc = 10e6;
		} else if(rd < 20e6) {
			inc = 20e6;
		} else if(rd < 50e6) {
			inc = 50e6;
		} else if(rd < 100e6) {
			inc = 100e6;
		} else if(rd < 200e6) {
			inc = 200e6;
		} else if(rd < 300e6) {
			inc = 300e6;
		} else if(rd < 500e6) {
			inc = 500e6;
		} else {
			inc = 1e9;
		}
		return inc;
	}
}
