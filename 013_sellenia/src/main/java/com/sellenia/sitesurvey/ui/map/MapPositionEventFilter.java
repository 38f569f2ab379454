package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.tool.EventFilter;

/**
 * Lets a mouse event through to the tools only when its point lies on the image of the active map.
 */
public class MapPositionEventFilter implements EventFilter {

    private final MapPresentationModel mapPresentationModel;

    public MapPositionEventFilter(MapPresentationModel mapPresentationModel) {
        this.mapPresentationModel = mapPresentationModel;
    }

    @Override
    public boolean accepts(MouseEvent mouseEvent) {
        Map map = mapPresentationModel.getMap();
        return map.includesWithinMapImageBounds(mapPresentationModel.createPosition(mouseEvent.getPoint()));
    }
}
