/*
 * Sorts weighted double samples into fixed-width bins keyed by floor(v / binSize) in a sorted map.
 * It also keeps a running total weight, weighted sum, weighted sum of squares, minimum and
 * maximum. Mean and variance come from those running sums, and printing walks every bin index from
 * lowest to highest.
 */
package com.sellenia.math;

import java.io.PrintStream;
import java.util.TreeMap;

/**
  * Generates a histogram over arbitrary double data.
  */
public class DoubleHistogram{

	public class Bin{
		long binIndex;
		double count;

		public Bin(double w, long i){
			this.binIndex = i;
			this.count += w;
		}

		public void add(double w){
			this.count += w;
		}

		public double getBinMin(){
			// Lower edge of the bin; for example, index -1 with binSize 2 gives -2.
			return this.binIndex * binSize;
		}

		public double getBinMax(){
			return (this.binIndex + 1) * binSize;
		}
	}
	
	private TreeMap<Long, Bin> content = new TreeMap<Long, Bin>();
	
	private double sampleCount;
	
	private double contentSum;
	
	private double contentSqSum;
	
	private double minimumValue;
	
	private double maximumValue;
	
	private double binSize;

	public DoubleHistogram(double binSize){
		this.binSize = binSize;
	}
	
	public void clear(){
		this.sampleCount = 0;
		this.content.clear();
		this.contentSum = 0;
		this.contentSqSum = 0;
	}
	
	public void addSample(double v){
		addSample(v,1);
	}
	
	public void addSample(double v, double weight){
		// After clear() the map is empty, so the next sample resets the minimum and maximum here.
		if(content.isEmpty()){
			minimumValue = v;
			maximumValue = v;
		}
		else{
			if(v < minimumValue){
				minimumValue = v;
			}
			if(v > maximumValue){
				maximumValue = v;
			}
		}
		// Takes the multiple of binSize at or below v. For example, binSize 2 and v 2.9 give 1.45,
		// so index 1.
		long binIndex = (long)Math.floor(v / binSize);
		Bin b = content.get(binIndex);
		if(b == null){
			b = new Bin(weight,binIndex);
			content.put(binIndex, b);
		}
		else{
			b.add(weight);
		}
		contentSum += v*weight;
		contentSqSum += v*v*weight;
		sampleCount += weight;
	}
	
	public double getAverage(){
		// With no samples this is 0/0, which gives NaN.
		return contentSum / sampleCount;
	}
	
	public double getMaximum(){
		return maximumValue;
	}
	
	public double getMinimum(){
		return minimumValue;
	}

	public double getSampleCount(){
		return sampleCount;
	}

	public double getVariance(){
		double average = getAverage();
		// Weighted population variance as E[v²] minus mean²; samples 1 and 3 give 10/2 - 2² = 1.
		return contentSqSum / getSampleCount() - Math.pow(average,2);
	}
	
	public double getStandardDeviation(){
		return Math.sqrt(getVariance());
	}
	
	public void printToStream(PrintStream ps){
		if(content.isEmpty())
			return;
		long minBinIndex = content.firstKey();
		long maxBinIndex = content.lastKey();
		// Indices with no stored bin print a count of 0, so the output rows are contiguous.
		for(long i = minBinIndex; i <= maxBinIndex; i++){
			double binMin = i*binSize;
			double binMax = (i+1)*binSize;
			double binCenter = (binMin+binMax)/2;
			double binValue = 0;
			Bin b = content.get(i);
			if(b != null)
				binValue = b.count;
			// Each row is tab-separated: lower edge, upper edge, weight, center.
			ps.print(binMin); ps.print("\t");
			ps.print(binMax); ps.print("\t");
			ps.print(binValue); ps.print("\t");
			ps.println(binCenter);
		}
	}
}
