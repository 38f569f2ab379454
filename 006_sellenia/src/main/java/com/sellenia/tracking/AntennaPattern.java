/*
 * Holds a gain pattern sampled at angles in radians and returns the gain for any direction by
 * linear interpolation between neighbouring samples, treating the table as circular over 2π. The
 * phase offset is added to each query angle before the lookup.
 */
package com.sellenia.tracking;

public class AntennaPattern {
  private double[] angles;
  private double[] gains;
  private double phaseOffset;

  // Construction

  public AntennaPattern(double[] angles, double[] gains, double phaseOffset) {
    this.angles = angles;
    this.gains = gains;
    this.phaseOffset = phaseOffset;
  }

  // Accessing
  
  public double getGain(double angleRadians) {
    if (angles == null || angles.length == 0)
      return 0.0;

    if (angles.length == 1)
      return gains[0];
    
    angleRadians += phaseOffset;
    
    // Wraps the shifted angle into [0, 2π].
    while (angleRadians < 0.0)
      angleRadians += 6.283185307179586;

    while (angleRadians > 6.283185307179586)
      angleRadians -= 6.283185307179586;

    int i = 0;

    for (; i < angles.length; i++)
      if (angles[i] >= angleRadians)
        break;
    
    double angleLo, angleHi, gainLo, gainHi;
    
    // A query past the last sample or before the first interpolates across the 2π seam, shifting
    // one end by 2π so the span stays positive.
    if (i >= angles.length) {
      angleLo = angles[angles.length - 1];
      angleHi = angles[0] + 6.283185307179586;
      gainLo = gains[angles.length - 1];
      gainHi = gains[0];
    } else if (i == 0) {
      angleLo = angles[angles.length - 1] - 6.283185307179586;
      angleHi = angles[0];
      gainLo = gains[angles.length - 1];
      gainHi = gains[0];
    } else {
      angleLo = angles[i - 1];
      angleHi = angles[i];
      gainLo = gains[i - 1];
      gainHi = gains[i];
    }
    
    double loWeight = (angleHi - angleRadians) / (angleHi - angleLo);

    return loWeight * gainLo + (1 - loWeight) * gainHi;
  }
  
  // Constants
  
  public static final AntennaPattern DEFAULT_PATTERN
    = new AntennaPattern(
      new double[] {0.6 /* 34.4 */,
                    1.2 /* 68.8 */,
                    1.8 /* 103.1 */,
                    2.4 /* 137.5 */,
                    3.0 /* 171.9 */,
                    3.6 /* 206.3 */,
                    4.0 /* 229 */,
                    4.6,
                    5.2,
                    5.8},
      new double[] {7.0, 10.0, 14.0, 10.0, 7.0, 1.0, -5.0, 2.0, -5.0, 1.0},
      1.5707963267948966);
}
