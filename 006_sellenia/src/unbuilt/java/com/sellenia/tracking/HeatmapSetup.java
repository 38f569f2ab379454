/*
 * Setup object for heatmap options. Defaults are a 1.0 grid edge, zero minimum shown value, zero
 * negligible particle weight, Gaussian smoothing on, zone type off and customers on. getParameters
 * builds a new list on each call: three numeric parameters bounded to 0..Double.MAX_VALUE and
 * three flag parameters, each bound to this object by a name string.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.AbstractObjectFactorySetup;

import java.util.ArrayList;
import java.util.List;

public class HeatmapSetup
extends AbstractObjectFactorySetup {
    double heatmapGridEdgeM = 1.0;
    double heatmapMinValueShown = 0.0;
    double heatmapNeglibleParticleWeight = 0.0;
        
    boolean useGaussianSmoothing = true;
    boolean heatmapTypeZones = false;
    boolean useCustomers = true;
    
    public List getParameters() {
        // The list grows past its starting capacity of one as the six parameters are added.
        List parameterList = new ArrayList(1);
        parameterList.add(new HeatmapGridEdgeParameter(
        this, "heatmapGridEdgeM", 0.0, Double.MAX_VALUE));
        parameterList.add(new HeatmapMinValueParameter(
        this, "heatmapMinValueShown", 0.0, Double.MAX_VALUE));
        parameterList.add(new NeglibleParticleWeightParameter(
        this, "heatmapNeglibleParticleWeight", 0.0, Double.MAX_VALUE));
        parameterList.add(new GaussianSmoothingParameter(
        this, "useGaussianSmoothingForCoordinates"));
        parameterList.add(new HeatmapTypeZonesParameter(
        this, "heatmapTypeZones"));
        parameterList.add(new UseCustomersParameter(
        this, "useCustomers"));
        return parameterList;
    }
}
