package com.sellenia.math;

/**
 * Interface for dynamic histograms that are based on individual sample values.
 * 
 */
public interface SampleBasedPDF extends PDF {
    /**
     * Samples and whole PDFs are both added with a weight.
     */
    public void addSample(double value, double weight);

    public void addPDF(PDF pdf, double weight);

    public double getTotal();

    public void reset();
}
