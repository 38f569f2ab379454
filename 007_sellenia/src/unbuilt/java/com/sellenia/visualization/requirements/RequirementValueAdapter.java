/*
 * Runs the inherited SignalMetrics calculations on plain measurement data. createParameter packs a
 * list of sample bins, a per-id delegate and the settings into a QuantityCalculatorParameter. The
 * instance methods unpack that parameter into the matching inherited calls. AP selection follows
 * the fixed priority evaluator that the constructor passes to the superclass.
 */
package com.sellenia.visualization.requirements;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.imp.QuantityIDSetImp;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.WLAN_BAND;
import com.sellenia.engine.CalculatorFactory;
import com.sellenia.engine.PriorityEvaluator;
import com.sellenia.engine.Prioritized;
import com.sellenia.engine.QuantityIdentifier;
import com.sellenia.engine.QuantityCalculator;
import com.sellenia.engine.SignalMetrics;
import com.sellenia.engine.NthStrongestRoamingLogic;
import com.sellenia.engine.MaximumDataRateRoamingLogic;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Uses SignalMetrics to make recalculations using data with other AP selection rules.
 */
public class RequirementValueAdapter extends SignalMetrics {

	public RequirementValueAdapter() {
		super(createQuantityCalculators());
	}

	public static QuantityCalculatorParameter createParameter(List data, int numAccessPoints,
			Delegate delegate,
			Set quantityIds, DataRateSettings dataRateSettings, ConversionFunction computer) {

		// Only channel and band lookups go to the delegate; the other quantity property calls
		// throw.
		SimpleWlanQuantitySupport quantityService = new SimpleWlanQuantitySupport(delegate);
		
		// Includes every WLAN band, and the TreeSet keeps them in enum declaration order.
		Set bands = new TreeSet(Arrays.asList(WLAN_BAND.values()));
		
		int operatorId = 0;
		
		// Creates one identifier per access point, numbered from 0, each with a tos value of 0.
		// For example, numAccessPoints 3 gives identifiers 0, 1 and 2.
		QuantityIdentifier[] quantityIdentifiers = new QuantityIdentifier[numAccessPoints];
		int[] tosIdentifiers = new int[numAccessPoints];
		for (int i = 0; i < numAccessPoints; i++) {
			quantityIdentifiers[i] = new QuantityIdentifier(i);
			tosIdentifiers[i] = 0;
		}
		QuantityCalculator quantityCalculator = new QuantityCalculator(operatorId, quantityIdentifiers, tosIdentifiers);
		// Each bin is added as a measurement for its own index, all with the same trailing
		// argument 1.0. prepare runs once, after the last bin.
		for (Iterator it = data.iterator(); it.hasNext();) {
			Data bin = (Data) it.next();
			quantityCalculator.addMeasurement(bin.sample, 0, bin.index, 1.0);
		}
		quantityCalculator.prepare();
		
		QuantityIDSetImp availableQuantityIds = new QuantityIDSetImp(quantityIds);
		TemporaryQuantityIdManager tempQuantityIdManager = new TemporaryQuantityIdManager(availableQuantityIds);
		
		return new QuantityCalculatorParameter(quantityService, bands, quantityCalculator,
				tempQuantityIdManager, dataRateSettings, computer);
	}
	
	public int getNumberOfAccessPoints(QuantityCalculatorParameter param) {
		QuantityIdentifier[] selectedAccessPoints = param.manager.getSelectedAccessPoints();
		// The count comes back as a double and the cast truncates it: 2.9 becomes 2, and NaN
		// becomes 0.
		double numberOfAPs = getNumberOfAPs(selectedAccessPoints, param.quantitySupport, param.bands, param.calculator);
		return (int) numberOfAPs;
	}

	public double getSignalStrength(QuantityCalculatorParameter param) {
		return getSignalStrength(null, param.manager, param.calculator,
				param.quantitySupport, param.bands, param.dataRateSettings, param.conversionFunction);
	}

	public double getInterference(QuantityCalculatorParameter param,
			DataRateSettings dataRateSettings, double squaredDistance) {
		// Callers pass the squared distance and its square root is passed on, so 25.0 becomes a
		// distance of 5.0.
		return getInterference(null, param.manager, param.calculator,
				param.quantitySupport, dataRateSettings, Math.sqrt(squaredDistance), 11.0, param.bands);
	}
	
	public double getSignalToNoiseRatio(QuantityCalculatorParameter param,
			DataRateSettings dataRateSettings, double squaredDistance, double noise) {
		// Uses the same square root step, and Double.NaN fills the argument after the distance.
		return getSignalToNoiseRatio(null, param.manager, param.calculator,
				param.quantitySupport, dataRateSettings, Math.sqrt(squaredDistance), Double.NaN, param.bands, noise);
	}

	public double getDataRate(QuantityCalculatorParameter param,
			DataRateSettings dataRateSettings, double squaredDistance) {
		return getDataRate(null, param.manager, param.calculator,
				param.quantitySupport, dataRateSettings, Math.sqrt(squaredDistance), param.bands);
	}

	/**
	 * The priority order follows the array: the maximum data rate logic comes first and the
	 * nth-strongest logic second.
	 */
	private static CalculatorFactory createQuantityCalculators() {
		MaximumDataRateRoamingLogic logic1 = new MaximumDataRateRoamingLogic(1);
		NthStrongestRoamingLogic logic2 = new NthStrongestRoamingLogic(2);
		return new PriorityEvaluator(new Prioritized[]{ logic1, logic2 });
	}
}
