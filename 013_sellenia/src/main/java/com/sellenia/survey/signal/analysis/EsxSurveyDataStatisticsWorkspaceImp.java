/*
 * Collects paired signal readings from a reference device and a test device at survey positions,
 * and derives statistics that compare the two devices. The update method sorts each reading into
 * one of three buckets: measured by both devices, by the reference only, or by the test only.
 * While doing so it keeps the paired lists index-aligned and feeds a regression, per-device value
 * histograms and not-available probability histograms. The other methods read these accumulators
 * through correlation, regression, averages, percentile walks, tab-separated plots and per-slot
 * delta grouping. RMS figures come only from values passed to updateDelta, which is separate from
 * update.
 */
package com.sellenia.survey.signal.analysis;

import com.sellenia.math.CompactHistogram;
import com.sellenia.math.series.RMSECalculator;
import com.sellenia.math.series.VarianceMinMax;
import com.sellenia.math.series.VarianceMinMaxCalculator;
import com.sellenia.math.util.TriConsumer;
import com.sellenia.positioning.model.IdentifiableMapPoint;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.rssinormalization.DefaultRssiNormalization;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.survey.model.map.Position;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.regression.SimpleRegression;

public class EsxSurveyDataStatisticsWorkspaceImp implements EsxSurveyDataStatisticsWorkspace {
	/**
	 * slotArray through testTotalWeightArray, including valueDeltas, are parallel lists: update
	 * appends to all of them together only when both values are finite, so index i refers to the
	 * same reading in every list.
	 */
	List<IdentifiableMapPoint> slotArray = new ArrayList<>();	
	List<Position> pointArray = new ArrayList<>();	
	List<Double> xArray = new ArrayList<>();
	List<Double> yArray = new ArrayList<>();
	List<Double> valueDeltas = new ArrayList<>();
	List<Double> referenceValueWeightArray = new ArrayList<>();
	List<Double> testValueWeightArray = new ArrayList<>();
	List<Double> referenceTotalWeightArray = new ArrayList<>();
	List<Double> testTotalWeightArray = new ArrayList<>();
	/**
	 * Holds test values whose reference reading was missing; despite the y in the name, no x is
	 * paired with them.
	 */
	List<Double> referenceDeviceNAyArray = new ArrayList<>();
	/**
	 * Holds reference values whose test reading was missing.
	 */
	List<Double> testDeviceNAxArray = new ArrayList<>();	
	CompactHistogram xHist = new CompactHistogram(); //reference
	CompactHistogram yHist = new CompactHistogram(); //test
	/**
	 * Fitted with test as the predictor and reference as the response, so predict maps a test
	 * value onto the reference scale.
	 */
	SimpleRegression dataRegression = new SimpleRegression();
	DefaultRssiNormalization rssiNormalization;
	/**
	 * Fed only by updateDelta, never by update.
	 */
	RMSECalculator rmseCalculator = new RMSECalculator();
	private Predicate<Integer> channelSpecs;
	private Predicate<QuantityID> radioIDSpecs;
	private Predicate<IdentifiableMapPoint> slotSpecs;
	String ident;
	/**
	 * These four histograms are keyed by a rounded signal value (reference for the xRef pair, test
	 * for the xTest pair). Each sums the not-available probabilities passed to update.
	 */
	CompactHistogram xRefReferenceNAProbBothHist = new CompactHistogram();
	CompactHistogram xRefTestNAProbBothHist = new CompactHistogram();
	CompactHistogram xTestReferenceNAProbBothHist = new CompactHistogram();
	CompactHistogram xTestTestNAProbBothHist = new CompactHistogram();
	private Predicate<WifiRadio> radioSpecs;

	/**
	 * radioSpecs is only handed back by getRadioFilter, while accept uses the other three
	 * predicates.
	 */
	public EsxSurveyDataStatisticsWorkspaceImp(String ident, Predicate<Integer> channelSpecs, Predicate<QuantityID> radioIDSpecs, Predicate<WifiRadio> radioSpecs, Predicate<IdentifiableMapPoint> slotSpecs) {
		this.ident=ident;
		this.channelSpecs = channelSpecs;
		this.radioIDSpecs = radioIDSpecs;
		this.radioSpecs = radioSpecs;
		this.slotSpecs = slotSpecs;
		rssiNormalization = new DefaultRssiNormalization("histogramnormalizaton", "Normalization based on histogram",-95);
	}

	public Predicate<Integer> getChannelFilter(){
		return channelSpecs;
	}

	public Predicate<WifiRadio> getRadioFilter() {
		return radioSpecs;
	}

	@Override
	public void forEachSignalValue(TriConsumer<Position, Double, Double> measurementHandler) {
		for (int i = 0; i < xArray.size(); i++) {
			final double x=xArray.get(i);
			final double y=yArray.get(i);
			final Position point=pointArray.get(i);
			measurementHandler.accept(point, x, y);
		}
	}

	@Override
	public void forEachRegressedSignalValue(BiConsumer<Double, Double> regressedHandler) {
		for (int i = 0; i < xArray.size(); i++) {
			final double x=xArray.get(i);
			// Pairs each reference value with the regression's estimate of it computed from the
			// matching test value.
			final double y=dataRegression.predict(yArray.get(i));
			regressedHandler.accept(x,y);
		}
	}
	@Override
	public void forEachHistogrammedSignalValue(BiConsumer<Double, Double> histogrammedHandler) {
		for (int i = 0; i < xArray.size(); i++) {
			final double x=xArray.get(i);
			// intValue truncates toward zero, so -67.8 is looked up as -67 rather than -68 before
			// it is mapped through the histogram normalization.
			final double y=rssiNormalization.getReferenceValue(yArray.get(i).intValue());
			histogrammedHandler.accept(x,y);
		}
	}

	@Override
	public void forEachSignalNotMeasuredByTestDevice(Consumer<Double> signalHandler) {
		for (int i = 0; i < testDeviceNAxArray.size(); i++) {
			final double x=testDeviceNAxArray.get(i);
			signalHandler.accept(x);
		}
	}

	@Override
	public void forEachSignalNotMeasuredByReferenceDevice(Consumer<Double> signalHandler) {
		for (int i = 0; i < referenceDeviceNAyArray.size(); i++) {
			final double y=referenceDeviceNAyArray.get(i);
			signalHandler.accept(y);
		}
	}

	@Override
	public void forEachPositionDelta(BiConsumer<Position, VarianceMinMax> deltaHandler) {
		// Readings are grouped by slot ID, and when several share an ID the position of the last
		// one is kept. Each calculator receives test minus reference, so reference -60 and test
		// -64 add -4.
		Map<Integer, Position> map = new HashMap<>();
		Map<Integer, VarianceMinMaxCalculator> deltaMap = new HashMap<>();
		for (int i = 0; i < xArray.size(); i++) {
			final double x=xArray.get(i);
			final double y=yArray.get(i);
			final IdentifiableMapPoint slot= slotArray.get(i);
			final Position point=pointArray.get(i);
			map.put(slot.getID(),point);
			deltaMap.computeIfAbsent(slot.getID(), s -> new VarianceMinMaxCalculator()).update(y-x);
		}
		// Follows HashMap iteration order, so slots reach the handler in no fixed order.
		deltaMap.forEach((id, calc) -> deltaHandler.accept(map.get(id), deltaMap.get(id).get()));
	}

	@Override
	public boolean isAll() {
		return ident.startsWith("all");
	}

	@Override
	public boolean isEmpty() {
		return xArray.isEmpty();
	}

	@Override
	public int getNumberOfSignalsBoth() {
		return xArray.size();
	}

	@Override
	public int getNumberOfNAReference() {
		return referenceDeviceNAyArray.size();
	}

	@Override
	public int getNumberOfNADevice() {
		return testDeviceNAxArray.size();
	}

	@Override
	public int getTotalSignalCount() {
		// A reading where neither device had a usable value lands in no bucket and is not counted.
		return getNumberOfSignalsBoth()+getNumberOfNAReference()+getNumberOfNADevice();
	}
	
	/**
	 * Non-finite deltas are dropped, so NaN and infinities never reach the RMS or error
	 * statistics.
	 */
	public void updateDelta(double delta) {
		if (Double.isFinite(delta)) {
			rmseCalculator.update(delta);
		}
	}

	@Override
	public void toScatterPlot(PrintStream inPrintStream) {
		for (int i = 0; i < xArray.size(); i++) {
			double x = xArray.get(i);
			double y = yArray.get(i);
			inPrintStream.println(x+"\t"+y);
		}
	}

	@Override
	public void toReferenceNAScatterPlot(PrintStream inPrintStream, double yAxis) {
		double y=yAxis;
		for (int i = 0; i < referenceDeviceNAyArray.size(); i++) {
			double x = referenceDeviceNAyArray.get(i);
			inPrintStream.println(y+"\t"+x);
		}
	}

	@Override
	public void toDeviceNAScatterPlot(PrintStream inPrintStream, double xAxis) {
		double x=xAxis;
		for (int i = 0; i < testDeviceNAxArray.size(); i++) {
			double y = testDeviceNAxArray.get(i);
			inPrintStream.println(y+"\t"+x);
		}
	}

	@Override
	public void toFunctionPlot(PrintStream inPrintStream) {
		forEachHistogramPercentile((a,b)-> inPrintStream.println(a+"\t"+b));
	}

	@Override
	public void toMapPlot(PrintStream inPrintStream) {
		// slotArray and yArray share indexes, so each line gives the slot's map X, map Y and that
		// reading's test value.
		for (int i = 0; i < slotArray.size(); i++) {
			IdentifiableMapPoint slot = slotArray.get(i);
			inPrintStream.println(slot.getMapPoint().getX()+"\t"+slot.getMapPoint().getY()+"\t"+yArray.get(i));
		}
	}

	@Override
	public void toMapPlotReference(PrintStream inPrintStream) {
		for (int i = 0; i < slotArray.size(); i++) {
			IdentifiableMapPoint slot = slotArray.get(i);
			inPrintStream.println(slot.getMapPoint().getX()+"\t"+slot.getMapPoint().getY()+"\t"+xArray.get(i));
		}
	}

	/**
	 * For example, ref -60 with refWeight 0.8 and test -70 with testWeight 0 gives x = -60 and y =
	 * NaN. The reading goes to testDeviceNAxArray, and if npReference is 0.3 the histogram
	 * xRefReferenceNAProbBothHist gains 0.3 in bin -60.
	 */
	public void update(IdentifiableMapPoint slot, Position point, double ref, double test, double npReference, double npTest, double refWeight, double refTotal, double testWeight, double testTotal) {
		// A zero, negative or non-finite weight turns the value into NaN, so that device counts as not measured.
		final double x=(Double.isFinite(refWeight)&&(refWeight>0))?ref:Double.NaN;
		final double y=(Double.isFinite(testWeight)&&(testWeight>0))?test:Double.NaN;
		// The branch is chosen on the weight-gated x and y, which are also the stored values.
		if (Double.isFinite(x)&&Double.isFinite(y)) {
			slotArray.add(slot);
			pointArray.add(point);
			xArray.add(x);
			yArray.add(y);
			// The argument order addData(y, x) makes the test value the independent variable.
			dataRegression.addData(y, x);
			// Stored as reference minus test, which is the opposite sign to the deltas in
			// forEachPositionDelta.
			valueDeltas.add(x-y);
			// Values fall into whole-number bins, and Math.round sends -60.5 to -60.
			xHist.add((int)Math.round(x), 1);
			yHist.add((int)Math.round(y), 1);
			referenceValueWeightArray.add(refWeight);
			referenceTotalWeightArray.add(refTotal);
			testValueWeightArray.add(testWeight);
			testTotalWeightArray.add(testTotal);
		} else if (Double.isFinite(x)) {
			testDeviceNAxArray.add(x);
		} else if (Double.isFinite(y)) {
			referenceDeviceNAyArray.add(y);
		}
		// These histograms are filled whenever that side's value is finite, whichever bucket the
		// reading went to, and each probability is added only when it is finite.
		if (Double.isFinite(x)) {
			if (Double.isFinite(npReference)) {
				xRefReferenceNAProbBothHist.add((int)Math.round(x), npReference);
			}
			if (Double.isFinite(npTest)) {
				xRefTestNAProbBothHist.add((int)Math.round(x), npTest);
			}
		}
		if (Double.isFinite(y)){
			if (Double.isFinite(npReference)) {
				xTestReferenceNAProbBothHist.add((int)Math.round(y), npReference);
			}

			if (Double.isFinite(npTest)) {
				xTestTestNAProbBothHist.add((int)Math.round(y), npTest);
			}
		}
	}

	@Override
	public double getCorrelation() {
		// PearsonsCorrelation rejects fewer than two pairs, so NaN is returned here instead.
		if (xArray.size()<2)
			return Double.NaN;
		PearsonsCorrelation correlation = new PearsonsCorrelation();
		return correlation.correlation(toArray(xArray), toArray(yArray));
	}

	@Override
	public double getRMS() {
		return rmseCalculator.getRMSE();
	}

	@Override
	public VarianceMinMax getAbsoluteErrorStatistics() {
		return rmseCalculator.getAbsoluteErrorStatistics();
	}

	@Override
	public VarianceMinMax getErrorStatistics() {
		return rmseCalculator.getErrorStatistics();
	}

	@Override
	public void completeHistogramNormalizationMeasurements() {
		// The default step of 10 samples 11 percentiles: 0, 0.1, up to 1.0.
		completeHistogramNormalizationMeasurements(10);
	}

	@Override
	public void completeHistogramNormalizationMeasurements(int step) {
		// step must be positive for the loop to end, and 100 is sampled only when step divides it;
		// step 30 samples 0, 30, 60 and 90.
		for (int i = 0; i <= 100; i+=step) {
			double percent = i / 100.0;
			double refSignal = xHist.getPercentile(percent);
			double testSignal = yHist.getPercentile(percent);
			// The test percentile is truncated to an int and paired with the reference percentile
			// of the same rank, matching the two distributions quantile by quantile.
			rssiNormalization.addMeasurement((int)testSignal,refSignal);
		}
		// Runs after every pair has been added, so the normalization sees the whole set.
		rssiNormalization.completeMeasurements();
	}

	@Override
	public double getRegressionSlope() {
		// SimpleRegression returns NaN until it holds at least two points.
		return dataRegression.getSlope();
	}

	@Override
	public double getRegressionIntercept() {
		return dataRegression.getIntercept();
	}

	@Override
	public List<Double> getRegressed(List<Double> doubles) {
		return doubles.stream().map(d -> dataRegression.predict(d)).collect(Collectors.toList());
	}

	@Override
	public double getRegressed(double aDouble) {
		return dataRegression.predict(aDouble);
	}

	@Override
	public double getAverageDelta() {
		// Mean of reference minus test over paired readings, or 0 rather than NaN when there are
		// none.
		return valueDeltas.stream()
				.mapToDouble(delta-> delta)
				.average()
				.orElse(0);
	}

	@Override
	public void forEachHistogramPercentile(BiConsumer<Double, Double> histogramHandler) {
		// Reports 101 evenly spaced percentiles from 0 to 1 in steps of 0.01, each as a reference
		// value and test value pair.
		for (int i = 0; i <= 100; i++) {
			double percent = i / 100.0;
			double refSignal = xHist.getPercentile(percent);
			double testSignal = yHist.getPercentile(percent);
			histogramHandler.accept(refSignal, testSignal);
		}
	}
	private double[] toArray(List<Double> list) {
		double[] array = new double[list.size()];
		int index = 0;
		for (double item : list) {
			array[index] = item;
			index++;
		}
		return array;
	}

	public boolean accept(IdentifiableMapPoint slot, int channel, QuantityID radioID) {
		// All three filters must pass, and && stops at the first failure, so a rejected slot skips
		// the channel and radio checks.
		return slotSpecs.test(slot)&&channelSpecs.test(channel) && radioIDSpecs.test(radioID) ;
	}

	@Override
	public String getIdent() {
		return ident;
	}
	
}
