package com.sellenia.tracking;

import com.sellenia.positioning.quantity.service.QuantityService;

/**
 * Evaluates a cumulative function by table lookup with linear
 * interpolation between integer points.
 */

public abstract class CumulativeTable
    implements CumulativeFunction
{

    private double [] cumulative;

    @Override
    public void initialize(QuantityService qs)
    {
        int n=qs.getLocationDependentQuantityCount();

        // One extra entry so index n is reachable; entry 0 holds zero.
        build(n+1);

    }

    public void build(int n)
    {
        cumulative=new double[n];

        // cumulative[i] is the sum of computeIncrement(1..i), e.g. increments 2 and 3 give 0, 2,
        // 5.
        cumulative[0]=0;
        for (int i=1; i<cumulative.length; i++)
        {
            cumulative[i]=cumulative[i-1]+computeIncrement(i);
        }

    }


    /**
     * The 'derivative' function
     * Contract: Argument must be greater than zero.
     */

    protected abstract double computeIncrement(int id);


    @Override
    public double evaluate(double x)
    {
        // The cast truncates toward zero, so -0.5 gives 0, not -1.
        int ix=(int)x;

        if (x<0) return 0;
        int jx=ix+1;
        // At or past the last integer point, returns the last entry.
        if (jx>=cumulative.length) return cumulative[cumulative.length-1];

        // fx weights the lower point, e.g. x=1.25 gives 0.75*c[1]+0.25*c[2].
        double fx=(double)jx-x;

        return
            cumulative[ix]*fx+
            cumulative[jx]*(1.0-fx);
    }

}
