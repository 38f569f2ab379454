/*
 * Divides SpecialFunctions.gamma of each argument, multiplied together, by its value at their sum.
 */
package com.sellenia.tracking;

public class ParallelCombiner {

    public static double parallelCombine(double firstGamma, double secondGamma){
         
      return SpecialFunctions.gamma(firstGamma) * SpecialFunctions.gamma(secondGamma)  /
                   (SpecialFunctions.gamma(firstGamma + secondGamma));
    }

}
