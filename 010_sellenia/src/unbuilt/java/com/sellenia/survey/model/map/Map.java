/*
 * Defines the contract for a survey map: a named, scaled, typed and image-backed map that creates
 * positions and areas bound to itself. It answers whether positions, areas and GPS points fall on
 * it, and projects GPS points into map positions through an optional Projection.
 */
package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.gps.GpsPoint;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.context.ContextAwareEntity;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.survey.physics.Attenuation;

public interface Map extends ContextAwareEntity<Map> {

    public void setName(String name);
    public String getName();
    
    public void setScale(Scale scale);
    public Scale getScale();    

    public int getWidth();
    public int getHeight();
    
    public MapType getType();
    public void setType(MapType type);
    
    public ImageResource getImageResource();
    public void setImageResource(ImageResource resource);

    public Position createPosition(Point<Double> point);
    public Position createPosition(double x, double y);
    
    public Area createArea();
    public Area createArea(Polygon polygon);
    
    public boolean includes(Position position);
    public boolean includes(Area area);
    /**
     * Stricter than includes(Position): DefaultMap also requires the point to lie within the image
     * width and height.
     */
    public boolean includesWithinMapImageBounds(Position position);
    
    public boolean includes(GpsPoint point);
    public Position getProjectedPosition(GpsPoint gpsPoint);
    
    public void setProjection(Projection projection);
    public Projection getProjection();
    
    public Map copy();    

    public Attenuation getAttenuation();
    public void setAttenuation(Attenuation attenuation);

    /**
     * DefaultMap answers false here.
     */
    public boolean isNull();

}
