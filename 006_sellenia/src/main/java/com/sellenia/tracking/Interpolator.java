/*
 * A function of one or two variables that can be evaluated, with matching derivative lookups for
 * each form.
 */
package com.sellenia.tracking;

public interface Interpolator
{

    double evaluate(double x, double y);

    double evaluate(double x);

    double evaluateDerivative(double x, double y);

    double derivative(double x);

}
