/*
 * Read-side contract for one named group of paired signal readings from a reference device and a
 * test device. It reports how many readings were measured by both devices or by only one of them.
 * It exposes correlation, regression, error and delta statistics over those readings, and
 * percentile and normalization views. It can write tab-separated plot data to a PrintStream or
 * pass values to callbacks. The channel and radio filters that define the group can be read back.
 */
package com.sellenia.survey.signal.analysis;

import com.sellenia.math.series.VarianceMinMax;
import com.sellenia.math.util.TriConsumer;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.map.Position;

import java.io.PrintStream;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

public interface EsxSurveyDataStatisticsWorkspace {
	public String getIdent();

	public boolean isAll();

	public boolean isEmpty();

	public int getTotalSignalCount();

	public int getNumberOfSignalsBoth();

	public int getNumberOfNAReference();

	public int getNumberOfNADevice();

	public void toScatterPlot(PrintStream inPrintStream);

	public void toReferenceNAScatterPlot(PrintStream inPrintStream, double yAxis);

	public void toDeviceNAScatterPlot(PrintStream inPrintStream, double xAxis);

	public void toFunctionPlot(PrintStream inPrintStream);

	public void toMapPlot(PrintStream realWorldMapPrintStream);

	public void toMapPlotReference(PrintStream realWorldMapPrintStream);

	public double getCorrelation();

	public double getRMS();

	public VarianceMinMax getAbsoluteErrorStatistics();

	public VarianceMinMax getErrorStatistics();

	public double getRegressionSlope();

	public double getRegressionIntercept();

	public double getAverageDelta();

	public List<Double> getRegressed(List<Double> doubles);

	public double getRegressed(double aDouble);

	public void completeHistogramNormalizationMeasurements();

	public void completeHistogramNormalizationMeasurements(int step);

	public void forEachHistogramPercentile(BiConsumer<Double, Double> histogramHandler);

	/**
	 * The callback receives a position followed by two signal values for each reading that both
	 * devices measured.
	 */
	public void forEachSignalValue(TriConsumer<Position, Double, Double> measurementHandler);

	public void forEachRegressedSignalValue(BiConsumer<Double, Double> regressedHandler);

	public void forEachHistogrammedSignalValue(BiConsumer<Double, Double> histogrammedHandler);


	public void forEachSignalNotMeasuredByTestDevice(Consumer<Double> signalHandler);

	public void forEachSignalNotMeasuredByReferenceDevice(Consumer<Double> signalHandler);

	public void forEachPositionDelta(BiConsumer<Position, VarianceMinMax> deltaHandler);

	public Predicate<Integer> getChannelFilter();

	public Predicate<WifiRadio> getRadioFilter();

}
