/*
 * Draws the statistics as a JavaFX bar chart with a single series. Each added class becomes a data
 * point whose listener waits for JavaFX to create the bar node. It then attaches a percentage Text
 * to the bar's parent group and keeps it positioned as the bar's bounds change. Coloring and
 * tooltips find a bar by CSS lookup, using the style classes of series 0 plus the recorded data
 * index. The remainder class is added as a gray bar only when enough percentage is left over.
 */
package com.sellenia.sitesurvey.ui.heatmap.statistics;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.Range;

import java.awt.Color;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

public class BarChartImplementation extends AbstractVisualizationStatisticsChartImplementation {

	private CategoryAxis xAxis = new CategoryAxis();
	private NumberAxis yAxis;
	private BarChart<String, Number> chart;
	private ObservableList<XYChart.Data<String, Number>> seriesData;

	public BarChartImplementation(VisualizationPropertyHelper visualizationProperties, HeatmapType heatmapType,
	                              Range statisticsClassRange, UnitFormat unitFormat,
	                              Optional<String> optionalTitleForStatisticsResult) {
		super(unitFormat, visualizationProperties);
		this.xAxis.setLabel(heatmapType.getName());
		// Class ranges reaching above 80 get a fixed 0-100 axis with ticks every 10; otherwise the
		// axis ranges automatically.
		if (statisticsClassRange.getUpperBound() > 80) {
			this.yAxis = new NumberAxis(0, 100, 10);
		} else {
			this.yAxis = new NumberAxis();
		}

		this.yAxis.setLabel(Messages.getString("BarChartImplementation.ValueAxisLabel"));
		this.chart = new javafx.scene.chart.BarChart<>(xAxis, yAxis);
		this.chart.setAnimated(false);
		this.chart.setLegendVisible(false);
		if (optionalTitleForStatisticsResult.isPresent()) {
			this.chart.setTitle(optionalTitleForStatisticsResult.get());
		} else {
			this.chart.setTitle(heatmapType.getName() + " " + Messages.getString("BarChartImplementation.TitlePostfix"));
		}
		// The only series sits at index 0, so its bars carry the default-color0 style class that
		// the lookups rely on.
		XYChart.Series<String, Number> series = new XYChart.Series<>();
		this.chart.getData().add(series);
		this.seriesData = series.getData();
	}

	protected void addToSeriesData(double percentage, String label, Range range, Color color, Level level) {
		XYChart.Data<String, Number> data = new XYChart.Data<>(label, percentage);
		// The bar node is created later, when the chart adds the data, so labeling has to wait for
		// the node property to change.
		data.nodeProperty().addListener(new ChangeListener<Node>() {
			@Override
			public void changed(ObservableValue<? extends Node> observable, Node oldValue, Node newValue) {
				displayLabelForData(data, range, color);
			}
		});
		this.seriesData.add(data);
		// The chart data is added before the bookkeeping, so the recorded index is this point's
		// position in the series.
		super.addToSeriesData(percentage, label, range, color, level);
	}


	protected void addOther() {
		double valueForOther = getValueForOther();
		if (logger.isDebugEnabled()) logger.debug("Value for other:" + valueForOther);
		// Remainders of EPSILON (1e-6) or less get no bar. For example, totals of 99.9999995 leave
		// 5e-7 and are ignored; no level is passed, so the tooltip takes the remainder branch.
		if (valueForOther > EPSILON) {
			final String otherClassLabel = Messages.getString(visualizationProperties.getStatisticsChartClassOtherDefaultStringKey());
			addToSeriesData(valueForOther, otherClassLabel, Range.UNDEFINED, Color.GRAY, null);
			super.addOther();
		}
	}


	void displayLabelForData(final XYChart.Data<String, Number> data, Range range, Color color) {
		// Values below 0.01 get no text at all.
		if (data.getYValue().doubleValue() < 0.01) {
			return;
		}

		final Node node = data.getNode();
		final Text dataText = new Text(TextUtil.getDecimalFormat(NUMBER_OF_DECIMALS_IN_VALUE_LABEL).format(data.getYValue().doubleValue()) + "%");
		// The text is placed in the bar's parent, which is cast to Group, so it shares the bar's
		// coordinate space.
		node.parentProperty().addListener(new ChangeListener<Parent>() {
			@Override
			public void changed(ObservableValue<? extends Parent> ov, Parent oldParent, Parent parent) {
				Group parentGroup = (Group) parent;
				parentGroup.getChildren().add(dataText);
			}
		});

		node.boundsInParentProperty().addListener(new ChangeListener<Bounds>() {
			@Override
			public void changed(
					ObservableValue<? extends Bounds> ov,
					Bounds oldBounds, Bounds bounds) {
				if (bounds.getMinX() < 0 || bounds.getMaxX() < 0 || bounds.getMinY() < 0 || bounds.getMaxY() < 0) { //hide if any of value is negative
					dataText.setVisible(false);
				} else {
					double textWidth = dataText.prefWidth(-1);
					double textHeight = dataText.prefHeight(-1);
					// Text wider than the bar would spill over its neighbours, so it is hidden
					// instead.
					if (textWidth > bounds.getWidth()) { //don't show label at all if the text is wider than the node width
						dataText.setVisible(false);
					} else {
						// The text is centred horizontally and vertically on the bar. For example,
						// minX 100, width 40 and text width 20 give x = 110. minY 50, height 200
						// and text height 14 give y = 50 + 100 + 7 = 157.
						double dataTextXLocation = bounds.getMinX() + bounds.getWidth() / 2 - textWidth / 2;
						double dataTextYLocation = bounds.getMinY() + bounds.getHeight() / 2 + textHeight / 2;
						// In this case the text sits half a text height above the top of the bar.
						// The fill is not changed then, since the text is not drawn over the bar's
						// color.
						if (textHeight > bounds.getHeight() / 2) { //show text outside of the bar if it is higher than the half of the node height
							dataTextYLocation = bounds.getMinY() - textHeight * 0.5;
						} else { //checking color
							// Light bars get black text and dark bars get white text, split at a
							// luminosity of 0.5.
							if (color != null) {
								double luminosity = getColorLuminosity(color);
								if (logger.isDebugEnabled()) logger.debug("Color:" + color + " luminosity:" + luminosity);
								if (luminosity > 0.5) {
									dataText.setFill(javafx.scene.paint.Color.BLACK);
								} else {
									dataText.setFill(javafx.scene.paint.Color.WHITE);
								}
							}
						}
						dataText.setVisible(true);
						dataText.setLayoutX(dataTextXLocation);
						dataText.setLayoutY(dataTextYLocation);
					}
				}
			}
		});


	}

	/**
	 * weighted sum of the color's red, green and blue components
	 *
	 * @param color
	 * @return luminosity value between 0 and 1
	 */
	double getColorLuminosity(java.awt.Color color) {
		// The weights add up to 0.99, so pure white gives 0.99. Gray (128, 128, 128) gives about
		// 0.497, which is just under the 0.5 threshold and so takes white text.
		return 0.21 * (color.getRed() / 255d) + 0.71 * (color.getGreen() / 255d) + 0.07 * (color.getBlue() / 255d);

	}

	public Node getChart() {
		return this.chart;
	}

	@Override
	public void updateChartItemColorAndAddTooltip(Integer barIndex, Color color, Range range) {
		Node lookup = this.getChart();
		String toolTipText = getValueTooltipForRange(range);
		String colorCode = getColorCode(color);
		if (logger.isDebugEnabled()) logger.debug("lookupAll .default-color0.data" + barIndex + ".chart-bar");
		// Bars that do not exist yet are not matched, so nothing is styled for them.
		for (Node node : lookup.lookupAll(".default-color0.data" + barIndex + ".chart-bar")) {
			if (logger.isDebugEnabled()) {
				logger.debug("rangeBarIndexInChart:" + barIndex + " Node setStyle(\"-fx-bar-fill: " + colorCode + ";\"");
				logger.debug("tooltip:" + toolTipText);
			}
			node.setStyle("-fx-bar-fill: " + colorCode + ";");
			Tooltip.install(node, new Tooltip(toolTipText));
		}
	}

	@Override
	public void updateChartItemColorAndTooltipForOther(Integer barIndex) {
		// Without a remainder bar the index is null, so this returns before building a selector
		// from it.
		if (!this.hasOtherClass) {
			return;
		}
		Node lookup = this.getChart();
		String toolTipText = getValueTooltipForRange(Range.UNDEFINED);
		// The remainder is always drawn gray, whatever color was recorded for it.
		String colorCode = getColorCode(java.awt.Color.GRAY);
		if (logger.isDebugEnabled()) logger.debug("lookupAll .default-color0.data" + barIndex + ".chart-bar");
		for (Node node : lookup.lookupAll(".default-color0.data" + barIndex + ".chart-bar")) {
			if (logger.isDebugEnabled()) {
				logger.debug("rangeBarIndexInChart:" + barIndex + " Node setStyle(\"-fx-bar-fill: " + colorCode + ";\"");
				logger.debug("tooltip:" + toolTipText);
			}
			node.setStyle("-fx-bar-fill: " + colorCode + ";");
			Tooltip.install(node, new Tooltip(toolTipText));
		}
	}

}
