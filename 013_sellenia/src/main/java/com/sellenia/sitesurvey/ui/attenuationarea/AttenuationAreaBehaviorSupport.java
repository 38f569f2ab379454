/*
 * Adapts attenuation areas to the generic area-editing tool contract. New shapes are wrapped with
 * the type currently selected in the manager, and they are stored in and removed from the
 * manager's repository. An area is flagged incomplete while a point is being edited and complete
 * again when editing finishes. Both flag changes are reported to the repository through
 * entityUpdated.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.ui.area.AreaBehaviorSupport;
import com.sellenia.sitesurvey.ui.area.PointContainer;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;

import java.util.Optional;

public class AttenuationAreaBehaviorSupport implements AreaBehaviorSupport<AttenuationArea> {


    private AttenuationAreaRepository attenuationAreaRepository;

    private final AttenuationAreaManager attenuationAreaService;
    
    /**
     * Fallback type key reported by getSelectedType when the selected type's name carries no key.
     */
    private final String DEFAULT_AREA_SELECTION_TYPE_KEY ="Other";

    public AttenuationAreaBehaviorSupport( AttenuationAreaManager attenuationAreaService ) {
        this.attenuationAreaService = attenuationAreaService;
        // The repository is fetched once from the manager at construction and reused by every add,
        // remove and update below.
        this.attenuationAreaRepository = attenuationAreaService.getAreaRepository();
    }

    /**
     * The type selected in the manager, the one new areas get.
     */
    public Optional<AttenuationAreaType> getActiveType() {
        return Optional.ofNullable(attenuationAreaService.getTypeSelection().getSelectedObject());
    }

    @Override
    public void add( AttenuationArea area ) {
        attenuationAreaRepository.add( area );
    }

    @Override
    public Area getAreaFrom( AttenuationArea area ) {
        return area.getArea();
    }

    @Override
    public PointContainer<AttenuationArea> areaPointContainerFrom( final AttenuationArea area, final AreaPoint point ) {
        // The area is marked incomplete, and the repository is notified, before the container is
        // handed out, so the area is in editing state before any point moves; complete() reverses
        // this.
        area.setCompleted( false );
        attenuationAreaRepository.entityUpdated( area );
        return new PointContainer<AttenuationArea>() {
            @Override
            public void setLocation( Point<Double> location ) {
                // Moves the shared point object in place; the repository is not notified here,
                // only when editing starts and when it completes.
                point.setPoint( location );
            }

            @Override
            public AttenuationArea getIt() {
                return area;
            }
        };
    }

    @Override
    public AttenuationArea createWith( Area area ) {
        // The selection is read at creation time, so changing the selected type later does not
        // affect areas already created; the new area starts not completed.
        return new AttenuationArea( area, attenuationAreaService.getTypeSelection().getSelectedObject(), false );
    }

    @Override
    public void areaUpdated( AttenuationArea area ) {
    }

    @Override
    public void remove( AttenuationArea area ) {
        attenuationAreaRepository.remove( area );
    }

    @Override
    public AttenuationArea complete( AttenuationArea area ) {
        area.setCompleted( true );
        attenuationAreaRepository.entityUpdated( area );
        return area;
    }

    @Override
    public boolean isAreaValid( AttenuationArea area ) {
        // A polygon needs at least three points: with 2 points this returns false, with 3 it
        // returns true.
        return area.getArea().getPointCount() > 2;
    }

    @Override
    public String getSelectedType() {
        // Returns the selected type's name key, or "Other" when that key is null.
        return this.attenuationAreaService.getTypeSelection().getSelectedObject().getName().getKey()==null?DEFAULT_AREA_SELECTION_TYPE_KEY:
            this.attenuationAreaService.getTypeSelection().getSelectedObject().getName().getKey();
    }

}
