/*
 * Represents a logical area as a polygon on one model node, and decides whether a location falls
 * inside it by matching both the node and the polygon; it also carries a property set that is
 * recreated whenever the field is null.
 */
package com.sellenia.model.imp;

import com.sellenia.geometry.Polygon;
import com.sellenia.io.ProxyTools;
import com.sellenia.location.Location;
import com.sellenia.model.ModelNode;
import com.sellenia.model.PolygonLogicalArea;
import com.sellenia.model.Properties;

/**
 * An implementation of {@link PolygonLogicalArea} interface.
 * 
 */
public class PolygonLogicalAreaImp extends AbstractLogicalArea implements PolygonLogicalArea {
    private ModelNode modelNode;
    private Polygon polygon;
    private Properties properties = new PropertiesImp();

    public void setModelNode(ModelNode modelNode) {
        this.modelNode = modelNode;
    }

    public ModelNode getModelNode() {
        return (ModelNode) ProxyTools.getRealObject(modelNode);
    }

    public void setPolygon(Polygon polygon) {
        this.polygon = polygon;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public boolean includesLocation(Location loc) {
        /*
         * the plancoordinates must be inside the polygon on the
         * same floor
         */
        return (getModelNode() == loc.getModelNode() &&
                polygon.includes(loc.getPoint()));
    }
    
    public Properties getProperties() {
        if (properties == null) {
            properties = new PropertiesImp();
        }
        return properties;
    }

}
