package com.sellenia.engine;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.administration.QuantityIdManager;

import java.util.Set;

/**
 * A mutable holder with no validation. References start null and are returned as stored, so
 * callers must handle null.
 */
public class EstimationSettings {
    private Set identifiers = null;
    private QuantityIDSet quantityIds = null;
    private RadioSet radioSet = null;
    private QuantityProperties mapping = null;
    private SamplingModel samplingModel = null;
    /**
     * Negative infinity means there is no lower bound until one is set; every finite value lies
     * above it.
     */
    private double lowerBound = Double.NEGATIVE_INFINITY;
    private QuantityIdManager quantityIdManager = null;
    private ConversionFunction conversionFunction = null;
    private DataRateSettings dataRateSettings = null;
    /**
     * Weight and variance sum both start at 0 until set.
     */
    private double weight = 0;
    private double varianceSum = 0;

    public void setIdentifiers(Set trainVectorIdentifiers) {
        identifiers = trainVectorIdentifiers;
    }
    public void setQuantityIds(QuantityIDSet ids) {
        quantityIds = ids;
    }
    public void setRadioSet(RadioSet radioSet) {
        this.radioSet = radioSet;
    }
    public void setMapping(QuantityProperties mapping) {
        this.mapping = mapping;
    }
    public QuantityIDSet getQuantityIds() {
        return quantityIds;
    }
    public Set getIdentifiers() {
        return identifiers;
    }
    public RadioSet getRadioSet() {
        return radioSet;
    }
    public QuantityProperties getMapping() {
        return mapping;
    }
    public SamplingModel getSamplingModel() {
        return samplingModel;
    }
    public void setSamplingModel(SamplingModel samplingModel) {
        this.samplingModel = samplingModel;
    }
    public double getLowerBound() {
        return this.lowerBound;
    }
    public void setLowerBound(double value) {
        this.lowerBound = value;
    }
    public QuantityIdManager getQuantityIdManager() {
        return quantityIdManager;
    }
    public void setQuantityIdManager(QuantityIdManager quantityIdManager) {
        this.quantityIdManager = quantityIdManager;
    }
    public ConversionFunction getConversionFunction() {
        return conversionFunction;
    }
    public void setConversionFunction(ConversionFunction conversionFunction) {
        this.conversionFunction = conversionFunction;
    }
    public DataRateSettings getDataRateSettings() {
        return dataRateSettings;
    }
    public void setDataRateSettings(DataRateSettings dataRateSettings) {
        this.dataRateSettings = dataRateSettings;
    }
    public double getWeight() {
        return weight;
    }
    public void setWeight(double value) {
        this.weight = value;
    }
    /**
     * Returns the square root of the stored sum; for example, 4.0 gives 2.0. A negative sum gives
     * NaN, and the default 0 gives 0.
     */
    public double getDeviation() {
        return Math.sqrt(varianceSum);
    }
    public void setVarianceSum(double varianceSum) {
        this.varianceSum = varianceSum;
    }
}
