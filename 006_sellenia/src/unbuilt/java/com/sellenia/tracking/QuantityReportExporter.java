/*
 * Writes per-particle quantity reports to named streams taken from a PrintStreamPool. For each
 * particle in the model it walks the summaries in that particle's slot data. For each quantity it
 * writes one line to a mean (M) file and one to a missing-fraction (NA) file, and records the
 * values. It then writes one row per particle to summary files listing every quantity's mean and
 * observed fraction. Stream names join a prefix, the position type, a cleaned quantity name where
 * relevant, and the caller's suffix.
 */
package com.sellenia.tracking;

import com.sellenia.math.CompactHistogram;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.util.text.TextUtil;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Arrays;

public class QuantityReportExporter {
    public static void exportReports(TrackingContext context, String suffix, PrintStreamPool outputPool) {
        final ParticleStore model = context.getModel();
        QuantityService quantityService = context.getQuantityService();

        String [] quantityNames = new String[quantityService.getLocationDependentQuantityCount()];
        for (int i = 0; i < quantityNames.length; i++) {
            String name = quantityService.getQuantityName(i);
            if (name == null) {
                System.err.println("Quantity "+i+" has no name!!!");
            }
            // Colons become dashes because the name becomes part of a stream name. A missing name
            // falls back to Q plus the index, for example Q3.
            quantityNames[i] = (name != null) ? quantityService.getQuantityName(i).replaceAll(":", "-") : "Q"+i;
        }

        double [] averages = new double[context.getQuantityService().getLocationDependentQuantityCount()];
        double [] percentages = new double[context.getQuantityService().getLocationDependentQuantityCount()];

        DecimalFormat format = TextUtil.getDecimalFormat(2);
        DecimalFormat pFormat = TextUtil.getDecimalFormat(4);

        for (int i = 0; i < model.getSize(); i++) {
            PointData particle = model.getPool(i);
            SlotData slotData = context.getEntry(i);
            // Reset for each particle, so a quantity with no summary leaves an empty column
            // instead of the previous particle's value.
            Arrays.fill(averages, Double.NaN);
            Arrays.fill(percentages, Double.NaN);

            for (int j = 0; j < slotData.slotCount(); j++) {
                Slot slot = slotData.slotAt(j);
                for (int k = 0; k < slot.getSize(); k++) {
                    WeightedSummary summary = slot.getSummary(k);
                    CompactHistogram histogram = summary.getHistogram();

                    double mean = summary.getMean();
                    if (!Double.isNaN(mean)) {
                        // The summary's own index picks the quantity, so slot order does not
                        // matter. A later summary for the same index overwrites the earlier value.
                        int index = summary.getIndex();
                        averages[index] = mean;
                        PrintStream stream = outputPool.getOutput("M" + particle.getPosition().type + "-" +quantityNames[index]+ suffix);
                        // Columns are x, negated y, the summary mean, the histogram average, its
                        // 10th and 90th percentiles, the histogram total and the histogram sum.
                        stream.println(particle.getPosition().getX()+"\t"+(-particle.getPosition().getY())+"\t"+
                                format.format(mean)+"\t"+
                                format.format(histogram.getAverage())+"\t"+
                                format.format(histogram.getPercentile(0.1))+"\t"+
                                        format.format(histogram.getPercentile(0.9))+"\t"+histogram.getTotal()+"\t"+histogram.getSum());
                    }

                    double p = summary.getMissingFraction();
                    if (!Double.isNaN(p)) {
                        int index = summary.getIndex();
                        // Stored as the observed fraction, so a missing fraction p of 0.25 gives
                        // 0.75 in the Pobs row.
                        percentages[index] = 1 - p;
                        PrintStream stream = outputPool.getOutput("NA" + particle.getPosition().type + "-" +quantityNames[index]+ suffix);
                        stream.println(particle.getPosition().getX()+"\t"+(-particle.getPosition().getY())+"\t"+
                                pFormat.format(p)+"\t"+
                                pFormat.format(1-histogram.getPercentage()));
                    }
                }
            }



            PrintStream stream = outputPool.getOutput("M"+particle.getPosition().type+suffix);

            PrintStream stream2 = outputPool.getOutput("Pobs"+particle.getPosition().type+suffix);

            stream.print(particle.getPosition().getX()+"\t"+(-particle.getPosition().getY()));

            stream2.print(particle.getPosition().getX()+"\t"+(-particle.getPosition().getY()));
            // Every quantity gets a tab even when its value is NaN, so columns stay aligned from
            // row to row.
            for (int j = 0; j < averages.length; j++) {
                stream.print('\t');
                stream2.print('\t');
                if (!Double.isNaN(averages[j])) {
                    stream.print(format.format(averages[j]));
                }
                if (!Double.isNaN(percentages[j])) {
                    stream2.print(pFormat.format(percentages[j]));
                }
            }
            stream.println();
            stream2.println();
        }
    }
}
