/*
 * Formats heatmap levels whose values are internal ids of access point MAC addresses rather than
 * measurements. The id is turned into a MACAddress through the MACAddressMapper. That address is
 * then looked up among the association intervals of every survey's ping session in the repository
 * to find the matching associations. Only the single-value and verbose descriptions produce text;
 * the short per-level descriptions, the bounds and the suffix are all empty.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.MACAddressMapper;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.wifi.MACAddress;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BssidUnitFormat implements UnitFormat {

    private final SurveyRepository surveyRepository;
    private final MACAddressMapper addressMapper;

    public BssidUnitFormat(SurveyRepository surveyRepository, MACAddressMapper addressMapper) {
        this.surveyRepository = surveyRepository;
        this.addressMapper = addressMapper;
    }

    @Override
    public String describe(double value) {
        // The value is an internal id and is mapped through addressMapper like the level-based
        // methods. Any fractional part is dropped.
        return resolve(value).toString();
    }

    @Override
    public String describe(Level level) {
        // Short text, bounds and suffix all return empty strings, so callers get text only from
        // describe(double) and describeVerbosely.
        return "";
    }

    @Override
    public String describeLowerBound(Level level) {
        return "";
    }

    @Override
    public String describeUpperBound(Level level) {
        return "";
    }

    @Override
    public String describeVerbosely(Level level) {
        // Falls back to the bare address when no survey recorded an association with it. Otherwise
        // it shows one association's BSSID and ESSID, and when there are several matches the
        // HashSet's iteration order decides which one.
        MACAddress bssid = resolve(level.lowBound());
        Set<Association> associations = findAssociationsForBssid(bssid);
        if (associations.isEmpty()) {
            return bssid.toString();
        }
        Association association = associations.iterator().next();
        return String.format("%s %s", association.getBssid(), association.getEssid());
    }

    public interface Description {

        void apply(Level level, Association association);
    }

    /**
     * Calls description once per matching association for each level, in level order. A level
     * whose address has no association gets no call at all.
     */
    public void applyDescriptionFor(Description description, Levels levels) {
        for (int i = 0; i < levels.getLevelCount(); i++) {
            Level level = levels.getLevel(i);
            // lowBound is used as placeholder for measurement index value:
            Set<Association> associations = findAssociationsForBssid(resolve(level.lowBound()));
            for (Association each : associations) {
                description.apply(level, each);
            }
        }
    }

    public MACAddress resolve(double lowBound) {
        // The cast truncates toward zero, so bounds of 3.0 and 3.9 both resolve to internal id 3.
        return addressMapper.getMacAddressForInternalId((int) lowBound);
    }

    private Set<Association> findAssociationsForBssid(MACAddress findBssid) {
        // Scans every survey on each call and collects the matches into a set, so repeated
        // associations collapse according to Association's equality. Surveys without a ping
        // session are skipped through the isNull check.
        Set<Association> result = new HashSet<>();
        for (Survey survey : surveyRepository.listAll()) {
            PingSession pingSession = survey.getRecording().getPingSession();
            if (!pingSession.isNull()) {
                Iterator<AssociationInterval> associationIntervals = pingSession.getAssociationIntervals();
                for (AssociationInterval each : Elements.of(associationIntervals)) {
                    if (each.getAssociation().getBssid().equals(findBssid)) {
                        result.add(each.getAssociation());
                    }
                }
            }
        }
        return result;
    }

    @Override
    public String getSuffix() {
        return "";
    }

}
