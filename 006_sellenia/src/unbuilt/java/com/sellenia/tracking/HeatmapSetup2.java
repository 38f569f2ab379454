/*
 * Holds heatmap settings with their defaults and lists them as six factory parameters, each bound
 * to this setup under a name. The three numeric ones carry ranges: 0.5 to 10 for heatmapGridEdgeM
 * and 0 to 0.5 for the other two.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.AbstractObjectFactorySetup;

import java.util.ArrayList;
import java.util.List;

public class HeatmapSetup2 extends AbstractObjectFactorySetup {

	double gridEdgeM = 1D;
	double minValueShown = 0.1;
	double neglibleWeight = 0.2;
	boolean useGaussianSmoothing = false;
	boolean heatmapTypeZones = false;
	boolean useCustomers = true;

	public List getParameters() {

		ArrayList l = new ArrayList(1);
		l.add(new DoubleAParameter(this, "heatmapGridEdgeM", 0.5, 10));
		l.add(new DoubleBParameter(this, "heatmapMinValueShown", 0, 0.5));
		l.add(new DoubleCParameter(this, "heatmapNeglibleParticleWeight", 0, 0.5));
		l.add(new BooleanAParameter(this, "useGaussianSmoothingForCoordinates"));
		l.add(new SecondaryFlagParameter(this, "heatmapTypeZones"));
		l.add(new PrimaryFlagParameter(this, "useCustomers"));

		return l;
	}

}
