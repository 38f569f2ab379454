package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.MapType;
import com.sellenia.wifi.physics.AttenuationFactor;

import java.util.LinkedHashMap;

public class MapMapper {
  private final DomainToModelIdMapper domainToModelIdMapper;
  private final EsxModelService modelService;
  private final MapRepository mapRepository;

  public MapMapper(DomainToModelIdMapper domainToModelIdMapper, MapRepository mapRepository, EsxModelService modelService) {
    this.domainToModelIdMapper = domainToModelIdMapper;
    this.modelService = modelService;
    this.mapRepository = mapRepository;
  }

  /**
   * Every map in the repository is added to the model service with its own addMap call, under the
   * model id the id mapper gives it. An empty repository adds nothing.
   *
   * @return the model id of each map, in repository order
   */
  public java.util.Map<Map, Long> mapMapRepository() {
    java.util.Map<Map, Long> modelIds = new LinkedHashMap<>();
    for (Map domainMap : Elements.of(mapRepository.findAll())) {
      long modelId = domainToModelIdMapper.getOrCreateModelId(domainMap.getId().toUuid());
      modelService.addMap(createMap(modelId, domainMap));
      modelIds.put(domainMap, modelId);
    }
    return modelIds;
  }

  /**
   * The model map of one domain map, under the model id the id mapper gives it (nothing is added to
   * a model service).
   */
  public static com.sellenia.modelservice.Map createMap(DomainToModelIdMapper domainToModelIdMapper, Map domainMap) {
    return new MapMapper(domainToModelIdMapper, null, null)
        .createMap(domainToModelIdMapper.getOrCreateModelId(domainMap.getId().toUuid()), domainMap);
  }

  private com.sellenia.modelservice.Map createMap(long modelId, Map domainMap) {
    return new com.sellenia.modelservice.Map(
        modelId,
        domainMap.getName(),
        domainMap.getScale().toPixelsPerMeter(),
        domainMap.getWidth(),
        domainMap.getHeight(),
        modelServiceTypeForMap(domainMap),
        attenuationToAirAbsorption(domainMap)
    );
  }

  private double attenuationToAirAbsorption(Map domainMap) {
    AttenuationFactor attenuation = domainMap.getAttenuationFactor();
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
