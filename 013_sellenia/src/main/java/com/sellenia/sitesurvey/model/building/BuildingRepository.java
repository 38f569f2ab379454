package com.sellenia.sitesurvey.model.building;

import com.sellenia.sitesurvey.model.tag.TagKeyRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.EntityRepository;

import java.util.List;

public interface BuildingRepository extends EntityRepository<Building> {

    /** The building one of whose floors shows the map, or NullBuilding.INSTANCE. */
    Building buildingForMap(Map map);

    /** The maps of the list that no floor of any building shows, in list order. */
    List<Map> mapsNotInAnyBuilding(List<Map> maps);

    /** Where the tag keys of the buildings' tags (site name, coordinates) are kept. */
    TagKeyRepository getTagKeyRepository();
}
