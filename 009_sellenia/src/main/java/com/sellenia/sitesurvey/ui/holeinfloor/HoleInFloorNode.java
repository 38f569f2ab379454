/*
 * Wraps one hole-in-floor shape in a JavaFX Group tagged with the hole's ID and hands the group
 * itself to the layer as its object node. Equality and hashing use that ID alone, so two nodes
 * built for the same hole compare equal even when their shapes differ.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import javafx.scene.Group;
import javafx.scene.Node;

public class HoleInFloorNode
    extends Group
    implements LayerObjectNode {

    /**
     * The only key for equals and hashCode; it may be null, and then every null-ID node of this
     * exact class is equal to every other.
     */
    private final ID nodeId;

    /**
     * Construct HoleInFloorNode object.
     *
     * @param holeInFloorId the holeInFloorId
     * @param holeInFloorRepresentation the FX shape.
     */
    public HoleInFloorNode(ID holeInFloorId, Node holeInFloorRepresentation) {
        super(holeInFloorRepresentation);
        this.nodeId = holeInFloorId;
    }

    @Override
    public Node getNode() {
        // The group is itself the scene node, so the shape passed to the constructor is drawn as
        // its only child.
        return this;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (nodeId == null ? 0 : nodeId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Needs an exact class match, so an instance of a subclass never equals a HoleInFloorNode.
        if (getClass() != obj.getClass())
            return false;
        HoleInFloorNode other = (HoleInFloorNode)obj;
        if (nodeId == null) {
            if (other.nodeId != null)
                return false;
        } else if (!nodeId.equals(other.nodeId))
            return false;
        return true;
    }
}
