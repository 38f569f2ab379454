/*
 * Hit-test candidate for one edge of an attenuation area, as produced by the handle policy. It
 * projects the edge's endpoints through a scale transform to give a line segment for hit testing.
 * When chosen, it yields point handles for both endpoints rather than one handle for the edge
 * itself.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttenuationAreaSegmentHandleCandidate extends LineSegmentHandleCandidate {

    private final AreaSegment areaSegment;
    private final AttenuationArea attenuationArea;

    public AttenuationAreaSegmentHandleCandidate( AreaSegment areaSegment, AttenuationArea attenuationArea ) {
        this.areaSegment = areaSegment;
        this.attenuationArea = attenuationArea;
    }

    @Override
    public LineSegment toLineSegment( ScaleTransform scaleTransform ) {
        // Both endpoints are read at call time, so the segment reflects any vertex moves made
        // since the candidate was built.
        return new LineSegment( scaleTransform.transform( areaSegment.getP1().getPoint() ),
                scaleTransform.transform( areaSegment.getP2().getPoint() ) );
    }

    @Override
    public boolean hasBothEndsOnMap( Map map ) {
        // Both map tests check only the owning area's map, since both endpoints belong to that
        // area; the two methods therefore always return the same result.
        return attenuationArea.getMap().equals( map );
    }

    @Override
    public boolean hasOneEndOnMap( Map map ) {
        return attenuationArea.getMap().equals( map );
    }

    @Override
    public Iterator<Handle> createHandles() {
        // Returns two handles, start point first and then end point, matching the initial capacity
        // of 2.
        List<Handle> result = new ArrayList<Handle>( 2 );
        result.add( new AttenuationAreaPointHandle( attenuationArea, areaSegment.getP1() ) );
        result.add( new AttenuationAreaPointHandle( attenuationArea, areaSegment.getP2() ) );
        return result.iterator();
    }

    @Override
    public int hashCode() {
        // XOR of the two field hashes keeps hashCode consistent with equals, which compares the
        // same two fields.
        return areaSegment.hashCode() ^ attenuationArea.hashCode();
    }

    @Override
    public boolean equals( Object obj ) {
        if ( obj == null )
            return false;
        // An exact class check, so a subclass instance never equals an instance of this class.
        if ( obj.getClass() != this.getClass() )
            return false;
        AttenuationAreaSegmentHandleCandidate that = (AttenuationAreaSegmentHandleCandidate) obj;
        return that.areaSegment.equals( this.areaSegment )
                && that.attenuationArea.equals( this.attenuationArea );
    }

}
