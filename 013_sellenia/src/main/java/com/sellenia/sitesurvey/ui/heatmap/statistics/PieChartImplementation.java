/*
 * Draws the statistics as a JavaFX pie chart. Each added class becomes a slice in the chart's own
 * data list, and the base class records that position as its bar index. Color and tooltip updates
 * use that index to fetch a slice and set -fx-pie-color on its node. The remainder slice is added
 * gray only when the leftover share exceeds EPSILON. checkLabels then appends each slice's
 * percentage to its visible label.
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

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

public class PieChartImplementation extends AbstractVisualizationStatisticsChartImplementation {

	private PieChart chart;
	private ObservableList<PieChart.Data> seriesData;

	public PieChartImplementation(VisualizationPropertyHelper visualizationProperties,
	                              HeatmapType heatmapType, UnitFormat unitFormat,
	                              Optional<String> optionalTitleForStatisticsResult) {
		super(unitFormat, visualizationProperties);
		this.chart = new PieChart();
		this.chart.setAnimated(false);
		this.chart.setLegendVisible(false);
		if (optionalTitleForStatisticsResult.isPresent()) {
			this.chart.setTitle(optionalTitleForStatisticsResult.get());
		} else {
			this.chart.setTitle(heatmapType.getName() + " " + Messages.getString("PieChartImplementation.TitlePostfix"));
		}
		// This is the chart's live list, so adding to it adds slices to the chart.
		this.seriesData = this.chart.getData();
	}

	protected void addToSeriesData(double percentage, String label, Range range, Color color, Level level) {
		PieChart.Data data = new PieChart.Data(label, percentage);
		this.seriesData.add(data);
		super.addToSeriesData(percentage, label, range, color, level);
	}

	@Override
	protected void addOther() {
		double valueForOther = getValueForOther();
		if (logger.isDebugEnabled()) logger.debug("Value for other:" + valueForOther);
		if (valueForOther > EPSILON) {
			final String otherClassLabel = Messages.getString(visualizationProperties.getStatisticsChartClassOtherDefaultStringKey());
			// No level is passed, so the tooltip for this slice takes the remainder branch.
			addToSeriesData(valueForOther, otherClassLabel, Range.UNDEFINED, Color.GRAY, null);
			super.addOther();
		}
	}

	public Node getChart() {
		return chart;
	}

	@Override
	public void updateChartItemColorAndAddTooltip(Integer barIndex, Color color, Range range) {
		String toolTipText = getValueTooltipForRange(range);
		String colorCode = getColorCode(color);
		// barIndex is used as a list position, so it must equal the slice's insertion position.
		PieChart.Data data = seriesData.get(barIndex);
		data.getNode().setStyle("-fx-pie-color: " + colorCode + ";");
		Tooltip.install(data.getNode(), new Tooltip(toolTipText));
	}

	@Override
	public void updateChartItemColorAndTooltipForOther(Integer barIndex) {
		// Also keeps seriesData.get from receiving a null index when there is no remainder slice.
		if (!this.hasOtherClass) {
			return;
		}
		String toolTipText = getValueTooltipForRange(Range.UNDEFINED);
		String colorCode = getColorCode(Color.gray);
		PieChart.Data data = seriesData.get(barIndex);
		data.getNode().setStyle("-fx-pie-color: " + colorCode + ";");
		Tooltip.install(data.getNode(), new Tooltip(toolTipText));
	}

	@Override
	public void checkLabels() {
		//append the percentage value to every pie label that matches a data name
		String labelToBeTextCasted;
		// Only labels whose text still equals a slice name are changed. Once a label becomes
		// "name: value%", it no longer matches, so a repeated call does not append the value
		// twice.
		for (Node n : chart.lookupAll(".text.chart-pie-label")) {
			if (n instanceof Text) {
				for (PieChart.Data data : seriesData) {
					String dataName = data.getName();
					labelToBeTextCasted = ((Text) n).getText();
					if (dataName.equals(labelToBeTextCasted)) {
						((Text) n).setText(dataName + ": " + TextUtil.getDecimalFormat(NUMBER_OF_DECIMALS_IN_VALUE_LABEL).format(data.getPieValue()) + "%");
					}
				}
			}
		}

	}

}
