package com.sellenia.tracking;

/**
 * Weighted running mean, variance and maximum. With a non-negative key, only the strongest value
 * of each run of equal keys counts as a sample.
 */
class RunningStatistics {
  /** Accumulated sum of sample weight factors. */
  double weightSum = 0.0d;

  /** Accumulated sum of sample values multiplied by weight factors */
  double weightedSum = 0.0d;

  /** Accumulated sum of sample values square multiplied by weight factors */
  double weightedSquareSum = 0.0d;

  /** Max value from all samples. */
  double max = -Double.MAX_VALUE;

  /** Key of last data point in a sequence. Set to <code>-1L</code> if no data specified in the current sequence. */
  long pendingKey = -1L;

  /** Value of last data point in a sequence. Set to <code>Double.NaN</code> if no data specified in the current sequence. */
  double pendingValue = Double.NaN;

  /** Weight of last data point in a sequence. Set to <code>0.0</code> if no data specified in the current sequence. */
  double pendingWeight = 0.0d;

  long stamp;

  /** Resets this instance of statistics collector. */
  void reset () {
    weightSum = 0.0d;
    weightedSum = 0.0d;
    weightedSquareSum = 0.0d;
    max = -Double.MAX_VALUE;
    pendingValue = Double.NaN;
    pendingWeight = 0.0d;
    pendingKey = -1L;
  }

  /**
   * Updates this instance with a new sample of a sequence.
   *
   * @param key unique sequence of samples key.
   * @param value sample value.
   * @param weight weight factor.
   */
  void addSample (long key, double value, double weight) {
    // NaN values are dropped entirely and leave the pending key unchanged.
    if (!Double.isNaN(value)) {
      if (key >= 0L && !MaxSignalStatisticsBuilder.debugFlag) {
        // Use only maximum signal strength of a sequence as a sample
        if (pendingKey >= 0L && key != pendingKey) {
          flushPending();
        }
        // Keeps only the largest value of the current run. On a tie the earlier sample and its
        // weight stay.
        if (pendingKey < 0L || value > pendingValue) {
          pendingValue = value;
          pendingWeight = weight;
        }
      } else {
        // Use every sample in the statistics aggregation
        pendingValue = value;
        pendingWeight = weight;
        // A negative key or the debug flag adds every sample at once. After the flush, pendingKey
        // still takes this key, so a negative key leaves nothing pending.
        flushPending();
      }
      pendingKey = key;
    }
  }

  /**
   * Flushes pending signal vector statistics into this statistics collector and updates its maximum
   * value.
   */
  void flushPending () {
    // ignore NA readings.
    if (!Double.isNaN(pendingValue)) {
      weightSum += pendingWeight;
      weightedSum += pendingWeight * pendingValue;
      weightedSquareSum += pendingWeight * pendingValue * pendingValue;
      max = Math.max(pendingValue, max);
    }
    pendingValue = Double.NaN;
    pendingWeight = 0.0d;
    pendingKey = -1L;
  }

  /**
   * Flushes pending signal vector statistics into this statistics collector and updates its maximum
   * value, if another pending sequence exists. The procedure is required before attempting to
   * collect statistics.
   */
  public void flushIfPending () {
    // Call this before reading mean, variance or max, or the last run of a keyed sequence is left
    // out.
    if (pendingKey >= 0L) {
      // ignore NA readings.
      if (!Double.isNaN(pendingValue)) {
        flushPending();
      }
    }
  }

  /** Returns mean/average value of the signal strength. */
  float getMean() {
    // NaN until some positive weight has been accumulated.
    return weightSum > 0.0d ? (float) (weightedSum / weightSum) : Float.NaN;
  }

  /** Returns variance of the signal strength. */
  float getVariance() {
    if (weightSum <= 0.0d) {
      return Float.NaN;
    }
    // The mean is rounded to float before it is squared.
    double avg = getMean();
    // Variance as E[x²] − mean². For example, values 2 and 4 with weight 1 each give 20/2 − 3² =
    // 1.
    return (float) (weightedSquareSum / weightSum - avg * avg);
  }

  /** Returns maximum single signal strength value. */
  public float getMax () {
    return weightSum > 0.0d ? (float) max : Float.NaN;
  }
}
