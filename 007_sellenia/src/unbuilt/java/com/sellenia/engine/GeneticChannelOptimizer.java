/*
 * Searches channel assignments for one floor's access points with a JGAP genetic algorithm.
 * statusChanged must run first to bind the planning context, analysis session and frequency
 * policy, and setFloorId picks the floor whose access points get genes. progressUpdated then
 * builds a GeneticAllocation, scores it, evolves a population whose genes each index into an
 * access point's allowed channel list, stores the fittest chromosome back into the allocation and
 * records before and after scores and elapsed time.
 */
package com.sellenia.engine;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.planning.facade.FloorOptimizationRunStatistics;
import com.sellenia.planning.facade.FrequencyPolicy;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.visualization.WLAN_BAND;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jgap.Chromosome;
import org.jgap.Configuration;
import org.jgap.Gene;
import org.jgap.Genotype;
import org.jgap.InvalidConfigurationException;
import org.jgap.impl.DefaultConfiguration;
import org.jgap.impl.IntegerGene;

/**
 * Use Genetic Algorithm to solve channel optimization problem.
 *
 * A chromosome is a list of integer genes that represent the
 * channels for the available myAps.
 */
public class GeneticChannelOptimizer implements FloorOptimizationRun {

    static Logger logger = Logger.getLogger("com.sellenia.planning.jgapca");

    /**
     * Scores allocations before and after the search; set by statusChanged.
     */
    AnalysisSession optimizationContext;
    private PlanningContext planningContext;
    private FloorOptimizationStatistics statistics;
    private FrequencyPolicy frequencyPolicy;
    private LinkedList allowedChannelLists;  //for each gene, list of channels of correct type


    /**
     * Maps an allocation position to its gene position; rebuilt on every search and filled only
     * for calibrated access points of the current floor.
     */
    private HashMap geneIndexByAp;
    private long currentFloorId;  //id of floor currently being processed
    /**
     * Allocation holding the fittest chromosome of the last search, or null when the floor had no
     * eligible access point or setup failed.
     */
    private ObservationList bestResult;
    /**
     * Supplies the population size and iteration count for a planning level.
     */
    private SearchParameterTable parameterFactory;
    private PlanningLevelParameters gaParameters;   //gets set to appropriate value

    public GeneticChannelOptimizer(SearchParameterTable parameterFactory) {
        this.parameterFactory = parameterFactory;
    }

    public void bindFactoryService(ObjectFactoryService objectFactory) {

    }

    public void progressUpdated(long floorId, SingleTaskProgressListener progressListener) {
        progressListener.taskStarted();
        //produce statistics object for this run

        this.statistics = new FloorOptimizationStatistics();

        // Gene selection below uses currentFloorId from setFloorId, not this floorId argument.
        List apIdList = planningContext.getFloorList(floorId);
        GeneticAllocation ga = new GeneticAllocation(planningContext, this, apIdList, floorId);

        // calculate the optimization criteria values before optimization
        statistics.setOptimizationCriteriaValueBeforeOptimization(optimizationContext.computeScore(ga));
        // Only the search itself is timed, not the scoring before and after it.
        long start = System.nanoTime();
        bestResult = runGeneticSearch(ga, progressListener);
        long end = System.nanoTime();

        // A null result means no eligible gene or failed setup; the listener still gets
        // taskCompleted, and the statistics keep only the before score.
        if (bestResult == null) {
            progressListener.taskCompleted();
            return;
        }

        statistics.setOptimizationCriteriaValueAfterOptimization(optimizationContext.computeScore(bestResult));

        long optimizationDelay = (end - start);

        // Nanoseconds to milliseconds: 2,500,000 ns becomes 2.5 ms.
        statistics.setOptimizationDelayMs(optimizationDelay / 1000000.0);
        statistics.addOptimizationDelayMs(0, optimizationDelay / 1000000.0);
        // Gain is the after score minus the before score; e.g. 0.62 - 0.55 records 0.07.
        statistics.addOptimizationGain(0,
                statistics.getOptimizationCriteriaValueAfterOptimization() - statistics.getOptimizationCriteriaValueBeforeOptimization());

        // Notify that task is done.
        progressListener.taskCompleted();
    }

    private ObservationList runGeneticSearch(GeneticAllocation ga, SingleTaskProgressListener progressListener) {
        configureParameters(ga);
        // Resetting JGAP's static configuration lets a fresh DefaultConfiguration be built on each
        // run.
        Configuration.reset();
        Configuration config = new DefaultConfiguration();
        try {
            config.setPopulationSize(gaParameters.population);
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }
        // The fittest chromosome survives each generation, and the population size is allowed to
        // vary.
        config.setPreservFittestIndividual(true);
        config.setKeepPopulationSizeConstant(false);

        Genotype population = null;

        // Both lookups are rebuilt per run so gene indexes match this run's chromosome.
        allowedChannelLists = new LinkedList();
        geneIndexByAp = new HashMap();
        try {
            ArrayList<Gene> genes = new ArrayList<Gene>();
            for (int i = 0; i < ga.size(); i++) {
                // Example: with positions 0 to 3 where 1 is uncalibrated, positions 0, 2 and 3 map
                // to genes 0, 1 and 2.
                if (ga.isCalibrated(i) && ga.getLocationId(i) == currentFloorId) {
                    int index = genes.size();
                    geneIndexByAp.put(i, index);
                    WLAN_BAND band = ga.getBand(i);
                    List allowedChannels = frequencyPolicy.getAllowedChannelsInBand(band);
                    // Alleles run from 1 to n over the band's n allowed channels;
                    // getAllowedChannel subtracts 1 to index the list.
                    genes.add(new IntegerGene(config, 1, allowedChannels.size()));  //one gene per myAp
                    allowedChannelLists.add(allowedChannels);

                }
            }
            // With no eligible access point the run ends with null before any fitness function or
            // population exists.
            if (genes.isEmpty()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("No MyAPs in floor");
                }
                return null;
            }
            Chromosome sampleChromosome = new Chromosome(config, genes.toArray(new IntegerGene[0]));
            config.setSampleChromosome(sampleChromosome);
            // The size is set again here because a failure at the first call is only printed.
            config.setPopulationSize(gaParameters.population);

            config.setFitnessFunction(new ChannelFitnessFunction(this, this, ga));

            population = Genotype.randomInitialGenotype(config);
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        // A configuration exception above leaves population null, so the search is abandoned.
        if (population == null) {
            return null;
        }

        // Evolve the population, reporting progress after each generation
        for (int i = 0; i < gaParameters.iterations; i++) {
            population.evolve();
            // Progress is the fraction of generations finished before this one, so with 50
            // iterations the last report is 49/50 = 0.98; taskCompleted follows in the caller.
            progressListener.taskProgress(i / ((double) gaParameters.iterations));
        }

        // Store the fittest chromosome in the allocation
        ga.setChromosome(population.getFittestChromosome());
        // The allocation itself is the result, so getResult returns this same GeneticAllocation.
        return ga;
    }

    private void configureParameters(GeneticAllocation ga) {
        int level = planningContext.getLevel();
        // The parameter set is chosen by the context's planning level and logged.
        gaParameters = parameterFactory.getSet(level);
        gaParameters.logParameters();
    }

    /**
     * Must precede progressUpdated: binds the context, the analysis session used for scoring and
     * the frequency policy used for allowed channels.
     */
    public void statusChanged(PlanningContext planningContext) {
        if (logger.isDebugEnabled()) {
            logger.debug("GA based channel optimization");
        }
        this.planningContext = planningContext;
        optimizationContext = planningContext.getAnalysisSession();
        frequencyPolicy = planningContext.getFrequencyPolicy();
    }

    public FloorOptimizationRunStatistics getStatistics() {
        return statistics;
    }

    public void setRunId(Long runId) {

    }

    public void setFloorId(Long floorId) {
        // Unboxes floorId, so a null argument throws NullPointerException.
        currentFloorId = floorId;
    }

    //retrieve ith allowed channel for given gene
    public int getAllowedChannel(int iGene, int iAllele) {
        // iAllele is 1-based to match the gene bounds; e.g. allele 3 returns the third allowed
        // channel of gene iGene's list.
        return (Integer) ((List) allowedChannelLists.get(iGene)).get(iAllele - 1);
    }

    public int getGeneIndex(int iAp) {
        // An access point without a gene, uncalibrated or on another floor, maps to null, so
        // unboxing throws NullPointerException.
        return (Integer) geneIndexByAp.get(iAp);
    }

    public boolean isReady() {
        return false;
    }

    public boolean isUpdating() {
        return false;
    }

    public ObservationList getResult() {
        return bestResult;
    }

    public boolean isComplete() {
        return false;
    }
}
