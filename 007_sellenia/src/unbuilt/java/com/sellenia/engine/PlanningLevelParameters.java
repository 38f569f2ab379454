/*
 * Holds one planning level's number, iteration count and population size, parsed from strings, and
 * writes them to the TerminalPlanner logger at debug level.
 */
package com.sellenia.engine;

class PlanningLevelParameters {
  int level;
  
  int iterations;
 
  int population;

  /**
   * Arguments arrive as level, population, iterations. Integer.parseInt throws
   * NumberFormatException on null or non-numeric text.
   */
  public PlanningLevelParameters(String level,
      String population, String iterations) {
    this.level = Integer.parseInt(level);
    this.iterations = Integer.parseInt(iterations);
    this.population = Integer.parseInt(population);
  }

  public void logParameters() {
    // The check skips building the message string when debug output is off.
    if (TerminalPlanner.LOGGER.isDebugEnabled()) {
      TerminalPlanner.LOGGER.debug("Planning level " + level + " iterations:" + iterations + " population:" + population);
    }
  }
}
