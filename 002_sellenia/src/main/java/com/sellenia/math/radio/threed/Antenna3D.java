package com.sellenia.math.radio.threed;

/**
 * Provides access to 3D based antenna models.
 * 
 */
public interface Antenna3D {
    final Antenna3D NULL = new Antenna3D() {

        // Both angles are ignored here.
        public double getGain(double elevationAngleInDegrees,
                double azimuthAngleInDegrees) {
            return 0;
        }

        public double getMaxGain() {
            return 0;
        }

        public double getAntennaAzimuthAngleInDegrees() {
            return 0;
        }

        public double getAntennaElevationAngleInDegrees() {
            return 0;
        }

        public boolean isDirectedLeft() {
            return false;
        }

        public double[][] getAntennaDirectionVector() {
            // Returns a 0x0 array, not the documented 3x3 shape, so callers must check the length
            // before indexing.
            return new double[0][0];
        }

        // Always false, so callers never need to flip the Z coefficient for this antenna.
        public boolean pointIsOnLeftSide(double x, double y) {
            return false;
        }

        public void setAzimuthRotationAngleInDegrees(double azimuthRotationAngleInDegrees) {
        }

        public void setElevationTiltAngleInDegrees(double elevationTiltAngleInDegrees) {
        }
    };

    /**
     * Returns the gain of this antenna with respect to a given elevation and
     * azimuth to the antenna
     */
    double getGain(double elevationAngleInDegrees, double azimuthAngleInDegrees);

    /**
     * Returns the maximum gain of this antenna (in its hemisphere or in a
     * defined part of its hemisphere)
     */
    double getMaxGain();

    /**
     * Returns the azimuth angle in degrees of this antenna
     */
    double getAntennaAzimuthAngleInDegrees();

    /**
     * Returns the elevation angle in degrees of this antenna
     */
    double getAntennaElevationAngleInDegrees();

    /**
     * Returns true if this antenna points to the "left" ...
     */
    boolean isDirectedLeft();

    /**
     * Returns the direction vector of this antenna, a double array with
     * dimension (3x3).
     * 
     * <pre>
     *  array[0] = Vandermonde matrix for the x value (i.e. [x<sup>0</sup> x<sup>1</sup> x<sup>2</sup> ... x<sup>n</sup>])
     *  array[1] = Vandermonde matrix for the y value (i.e. [y<sup>0</sup> y<sup>1</sup> y<sup>2</sup> ... y<sup>n</sup>)]
     *  array[2] = coefficients of the 2D plane that results of the cutting of the 3D projection 
     *             of the antenna hemisphere when directed to the left (POSITIVE value in 3rd dimension)
     *             of the point PointA [antenna location in 2D]
     *             Polynome with the independant coefficient (array[3][0]).
     *             The following variables are not used:   
     *             - [array[n][1] determines the alpha rotation.
     *             - [array[n][2] determines the point
     * </pre>
     */
    double[][] getAntennaDirectionVector();

    
    /**
     * If an antenna is defined with an elevation angle different from 0 or 180
     * the X/Y plane results from a cut of the 3D cone, in such a case you need
     * to define (or not) the point as older on the left or the right side to
     * define a plane. Then a point on the left side will must be evaluated on
     * the same side to compute the right gain. Otherwise it raises an
     * imprecision propagation issue.
     * 
     * This method define if the point passed in parameters is code in the left
     * side of the cone (using a a plane projection). For instance, if this
     * method returns true and the algorithm process the opposite side, the
     * algorithm needs to multiply by -1 (Z coefficient) an apply the gain
     * function.
     * 
     * 
     * @param x
     * @param y
     * @return
     */
    boolean pointIsOnLeftSide(double x, double y);


    /**
     * Turns the antenna to the given azimuth (world degrees).
     */
    void setAzimuthRotationAngleInDegrees(double azimuthRotationAngleInDegrees);

    /**
     * Tilts the antenna to the given elevation (degrees).
     */
    void setElevationTiltAngleInDegrees(double elevationTiltAngleInDegrees);
}
