package com.sellenia.geometry.util;

import com.sellenia.geometry.Ellipse;

/** Error ellipse based on xx, xy, yy values. In this class the origin of
 *  local coordinate system is (0,0)
 */
public class ErrorEllipse extends Ellipse {
    
    // Note, these are in the local coordinate system
    private double xx;
    private double yy;
    private double xy;

    public ErrorEllipse (double x0, double y0, double xx, double yy, double xy)
    {
        this.xx = xx;
        this.yy = yy;
        this.xy = xy;
        double a = (xx+yy)/2;
        // Eigenvalues of [[xx,xy],[xy,yy]]. Example: xx=4, yy=1, xy=0 gives a=2.5, b=1.5, lambdas
        // 4 and 1.
        double b = java.lang.Math.sqrt(java.lang.Math.pow(xx+yy, 2.0) - 4*(xx*yy - xy*xy)) / 2;
        // Eigenvalues (axes lengths)
        double lambda1 = a + b;
        double lambda2 = a - b;
        // tangent (2*theta); a circle has no preferred rotation
        double tan2a = ((xy == 0) && (xx - yy == 0))? 0.0 : 2.0*xy / (xx - yy);
        // atan limits the angle to (-PI/4, PI/4). When yy exceeds xx, the axes are swapped to
        // match.
        double angle = Math.atan(tan2a)/2;
        double v1, v2;
        if (yy > xx) {
            v1 = lambda2;
            v2 = lambda1;
        } else {
            v1 = lambda1;
            v2 = lambda2;
         }
                  
        initialize(x0, y0, v1, v2, angle);
        
    }

    public double getXX() {
        return xx;
    }

    public double getYY() {
        return yy;
    }

    public double getXY() {
        return xy;
    }


    public boolean inside40Ellipse(double x0, double y0)
    {
        return insideEllipse(x0, y0, 1.0);
    }

    public boolean inside95Ellipse(double x0, double y0)
    {
        return insideEllipse(x0, y0, 2.45);
    }
}
