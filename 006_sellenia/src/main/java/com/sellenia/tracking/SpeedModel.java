/*
 * Builds a random transition table over a grid of two-dimensional speeds from configured limits.
 * Every grid speed whose magnitude lies between minSpeed and maxSpeed is allowed. The table's
 * cumulative array samples allowed speeds uniformly. For each speed, a neighbours array of
 * resolution entries samples next speeds within maxSpeedChange, weighted by a Gaussian of their
 * distance divided by speedChangeDeviation. Both arrays are filled the same way: walk the weights,
 * collect candidates until the running sum passes each slot's target, and store a random member of
 * the current bucket. Repeated builds can therefore differ.
 */
package com.sellenia.tracking;

import java.util.Random;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.log4j.Logger;

public class SpeedModel {
    Random random = new Random();
    /**
     * Speeds are held as shorts in hundredths of the configured value; the default step of 10
     * matches a configured 0.1.
     */
    short minSpeed = 0;
    short maxSpeed = 200;
    short speedStep = 10;
    short maxSpeedChange = 100;
    double speedChangeDeviation = 30.0;
    int resolution = 1000;
    /**
     * When positive, the centre of each neighbourhood window moves toward zero speed by this
     * fraction.
     */
    double stickiness = 0.0;
    private String modelName;
    private static final Logger log = Logger.getLogger("com.sellenia.positioning.movement");

    public boolean configure(Configuration configuration) {
        try {
            // Only speedStep has a default. A missing name attribute or a missing minSpeed,
            // maxSpeed, speedChangeDev or maxSpeedChange element throws, and the method then
            // returns false with any fields read before that point already changed.
            this.modelName = configuration.getAttribute("name");
            this.speedStep = (short) (100.0f * configuration.getChild("speedStep").getValueAsFloat(0.1f));
            this.minSpeed = (short) (100.0f * configuration.getChild("minSpeed").getValueAsFloat());
            this.maxSpeed = (short) (100.0f * configuration.getChild("maxSpeed").getValueAsFloat());
            this.speedChangeDeviation = 100.0f * configuration.getChild("speedChangeDev").getValueAsFloat();
            this.maxSpeedChange = (short) (100.0f * configuration.getChild("maxSpeedChange").getValueAsFloat());
        }
        catch (Exception e) {
            log.error("SpeedModel name configuration failed");
            return false;
        }
        return true;
    }

    public TransitionTable buildTransitionTable() {
        TransitionTable table2 = new TransitionTable(this.maxSpeed, this.speedStep);
        // Window half-width in grid cells. The defaults give 100 / 10 + 1 = 11, so the candidate
        // arrays hold (2 * 11 + 1)^2 = 529 entries, one for each cell of the full square window.
        int neighborhoodSize = this.maxSpeedChange / this.speedStep + 1;
        double[] cellWeight = new double[table2.cellCount];
        double[][] gridWeight = new double[table2.side][table2.side];
        short[] candidateList = new short[(2 * neighborhoodSize + 1) * (2 * neighborhoodSize + 1)];
        double[] candidateWeights = new double[candidateList.length];
        short[] initialBucket = new short[candidateList.length];
        int n = 0;
        double step = 1.0 / (double) this.resolution;
        double smoothingFactor = 0.0;
        for (int gridY = 0; gridY < table2.side; ++gridY) {
            short curSpeedX = (short) ((gridY - table2.center) * this.speedStep);
            for (int gridX = 0; gridX < table2.side; ++gridX) {
                short curSpeedY = (short) ((gridX - table2.center) * this.speedStep);
                // Example: with a step of 10, a cell 3 and 4 cells from the centre has speed
                // sqrt(30^2 + 40^2) = 50, and it is allowed only if 50 lies within the speed
                // limits.
                double speed = Math.sqrt(curSpeedX * curSpeedX + curSpeedY * curSpeedY);
                double weight = speed < (double) this.minSpeed || speed > (double) this.maxSpeed ? 0.0 : 1.0;
                cellWeight[table2.cellIndex[gridY][gridX]] = gridWeight[gridY][gridX] = weight;
                // Ends as the count of allowed cells, so each allowed cell gets probability 1 /
                // smoothingFactor in the cumulative table.
                smoothingFactor += weight;
            }
        }
        table2.cumulative = new short[10000];
        double d = 0.0;
        n = 0;
        int min = 0;
        double increment = 1.0 / (double) table2.cumulative.length;
        boolean done = false;
        for (int cumulativeSlotIndex = 0; cumulativeSlotIndex < table2.cumulative.length; ++cumulativeSlotIndex) {
            double targetWeight = (double) (cumulativeSlotIndex + 1) * increment;
            // The first slot always gathers, because d starts at 0 and its target is positive, so
            // n is never 0 when nextInt runs. Later slots whose target d already reaches reuse the
            // previous bucket.
            if (d < targetWeight && !done) {
                n = 0;
                while (d < targetWeight && !done) {
                    if (cellWeight[min] > 0.0) {
                        initialBucket[n++] = (short) min;
                        d += cellWeight[min] / smoothingFactor;
                    }
                    if (++min == table2.cellCount) {
                        done = true;
                    }
                }
                if (n == 0) {
                    // Falls back to the last cell when the scan reaches the end without finding an
                    // allowed cell.
                    initialBucket[n++] = (short) (table2.cellCount - 1);
                }
            }
            table2.cumulative[cumulativeSlotIndex] = initialBucket[this.random.nextInt(n)];
        }
        for (int speedIndex = 0; speedIndex < table2.cellCount; ++speedIndex) {
            short curX = table2.gridRow[speedIndex];
            short curY = table2.gridCol[speedIndex];
            short speedX = table2.posX[speedIndex];
            short speedY = table2.posY[speedIndex];
            if (this.stickiness > 0.0) {
                short stickyIndex = table2.cellAt((short) ((double) speedX * (1.0 - this.stickiness)), (short) ((double) speedY * (1.0 - this.stickiness)));
                curX = table2.gridRow[stickyIndex];
                curY = table2.gridCol[stickyIndex];
            }
            double cellLength = Math.abs(table2.offsetOf((short) speedIndex));
            table2.prepareCell((short) speedIndex);
            int min2 = Math.max(curX - neighborhoodSize, 0);
            int max2 = Math.min(curX + neighborhoodSize, table2.side - 1);
            int min3 = Math.max(curY - neighborhoodSize, 0);
            int max3 = Math.min(curY + neighborhoodSize, table2.side - 1);
            double cumulativeWeight = 0.0;
            int nCandidates = 0;
            for (int targetY = min2; targetY <= max2; ++targetY) {
                for (int targetX = min3; targetX <= max3; ++targetX) {
                    candidateList[nCandidates] = table2.cellIndex[targetY][targetX];
                    short targetX2 = table2.xOf(candidateList[nCandidates]);
                    short targetY2 = table2.yOf(candidateList[nCandidates]);
                    double dx = (double) speedX - (double) targetX2;
                    double dy = (double) speedY - (double) targetY2;
                    double dev = Math.sqrt(dx * dx + dy * dy) / this.speedChangeDeviation;
                    double weight = Math.exp(-(dev * dev));
                    weight = gridWeight[targetY][targetX] * weight;
                    // Cells outside the speed limits have grid weight 0 and are skipped. Example:
                    // a distance of 30 with a deviation of 30 gives exp(-1), about 0.37.
                    if (!(weight > 0.0)) continue;
                    candidateWeights[nCandidates] = weight;
                    ++nCandidates;
                    cumulativeWeight += weight;
                }
            }
            for (int k = 0; k < nCandidates; ++k) {
                candidateWeights[k] /= cumulativeWeight;
            }
            double cumulativeProb = 0.0;
            int candidateIndex = 0;
            boolean done2 = false;
            // Checked after normalising, which does nothing for zero candidates; a speed with no
            // allowed neighbour can only stay where it is.
            if (nCandidates == 0) {
                table2.neighbours[speedIndex] = new short[]{(short)speedIndex};
                continue;
            }
            short[] nn = new short[this.resolution];
            for (int slot = 0; slot < this.resolution; ++slot) {
                // Targets sit at slot midpoints. Example: weights 0.6 and 0.4 fill about slots 0
                // to 599 from the first candidate and slots 600 to 999 from the second.
                double targetWeight = ((double)slot + 0.5) * step;
                if (cumulativeProb < targetWeight && !done2) {
                    n = 0;
                    while (cumulativeProb < targetWeight && candidateIndex < nCandidates && !done2) {
                        if (candidateWeights[candidateIndex] > 0.0) {
                            initialBucket[n++] = candidateList[candidateIndex];
                            cumulativeProb += candidateWeights[candidateIndex];
                        }
                        if (++candidateIndex == nCandidates) {
                            done2 = true;
                        }
                    }
                    if (n == 0) {
                        initialBucket[n++] = candidateList[nCandidates - 1];
                    }
                }
                nn[slot] = initialBucket[this.random.nextInt(n)];
            }
            table2.neighbours[speedIndex] = nn;
        }
        table2.setName(this.modelName);
        return table2;
    }
}
