/*
 * Observation set whose channel lookup can be driven by a JGAP chromosome. A valid index with a
 * chromosome set is decoded through the encoding; any other case uses the inherited channel.
 */
package com.sellenia.engine;

import java.util.List;

import org.jgap.IChromosome;
import org.jgap.impl.IntegerGene;

public class GeneticAllocation extends ObservationSet implements ObservationList {

	private IChromosome chromosome;
    private GeneticChannelOptimizer encoding;

	public GeneticAllocation (PlanningContext gen, GeneticChannelOptimizer encoding, List aps, long pssid) {
		super (gen, aps);
        this.encoding = encoding;
		// Starts without a chromosome, so getChannel returns the inherited channel until
		// setChromosome is called.
		chromosome = null;
		
		super.setReferenceId (pssid);
	}
	
	public void setChromosome (IChromosome chromosome) {
		this.chromosome = chromosome;
	}

	@Override
	public int getChannel(int index) {
		if(isValid(index)) {
			if (chromosome != null) {
                // getGeneIndex maps the observation index to a gene position, and
                // getAllowedChannel turns that gene's integer value into a channel.
                int geneId = encoding.getGeneIndex(index);
				IntegerGene intGene = (IntegerGene) chromosome.getGene (geneId);
                return encoding.getAllowedChannel(geneId, intGene.intValue());
			}
    	}
	    return super.getChannel(index);
	}

}
