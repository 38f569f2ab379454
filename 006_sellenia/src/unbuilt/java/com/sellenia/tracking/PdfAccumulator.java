/*
 * Collects weighted samples into a CompactHistogram created on the first sample, sums value times
 * weight and ORs the owner's flag mask into flags per sample. addSample2 returns false, changing
 * nothing, when the held PDF is not sample-based. reset keeps weightedSum.
 */
package com.sellenia.tracking;

import com.sellenia.math.CompactHistogram;
import com.sellenia.math.PDF;
import com.sellenia.math.SampleBasedPDF;

class PdfAccumulator {

	PdfAccumulator(PdfOwner owner) {
		this.owner = owner;
		weightedSum = 0;
		reset();
	}

	final PdfOwner owner;
	PDF pdf;
	int flags;
	double weightedSum;

	void reset() {
		pdf = null;
		flags = 0;
	}

 	boolean hasPdf() {
		return pdf != null;
	}

	double expectedValue() {
		return hasPdf() ? pdf.getExpectedValue() : Double.NaN;
	}

	boolean addSample2(double value, double weight) {
		if (pdf == null) {
			pdf = new CompactHistogram();
		} else if (!(pdf instanceof SampleBasedPDF)){
			return false;
		}
		((SampleBasedPDF) pdf).addSample(value, weight);

		weightedSum += value * weight;
		addFlags(owner.flagMask);
		return true;
	}

	void addFlags(int flags) {
		this.flags |= flags;
	}
}
