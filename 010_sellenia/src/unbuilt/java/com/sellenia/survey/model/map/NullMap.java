/*
 * Acts as a map that holds nothing: every setter shown discards its argument, and the getters
 * return fixed empty values such as the name "NullMap", a size of 0 by 0, and null-object ID,
 * scale, image and context. GPS checks answer false. Positions it creates are the shared
 * NullPosition, while areas are real Area objects bound to this map.
 */
package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.gps.GpsPoint;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.entity.context.EntityContext;
import com.sellenia.survey.model.entity.context.NullEntityContext;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.map.scale.Scale;

public class NullMap implements Map
{
    /**
     * NullMap does not override equals, so comparisons against this shared instance go by
     * identity.
     */
    public static final Map INSTANCE = new NullMap();
    
    public void setName(String name)
    {
    }

    public String getName()
    {
        return "NullMap";
    }
    
    @Override
    public String toString()
    {
        return getName();
    }

    public ID getId()
    {
        // A fresh NullID is built on each call rather than one shared object.
        return new NullID();
    }

    public void setId(ID id)
    {
    }

    public void setScale(Scale scale)
    {
    }

    public Scale getScale()
    {
        return NullScale.INSTANCE;
    }

    public int getWidth()
    {
        return 0;
    }
    
    public int getHeight()
    {
        return 0;
    }

    public ImageResource getImageResource()
    {
        return new NullImageResource();
    }

    public void setImageResource(ImageResource imageResource)
    {
    }

    public Position createPosition(Point<Double> point)
    {
        return NullPosition.INSTANCE;
    }

    public Position createPosition(double x, double y)
    {
        return NullPosition.INSTANCE;
    }
    
    public boolean includes(final Position position)
    {
        // With identity equality, this holds only when the position's map is this very object. A
        // null position throws NullPointerException.
        return position.getMap().equals(this);
    }
    
    public boolean includes(final Area area)
    {
        return area.getMap().equals(this);
    }
    
    public Area createArea()
    {
        // Unlike createPosition, this builds a new Area tied to this map, so includes(Area) can
        // match it.
        return new Area(this);
    }

    public Area createArea(final Polygon polygon)
    {
        return new Area(this, polygon);
    }

    public boolean includesWithinMapImageBounds(Position position)
    {
        // No map, no position.
        return false;
    }

    public boolean includes(GpsPoint gpsPoint)
    {
        // No map, no point.
        return false; 
    }

    public void setProjection(Projection projection)
    {
        // Not supported in the NullObject.
    }

    public Projection getProjection()
    {
        // Not supported in the NullObject.
        return null;
    }

    public Position getProjectedPosition(GpsPoint gpsPoint)
    {
        // Not supported in the NullObject.
        return NullPosition.INSTANCE;
    }

    public Map copy()
    {
        // Returns the shared instance, not a new object, so a copy of INSTANCE is identical to it.
        return INSTANCE;
    }

    public MapType getType() {
        // Unlike most getters here, this returns null rather than a null object, so callers must
        // check for it.
        return null;
    }

    public void setType(MapType type) {
        
    }

    public EntityContext<Map> getContext()
    {
        return NullEntityContext.getInstance();
    }

    public void setContext(EntityContext<Map> context)
    {
    }
}
