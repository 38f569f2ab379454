package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.MapType;
import com.sellenia.survey.physics.Attenuation;

public class MapMapper {
  private final EsxModelService modelService;
  private final MapRepository mapRepository;

  public MapMapper(MapRepository mapRepository, EsxModelService modelService) {
    this.modelService = modelService;
    this.mapRepository = mapRepository;
  }

  /**
   * Every map in the repository is added to the model service with its own addMap call. An empty
   * repository adds nothing.
   */
  public void mapMapRepository() {
    for (Map domainMap : Elements.of(mapRepository.findAll())) {
      modelService.addMap(createMap(domainMap));
    }
  }

  private com.sellenia.modelservice.Map createMap(Map domainMap) {
    return new com.sellenia.modelservice.Map(
        domainMap.getId().toLong(),
        domainMap.getName(),
        domainMap.getScale().toPixelsPerMeter(),
        domainMap.getWidth(),
        domainMap.getHeight(),
        modelServiceTypeForMap(domainMap),
        attenuationToAirAbsorption(domainMap)
    );
  }

  private double attenuationToAirAbsorption(Map domainMap) {
    Attenuation attenuation = domainMap.getAttenuation();
    // An unset attenuation becomes NaN, not zero, so it is never passed on as a real value in dB
    // per metre.
    if (attenuation.isNull()) {
      return Double.NaN;
    } else {
      return attenuation.todBPerMeter();
    }
  }

  /**
   * Any type other than the four listed, null included, maps to UNSPECIFIED. The == checks on a
   * null type do not throw.
   */
  private com.sellenia.modelservice.Map.Type modelServiceTypeForMap(Map domainMap) {
    MapType type = domainMap.getType();

    if (type == MapType.INDOOR) {
      return com.sellenia.modelservice.Map.Type.INDOOR;

    } else if (type == MapType.OUTDOOR) {
      return com.sellenia.modelservice.Map.Type.OUTDOOR;

    } else if (type == MapType.MINE) {
      return com.sellenia.modelservice.Map.Type.MINE;

    } else if (type == MapType.FSPL) {
      return com.sellenia.modelservice.Map.Type.FSPL;
    }

    return com.sellenia.modelservice.Map.Type.UNSPECIFIED;
  }
}
