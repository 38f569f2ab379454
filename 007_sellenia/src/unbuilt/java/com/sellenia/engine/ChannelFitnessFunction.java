package com.sellenia.engine;

import org.jgap.FitnessFunction;
import org.jgap.IChromosome;

/**
* Function that the GA is designed to maximize.
* @see org.jgap.FitnessFunction#evaluate(org.jgap.IChromosome)
*/
class ChannelFitnessFunction extends FitnessFunction
{
private GeneticChannelOptimizer model;

private GeneticAllocation evaluator;

final GeneticChannelOptimizer owner;
/**
* Creates a new <code>ChannelFitnessFunction</code>.
* @param	owner		the optimizer whose context evaluates the chromosome
* @param	model		the optimizer this function belongs to
* @param	evaluator	the evaluation of the current setting
*/
public ChannelFitnessFunction(
	GeneticChannelOptimizer owner,
	GeneticChannelOptimizer model,
	GeneticAllocation evaluator)
{
	super();
	this.owner = owner;
	this.model = model;
	this.evaluator = evaluator;
}
/**
* Obtains the fitness value of the given <code>potentialSolution</code>.
*/
protected double evaluate(IChromosome potentialSolution)
{
	// A single evaluator object is loaded with each chromosome in turn, so evaluations through one
	// instance must not overlap. The returned value is what the genetic algorithm maximizes.
	evaluator.setChromosome(potentialSolution);

	return owner.optimizationContext.evaluate(evaluator);
}
}
