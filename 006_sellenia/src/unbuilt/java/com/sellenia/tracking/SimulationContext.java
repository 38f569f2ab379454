/*
 * Bundles simulation settings with the environment, model service info and model factory, and
 * passes itself to each model it creates.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.util.ModelServiceInfo;

public class SimulationContext {
    private SimulationEnvironment environment;
    double noiseLevel = 4.0;
    double stepSize = 0.1;
    int iterations = 10;
    LogDistancePathLossModel randomSource = new LogDistancePathLossModel();
    ModelServiceInfo serviceInfo;
    ModelFactoryInfo modelFactory;
    PriorFunction priorModel = new ExponentialDecayFunction(new GainSetup(5.0F, 0.8F), 100);
    private Estimator estimator = new EstimatorImpl(new ValueEvidenceSetup());
    static int instanceCount = 0;

    public SimulationContext(SimulationEnvironment environment, ModelServiceInfo serviceInfo, ModelFactoryInfo modelFactory) {
        this.environment = environment;
        this.serviceInfo = serviceInfo;
        this.modelFactory = modelFactory;
        // The path loss model is set to floor height 50.0 and frequency 0.1 for every context.
        this.randomSource.setFloorHeight(50.0);
        this.randomSource.setFrequency(0.1);
    }

   

    public ModelHolder createModel() {
        // Each call builds a new ModelImpl over the factory's model data, with a fresh
        // SeededRandomSource for the environment.
        return new ModelImpl(this, this.modelFactory.getModelData(), new SeededRandomSource(this.environment));
    }
}
