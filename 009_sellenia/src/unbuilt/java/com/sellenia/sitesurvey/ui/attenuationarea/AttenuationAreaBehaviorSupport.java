/*
 * Adapts AttenuationArea to the generic area-tool support interface. Adding and removing go to the
 * repository obtained from the type manager, and new areas take the manager's currently selected
 * type. Editing a point marks the area incomplete and complete marks it completed, each followed
 * by a repository update notice.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.ui.area.AreaBehaviorSupport;
import com.sellenia.sitesurvey.ui.area.PointContainer;
import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.support.AttenuationAreaTypeManager;

/**
 * Supports the {@link AreaToolBehavior} dealing with {@link AttenuationArea attenuation areas}
 */
public class AttenuationAreaBehaviorSupport
    implements AreaBehaviorSupport<AttenuationArea>
{
    private final AttenuationAreaTypeManager attenuationAreaService;

    /**
     * Fallback returned by getSelectedType when the selected type's name has a null key.
     */
    private final String DEFAULT_AREA_SELECTION_TYPE_KEY = "Other";

    /**
     * Taken from the type manager once, in the constructor.
     */
    private AttenuationAreaRepository attenuationAreaRepository;

    public AttenuationAreaBehaviorSupport(AttenuationAreaTypeManager attenuationAreaService) {
        this.attenuationAreaService = attenuationAreaService;
        this.attenuationAreaRepository = attenuationAreaService.getAttenuationAreaRepository();
    }

    @Override
    public void add(AttenuationArea area) {
        attenuationAreaRepository.add(area);
    }

    @Override
    public Area getAreaFrom(AttenuationArea area) {
        return area.getArea();
    }

    @Override
    public PointContainer<AttenuationArea> areaPointContainerFrom(AttenuationArea area, AreaPoint point) {
        // Clears the completed flag and notifies the repository before the container is handed
        // out. The container writes new locations straight into the given AreaPoint.
        area.setCompleted(false);
        attenuationAreaRepository.entityUpdated(area);
        return new PointContainer<>() {

            @Override
            public void setLocation(Point<Double> location) {
                point.setPoint(location);
            }

            @Override
            public AttenuationArea getIt() {
                return area;
            }
        };
    }

    @Override
    public AttenuationArea createWith(Area area) {
        // Uses the type selected in the manager at the moment of creation; later selection changes
        // do not affect this area.
        return new AttenuationArea(area, attenuationAreaService.getSelectedType(), false);
    }

    @Override
    public void remove(AttenuationArea area) {
        attenuationAreaRepository.remove(area);
    }

    @Override
    public void areaUpdated(AttenuationArea area) {
    }

    @Override
    public AttenuationArea complete(AttenuationArea area) {
        area.setCompleted(true);
        attenuationAreaRepository.entityUpdated(area);
        return area;
    }

    @Override
    public boolean isAreaValid(AttenuationArea area) {
        // Needs at least three points: a 2-point area is invalid, while a 3-point area is valid.
        return area.getArea().getPointCount() > 2;
    }

    @Override
    public String getSelectedType() {
        // Returns the selected type's name key, or "Other" when that key is null.
        return attenuationAreaService.getSelectedType().getName().getKey() == null
                ? DEFAULT_AREA_SELECTION_TYPE_KEY : attenuationAreaService.getSelectedType().getName().getKey();
    }

    @Override
    public void activateToolOption(int id, AttenuationArea area) {
        // Changes the manager's selection by key binding id first, then copies the new selection
        // onto the area. With a null area only the selection changes.
        attenuationAreaService.selectByKeybind(id);
        if(area != null)
            area.setType(attenuationAreaService.getSelectedType());
    }
}
