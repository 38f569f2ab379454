/*
 * Registers each antenna type from the repository with the model service, wrapping it in an
 * AntennaTypeWrapper under a model id taken from the shared DomainToModelIdMapper.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeWrapper;

import java.util.UUID;

public class AntennaTypeMapper {
    private final DomainToModelIdMapper domainToModelIdMapper;
    private final AntennaTypeRepository antennaTypeRepository;
    private final EsxModelService modelService;

    public AntennaTypeMapper(DomainToModelIdMapper domainToModelIdMapper, AntennaTypeRepository antennaTypeRepository,
            EsxModelService modelService) {
        this.domainToModelIdMapper = domainToModelIdMapper;
        this.antennaTypeRepository = antennaTypeRepository;
        this.modelService = modelService;
    }

    /**
     * Each call adds every listed type again; nothing here checks for earlier registrations.
     */
    public void mapAntennaTypes() {
        for (AntennaType antennaType : this.antennaTypeRepository.listAll()) {
            modelService.addAntennaType(createModelserviceAntennaType(domainToModelIdMapper, antennaType));
        }
    }

    /**
     * Public and static so that other code can build the same wrapper. The model id is keyed by
     * the antenna type's UUID, the same key AccessPointMapper passes to getOrCreateModelId when it
     * records a simulated radio's antenna.
     */
    public static com.sellenia.modelservice.AntennaType createModelserviceAntennaType(DomainToModelIdMapper domainToModelIdMapper, AntennaType antennaType) {
        UUID uuid = antennaType.getId().toUuid();
        long id = domainToModelIdMapper.getOrCreateModelId(uuid);
        return new AntennaTypeWrapper(id, antennaType);
    }

}
