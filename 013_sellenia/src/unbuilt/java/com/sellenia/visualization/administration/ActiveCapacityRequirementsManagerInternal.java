/*
 * Extends the active capacity requirements manager contract with an initialization step and access
 * to a configuration manager. initialize takes a capacity configuration, WLAN quantity support, a
 * coordinate system manager, context and topology services, an ID mapper, a quantity lookup, a
 * channel info provider, and optional fingerprint-index and QuantityIdManager arguments. It
 * returns an ac.
 */
package com.sellenia.visualization.administration;

import com.sellenia.math.radio.newtools.NextGenerationRadioChannelInfoProvider;
import com.sellenia.modelservice.ContextService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.TopologyService;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.positioning.quantity.service.WlanQuantitySupport;
import com.sellenia.visualization.capacity.ActiveCapacityRequirementsManager;
import com.sellenia.x.Dr;
import com.sellenia.x.ac;
import com.sellenia.x.av;
import com.sellenia.x.tJ;
import com.sellenia.x.QuantityLookup;

import java.util.Optional;

public interface ActiveCapacityRequirementsManagerInternal extends ActiveCapacityRequirementsManager {

    /**
     * The two Optional parameters let a caller leave out a fingerprint index or a
     * QuantityIdManager without passing null.
     */
    ac initialize(
                          tJ capacityConfiguration,
                          WlanQuantitySupport quantitySupport,
                          CoordinateSystemManager coordinateSystemManager,
                          ContextService contextService,
                          TopologyService topologyService,
                                        DomainToModelIdMapper domainToModelIdMapper,
                                        Optional<av> fingerprintIndex,
                                        QuantityLookup modulesConfiguration,
                                        NextGenerationRadioChannelInfoProvider channelInfoProvider,
                                        Optional<QuantityIdManager> quantityIdManager);
    
    Dr getCapacityConfigurationManager();

}
