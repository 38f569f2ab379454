/*
 * Handle on a single vertex of an attenuation area. Dragging turns the area's completed flag off
 * at the start and back on at the end, and moves the vertex in place. Deletion is returned as a
 * command rather than applied directly. Equality depends on the vertex and the area, so handles
 * made separately for the same vertex, such as those from two adjacent segment candidates, compare
 * equal.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.sitesurvey.ui.handle.HandlePointeeVisitor;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

public class AttenuationAreaPointHandle extends AbstractHandle {

    final AttenuationArea attenuationArea;
    final AreaPoint areaPoint;

    public AttenuationAreaPointHandle( AttenuationArea attenuationArea, AreaPoint areaPoint ) {
        this.attenuationArea = attenuationArea;
        this.areaPoint = areaPoint;
    }

    @Override
    public Command delete() {
        return new AttenuationAreaPointHandleDeletion( attenuationArea, areaPoint );

    }

    @Override
    public void startDragging() {
        // Only the flag on the area changes here; nothing is reported to the repository.
        attenuationArea.setCompleted( false );
    }

    @Override
    public void completeDragging() {
        attenuationArea.setCompleted( true );
    }

    @Override
    public void moveTo( Point<Double> pos ) {
        areaPoint.setPoint( pos );
    }

    @Override
    public Position getPosition() {
        // The position is built from the map of the owning area, using the vertex's current stored
        // point.
        return attenuationArea.getArea().getMap().createPosition( areaPoint.getPoint() );
    }

    public AttenuationArea getAttenuationArea() {
        return attenuationArea;
    }

    public AreaPoint getAreaPoint() {
        return areaPoint;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same two fields that equals compares, so equal handles get equal hash codes.
        result = prime * result + ( ( areaPoint == null ) ? 0 : areaPoint.hashCode() );
        result = prime * result + ( ( attenuationArea == null ) ? 0 : attenuationArea.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        // An instanceof test rather than an exact class check, so a subclass instance can compare
        // equal to this class.
        if ( !( obj instanceof AttenuationAreaPointHandle ) )
            return false;
        AttenuationAreaPointHandle other = (AttenuationAreaPointHandle) obj;
        if ( areaPoint == null ) {
            if ( other.areaPoint != null )
                return false;
        } else if ( !areaPoint.equals( other.areaPoint ) )
            return false;
        if ( attenuationArea == null ) {
            if ( other.attenuationArea != null )
                return false;
        } else if ( !attenuationArea.equals( other.attenuationArea ) )
            return false;
        return true;
    }

    @Override
    public void accept( HandlePointeeVisitor visitor ) {
        // Visitors receive only the area point, not the owning area.
        visitor.visit( areaPoint );
    }

    @Override
    public void incrementBatchChange() {
        // Both batch methods forward to the owning area's context; the handle itself keeps no
        // batch state.
        this.attenuationArea.getContext().incrementBatchChange();

    }

    @Override
    public void decrementBatchChange() {
        this.attenuationArea.getContext().decrementBatchChange();

    }

}
