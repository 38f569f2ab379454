/*
 * Records one context transition with its type code, time, quality, context id and map point, all
 * fixed at construction; only the position pair can be set later. toString reports type 1 as ENTER
 * and type 2 as EXIT.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;

/**
 * ContextEvent contains information about a context transition (enter,exit)
 */
public class ContextEvent {

    private final int type;
    private final long time;
    private final long contextId;
    private final MapPoint point;
    private final double quality;
    private double positionX,positionY;

    public ContextEvent(int type, long time, double quality, long contextId, MapPoint point) {
        this.type = type;
        this.time = time;
        this.quality = quality;
        this.contextId = contextId;
        this.point = point;
    }
    
    @Override
    public String toString() {
        if (type == 1) {
            return "[Context ENTER, time:"+time+", contextId:"+contextId+",q:"+quality+"]";
        }
        if (type == 2) {
            return "[Context EXIT, time:"+time+", contextId:"+contextId+",q:"+quality+"]";
        }
        // Any other code, such as 0 or 3, yields this text instead, and the point and position
        // never appear in any of the three texts.
        return "Unknown event type:"+type;
    }

    /**
     * Returns the time of transition.
     */
    public long getTime() {
        return time;
    }

    public void setPosition(double positionX, double positionY) {
    	this.positionX = positionX;
    	this.positionY = positionY;
    }
}
