/*
 * Draws a compact strip chart of signal strength and noise. Each value is a ratio scaled to the
 * component height and drawn as a 3-pixel-wide bar, with noise painted after the signal bars.
 * setModel tells NoSignalsDisplay a signal arrived whenever the new model has a signal value. When
 * that helper reports nothing heard within its 10000 timeout, a no-signal sign replaces the bars.
 * The tooltip text depends on whether signal values are present.
 */
package com.sellenia.sitesurvey.ui.scanning;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.color.Palette;
import com.sellenia.ui.util.ToolTipUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class MiniMeasurementsView extends JComponent {

	private static final long serialVersionUID = 1L;

	private MeasurementsPresentationModel model;
	private NoSignalsDisplay noSignalsDisplay;

	public MiniMeasurementsView() {
		setBorder(BorderFactory.createEtchedBorder());
		setRequestFocusEnabled(true);
		setFocusable(true);
		setPreferredSize(new Dimension(150, 24));
		setMaximumSize(new Dimension(150, 100));
		// An empty tooltip registers the component with Swing's tooltip manager, so
		// getToolTipText(MouseEvent) is asked for the real text.
		setToolTipText("");
		noSignalsDisplay = new NoSignalsDisplay(this, 10000);
	}

	public void setModel(MeasurementsPresentationModel model) {
		this.model = model;
		// Only a model with at least one signal-strength value counts as a received signal. A
		// model with only noise does not refresh the timeout.
		if(model.signalStrengthAsRatioIterator().hasNext()) {
			noSignalsDisplay.signalReceived();
		}
		repaint();
	}

	public String getToolTipText(MouseEvent event) {
		if(model != null && model.signalStrengthAsRatioIterator().hasNext()) {
			return ToolTipUtil.createHtmlTooltip(Messages.getString("MiniMeasurementsView.toolTip"));
		}
		else {
			return Messages.getString("MiniMeasurementsView.toolTipNoSignals");
		}
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setBackground(Color.WHITE);
		g2.clearRect(0, 0, getWidth(), getHeight());
		if(noSignalsDisplay.signalsHeardWithinTimeout()) {
			// Before any model is set, the component stays a blank white area.
			if(model == null) {
				return;
			}
			paintSignalStrengths(g2);
			paintNoises(g2);
		}
		else {
			noSignalsDisplay.paintNoSignalSign(g2);
		}
	}

	private void paintSignalStrengths(Graphics2D g2) {
		paintRatios(g2, Palette.SIGNAL_STRENGTH_COLOR, model.signalStrengthAsRatioIterator());
	}

	private void paintNoises(Graphics2D g2) {
		// Noise bars start again at column 0, so they are drawn over the signal bars in the same
		// columns.
		paintRatios(g2, Palette.NOISE_COLOR, model.noiseAsRatioIterator());
	}

	private void paintRatios(Graphics2D g2, Color color, Iterator<Double> ratioIterator) {
		int column = 0;
		g2.setColor(color);
		int columnWidth = 3;
		for (Double ratio : Elements.of(ratioIterator)) {
			// For example, with height 24 and ratio 0.5 the bar is 12 high and its top is round(24
			// - 12 - 2) = 10, leaving a 2-pixel bottom margin. The fourth value (column 3) starts
			// at x = 2 + 3 * 3 = 11.
			double barHeight = ratio.doubleValue() * getHeight();
			int barTopY = (int) Math.round(getHeight() - barHeight - 2);
			g2.fill3DRect(2 + column * columnWidth,
					barTopY,
					columnWidth,
					(int) Math.round(barHeight),
					true);
			column++;
		}
	}

}
