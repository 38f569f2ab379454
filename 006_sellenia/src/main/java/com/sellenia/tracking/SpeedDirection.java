/*
 * Immutable pairing of a short speed value with a direction.
 */
package com.sellenia.tracking;

public class SpeedDirection {
    public final short speed;
    public final Direction direction;

    public SpeedDirection(short speed, Direction direction) {
        this.speed = speed;
        this.direction = direction;
    }
}
