package com.sellenia.modelservice;

/** 
 * Contains information about a map. 
 */ 

public class Map {
    private final long id;
    private final String name;
    private final String[] address;
    private final double pixelsPerMeter; 
    private final int width;
    private final int height;
    private final Type type;
    
    public enum Type {
        INDOOR, OUTDOOR, MINE, 
        UNSPECIFIED}

    /**
     * One shared zero-length array stands in for "no address", so constructors that take no
     * address never store null; every such map holds this same instance.
     */
    private static final String[] EMPTY_ADDRESS = new String[0];

    /** Convenience constructor for type UNSPECIFIED with empty address. */
    public Map(long id, String name, double pixelsPerMeter, int width, int height) {
        this(id, name, EMPTY_ADDRESS, pixelsPerMeter, width, height, Type.UNSPECIFIED);
    }
    
    /** Convenience constructor for type UNSPECIFIED. */
    public Map(long id, String name, String[] address, double pixelsPerMeter, int width, int height) {
        this(id, name, address, pixelsPerMeter, width, height, Type.UNSPECIFIED);
    }
    
    // Constructor for a map without known dimensions (width and height are -1)
    public Map(long id, String name, double pixelsPerMeter) {
        // A width and height of -1 mark unknown dimensions. Check them before using them as pixel
        // sizes.
        this(id, name, EMPTY_ADDRESS, pixelsPerMeter, -1, -1, Type.UNSPECIFIED);
    }
    
    public Map(long id, String name, double pixelsPerMeter, int width, int height, Type type) {
        this(id, name, EMPTY_ADDRESS, pixelsPerMeter, width, height, type);
    }
    
    /**
     * All other constructors delegate here. Values are stored as given, without validation, and
     * the address array is kept by reference.
     */
    public Map(long id, String name, String[] address, double pixelsPerMeter, int width, int height, 
            Type type) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.pixelsPerMeter = pixelsPerMeter;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    /** Returns the instance id. */
    public long getId() {
        return id;
    }
    
    /** 
     * Returns the name of the floor plan map. 
     */
    public String getName() {
        return name;
    }
    
    /** The address lines of the map. */
    public String[] getAddress() {
        // This returns the stored array itself, so writing to it changes this map's address.
        return address;
    }

    /** 
     * The scale of the map in pixels per meter.
     */
    public double getPixelsPerMeter() {
        return pixelsPerMeter;
    }

    /** The Y height of the image */
    public int getHeight() {
        return height;
    }

    /** The X width of the image */
    public int getWidth() {
        return width;
    }
    
    public Type getType() {
        return type;
    }
    
    public String toString() {
        return "(MAP id=" + id + " name="+name + " ppm="+pixelsPerMeter + " width=" + width + " height=" + height + ")";
    }
}
