package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): Coord.
 */
public class Coord {
    private Double x;
    private Double y;

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }
}
