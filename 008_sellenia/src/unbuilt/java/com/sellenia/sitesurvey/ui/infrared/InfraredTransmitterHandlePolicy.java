/*
 * Supplies point handles for infrared transmitters. It walks every transmitter the service returns
 * and skips any whose position is unknown. Each remaining transmitter is wrapped, together with
 * the service, in a candidate, and only candidates the given specification accepts are kept.
 */
package com.sellenia.sitesurvey.ui.infrared;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.infrared.InfraredTransmitter;
import com.sellenia.sitesurvey.service.infrared.InfraredTransmitterService;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InfraredTransmitterHandlePolicy extends BaseHandlePolicy {
    
    private final InfraredTransmitterService service;
    
    public InfraredTransmitterHandlePolicy(InfraredTransmitterService service) {
        this.service = service;
    }
    
    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> spec) {
        List<PointHandleCandidate> candidates = new ArrayList<PointHandleCandidate>();
        for (Iterator<InfraredTransmitter> infraredTransmitters = service.findAll(); infraredTransmitters
            .hasNext();) {
            InfraredTransmitter infraredTransmitter = infraredTransmitters.next();
            // A transmitter without a known position never becomes a candidate, so the
            // specification is never asked about it.
            if (!infraredTransmitter.getPosition().isUnknown()) {
                PointHandleCandidate handleCandidate = new InfraredTransmitterHandleCandidate(
                    infraredTransmitter,
                    service);
                if (spec.matches(handleCandidate)) {
                    candidates.add(handleCandidate);
                }
            }
        }
        // The list is filled completely before the iterator is returned. When nothing matches, the
        // iterator is simply empty.
        return candidates.iterator();
    }
    
}
