/*
 * Heatmap type that colors areas by the access point a client was associated with during ping
 * recordings. Levels are derived on demand from the surveys: each known BSSID found in their
 * association intervals becomes one level, keyed by the visualization-internal id from
 * MACAddressMapper and labeled by BssidUnitFormat. createHeatmap rebuilds these levels and passes
 * them to stripEmptyLevels with equal level sizes, so the levels the trimmer drops leave the
 * legend. updateLevels publishes the same untrimmed levels to VisualizationLevels.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.updater.MACAddressMapper;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.wifi.MACAddress;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@PositioningSystemRequirement(
        modelServiceType = PosSysInitializationState.ModelServiceType.PER_MAP,
        fastInitAllowed = true)
public class AssociatedAccessPointHeatmapType extends BaseHeatmapType {

    /**
     * Shared by the levels built here and by the trimmed heatmap levels, so both use the same
     * translucent blue, yellow and red scale.
     */
    static final ColorRange COLOR_RANGE = ColorRange.createTranslucent(
            Color.BLUE, 
            Color.YELLOW, 
            Color.RED);
    
    public static final String NAME = Messages.getString("AssociatedAccessPointHeatmapType.AssociatedAccessPointName");
    
    private final SurveyRepository surveyRepository;
    private final MACAddressMapper addressMapper;

    public AssociatedAccessPointHeatmapType(VisualizationMode defaultMode,
            VisualizationOptionsModel visualizationOptionsModel,
            SurveyRepository surveyRepository,
            MACAddressMapper addressMapper) {
        // Passes empty levels; the real ones are recomputed from the surveys on each createHeatmap
        // or updateLevels call.
        super(NAME, Levels.EMPTY, "associatedAPVisualization", defaultMode, visualizationOptionsModel);
        this.surveyRepository = surveyRepository;
        this.addressMapper = addressMapper;
    }
    
    @Override
    public Heatmap createHeatmap(LevelAreaList levelAreaList) {
        // The final true gives each remaining BSSID an equal share of the legend, whatever the gap
        // between their ids.
        return stripEmptyLevels(
                levelAreaList,
                new BssidUnitFormat(surveyRepository, addressMapper),
                COLOR_RANGE, 
                createLevelsFromSurveys(),
                true);
    }

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        visualizationLevels.setAssociatedAccessPointLevels(createLevelsFromSurveys());
    }

    private Levels createLevelsFromSurveys() {
        List<Double> limits = new ArrayList<>();
        // A LinkedHashSet drops repeated BSSIDs while keeping first-seen order, so each access
        // point yields one level even if the client associated with it many times.
        Set<MACAddress> bssids = new LinkedHashSet<>();

        for (Survey survey : Elements.of(surveysWithPingData())) {
            for (AssociationInterval interval : Elements.of(survey.getRecording().getPingSession().getAssociationIntervals())) {
                Association association = interval.getAssociation();
                // Intervals whose association is not known add no level.
                if (association.isKnown()) {
                    bssids.add(association.getBssid());
                }
            }
        }
        for (MACAddress each : bssids) {
            double visualizationInternalId = addressMapper.getVisualizationInternalId(each);
            limits.add(visualizationInternalId);
        }
        // Adds a closing limit one above the last id; for example, BSSIDs seen as A, B, A and
        // mapped to 4 and 9 give limits [4, 9, 10]. With no BSSID, the limits stay empty.
        if (!limits.isEmpty()) {
            double lastId = limits.get(limits.size() - 1);
            limits.add(lastId + 1d);
        }
        return new Levels(new FreeLimits(limits), COLOR_RANGE, new BssidUnitFormat(surveyRepository, addressMapper));
    }

    private Iterator<Survey> surveysWithPingData() {
        return surveyRepository.findAll(new Specification<Survey>() {
            @Override
            public boolean matches(Survey item) {
                // Surveys whose recording has a null-object ping session are excluded, so the
                // interval loop only reads sessions from surveys that passed this test.
                return !item.getRecording().getPingSession().isNull();
            }
        });
    }

    @Override
    public String getHTMLDescription() {
        return MessageFormat.format(
                Messages.getString("AssociatedAccessPointHeatmapType.TooltipFormat"), 
                Messages.getString("AssociatedAccessPointHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("AssociatedAccessPointHeatmapType.MainDescriptionBody");
    }

}
