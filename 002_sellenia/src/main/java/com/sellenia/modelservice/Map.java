/*
 * Describes an immutable map with its id, name, address lines, pixels-per-meter scale, pixel size,
 * environment type and air absorption. Every constructor chains, directly or through another, to
 * the eight-argument one that assigns the fields. Shorter constructors fill in defaults: the
 * shared empty address array, -1 for an unknown width and height, UNSPECIFIED type and NaN
 * absorption.
 */
package com.sellenia.modelservice;

public class Map {

    /**
     * Constructors that take no type argument use UNSPECIFIED.
     */
    public enum Type {
        INDOOR, OUTDOOR, MINE, FSPL, UNSPECIFIED
    }

    private final long id;

    private final String name;

    /**
     * The array is stored and returned as given, so the caller and this map share the same array.
     */
    private final String address[];

    private final double pixelsPerMeter;

    /** Map width in pixels */
    private final int width;

    /** Map heigth in pixels */
    private final int height;

    private final Type type;

    /**
     * NaN when the caller supplied no value, so check Double.isNaN before using it in arithmetic.
     */
    private final double airAbsorption;

    /**
     * A shared zero-length array used by the constructors that take no address, so they store an
     * empty array rather than null.
     */
    private static final String[] EMPTY_ADDRESS = new String[0];

    public Map(long id, String name, double pixelsPerMeter, int widthPixels, int heightPixels) {
    	this(id,name,EMPTY_ADDRESS,pixelsPerMeter,widthPixels,heightPixels);
    }

    public Map(long id, String name, String address[], double pixelsPerMeter, int widthPixels, int heightPixels) {
        this(id, name, address, pixelsPerMeter, widthPixels, heightPixels, Type.UNSPECIFIED, Double.NaN);
    }

    public Map(long id, String name, double pixelsPerMeter) {
        // Width and height of -1 mark a pixel size that is not known.
        this(id, name, EMPTY_ADDRESS, pixelsPerMeter, -1, -1);
    }

    public Map(long id, String name, double pixelsPerMeter, int width, int height, Type type) {
        this(id, name, EMPTY_ADDRESS, pixelsPerMeter, width, height, type, Double.NaN);
    }

    public Map(long id, String name, double pixelsPerMeter, int width, int height, Type type, double airAttenuation) {
        this(id, name, EMPTY_ADDRESS, pixelsPerMeter, width, height, type, airAttenuation);
    }

    /**
     * The airAttenuation argument is stored in airAbsorption, and all arguments are kept as given,
     * without checks.
     */
    public Map(long id, String name, String[] address, double pixelsPerMeter, int width, int height, Type type,
            double airAttenuation) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.pixelsPerMeter = pixelsPerMeter;
        this.width = width;
        this.height = height;
        this.type = type;
        this.airAbsorption = airAttenuation;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String[] getAddress() {
        return address;
    }

    public double getPixelsPerMeter() {
        return pixelsPerMeter;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // Address, type and air absorption are left out of this text.
        return "(MAP" + " id=" + id + " name=" + name + " ppm=" + pixelsPerMeter + " width=" + width + " height="
                + height + ")"; 
    }
    public double getAirAbsorption() {
        return airAbsorption;
    }
}
