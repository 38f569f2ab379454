/*
 * Computes a score of 100 * exp(sum of terms), where each term is a FloatParameters evaluated on
 * one input. The constructor registers the parameters in one list, and completion, configuration
 * loading, reporting, listing and printing each walk that list in registration order, delegating
 * to every parameter.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.AbstractObjectFactorySetup;
import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.util.text.PrintStreamPool;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.configuration.Configuration;

/**
 * Implements the parameters for the probabilistc scoring function
 */
public class ProbabilisticScoreSetup extends AbstractObjectFactorySetup implements ObjectFactorySetup {
	private FloatParameters probabilityParameter=new FloatParameters(this,"probability",1.0f,0.5f,20.0f,true,false,false);
	private FloatParameters beliefParameter=new FloatParameters(this,"belief",1.0f,0.4f,15.0f,true,false,false);
	private FloatParameters breParameter=new FloatParameters(this,"bre",1.0f,0.5f,10.0f,true,false,false);
	private FloatParameters radiusParameter=new FloatParameters(this, "radius", 1.0f, 1.5f, 1.0f, false, false, true);	
	private FloatParameters evidenceParameter=new FloatParameters(this, "evidence", 1.0f, 4.0f, 1.0f, false, false, false);
	private FloatParameters continuityParameter=new FloatParameters(this,"continuity",1.0f,0.25f,5.0f,true,false,false);
	private FloatParameters matchParameter=new FloatParameters(this, "match", 0.0f, 0.0f, 0.0f, false, false, false);
	/**
	 * The order of this list fixes the order of reports, printed configuration and the returned
	 * parameter list.
	 */
	private ArrayList parameters=new ArrayList();
	private boolean setupComplete = false;
	
	public ProbabilisticScoreSetup() {
		parameters.add(probabilityParameter);
		parameters.add(beliefParameter);
		parameters.add(radiusParameter);
		parameters.add(evidenceParameter);
		parameters.add(continuityParameter);
		parameters.add(matchParameter);	
		parameters.add(breParameter);	
	}

	/**
	 * Every parameter is completed before the flag is set, so isSetupComplete stays false if any
	 * complete call throws.
	 */
	public void completeSetup() {
		for (Iterator iterator = parameters.iterator(); iterator.hasNext();) {
			FloatParameters p = (FloatParameters) iterator.next();
			p.complete();
		}
		setupComplete = true;
	}

	public boolean isSetupComplete() {
		return setupComplete;
	}

	public void writeReport(PrintStreamPool logger) {
		for (Iterator iterator = parameters.iterator(); iterator.hasNext();) {
			FloatParameters p = (FloatParameters) iterator.next();
			p.writeReport(logger);
		}
	}
	
	/**
	 * The terms add in log space, so a sum of 0 gives 100 and terms summing to -1 give 100 * e^-1,
	 * about 36.8; the match term receives belief times evidence. The result is never negative, and
	 * a NaN term makes it NaN.
	 */
	public double evaluateScore(double pathEvidence, double belief, double distance, double evidence, double spread) {
		double p=0.0;
		
		// probabilistic score function

		p=100.0*Math.exp(0.0
			+ probabilityParameter.evaluate(pathEvidence)	
			+ beliefParameter.evaluate(belief)				
			+ radiusParameter.evaluate(distance) 	
			+ evidenceParameter.evaluate(evidence)
			+ continuityParameter.evaluate(spread)
			+ matchParameter.evaluate(belief * evidence)
		);
		return p;
	}
	
	public void loadConfiguration(Configuration config) {
		for (Iterator iterator = parameters.iterator(); iterator.hasNext();) {
			FloatParameters p = (FloatParameters) iterator.next();
			p.loadConfiguration(config);
		}
	}

	/**
	 * A new list is built on each call, so changing it leaves the setup's own parameter list
	 * untouched.
	 */
	public List getParameters() {
		ArrayList list=new ArrayList();
		for (Iterator iterator = parameters.iterator(); iterator.hasNext();) {
			FloatParameters p = (FloatParameters) iterator.next();
			p.addParametersTo(list);
		}
		return list;
	}

	public void printConfiguration(PrintStream ps) {
		for (Iterator iterator = parameters.iterator(); iterator.hasNext();) {
			FloatParameters p = (FloatParameters) iterator.next();
			p.printConfiguration(ps);
		}
	}
	
	public void printDetailedInfo(File outputDir) {
		for (Iterator iterator = parameters.iterator(); iterator.hasNext();) {
			FloatParameters p = (FloatParameters) iterator.next();
			p.printDetailedInfo(outputDir);
		}
	}
}
