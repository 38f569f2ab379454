/*
 * Builds the access-point part of a report for one map as a composite of sub-elements chosen by
 * name. createHeatmapReportElements queries four lists (my and other, each simulated and measured)
 * and numbers every listed access point from 1. It then adds a map image, per-group tables, and
 * channel bonding or green field heatmaps, depending on which names are selected and available.
 * The image and the tables share the same number map, so their labels agree. copyTo makes an
 * element with the same selections and domain for another map.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.heatmap.type.ChannelBondingSupportHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.GreenFieldSupportHeatmapType;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccessPointsReportElement extends CompositeHeatmapReportElementType {

    /**
     * These message strings double as sub-element names, so getSubElementNames and the checks
     * against selectedHeatmapNames depend on using the same constants.
     */
    public static final String OTHER_ACCESS_POINTS = Messages.getString("AccessPointsReportElement.OtherAccessPointsSectionTitle");
    public static final String MY_ACCESS_POINTS = Messages.getString("AccessPointsReportElement.MyAccesssPointsSectionTitle");

    private final SiteSurveyDomain domain;

    public AccessPointsReportElement(List<String> availableSelections, SiteSurveyDomain domain, Map map) {
        super(availableSelections);
        this.domain = domain;
        setMap(map);
    }

    @Override
    public ReportElement copyTo(Map map) {
        return new AccessPointsReportElement(availableSelections, domain, map);
    }

    @Override
    public String getName() {
        return ReportableElementSelection.SelectableElement.ACCESSPOINTS.getName();
    }

    @Override
    protected String getSectionTitle() {
        return MessageFormat.format(Messages.getString("AccessPointsReportElement.sectionTitleFormat"), getMap().getName());
    }

    @Override
    protected List<String> getSubElementNames() {
        ArrayList<String> result = new ArrayList<String>();
        result.add(MY_ACCESS_POINTS);
        result.add(OTHER_ACCESS_POINTS);
        // The channel bonding entry is offered only when its name is among the available
        // selections.
        if (availableSelections.contains(ChannelBondingSupportHeatmapType.NAME)) {
            result.add(ChannelBondingSupportHeatmapType.NAME);
        }
        return result;
    }

    @Override
    public int orderNumber() {
        return ReportableElementSelection.SelectableElement.ACCESSPOINTS.ordinal();
    }

    @Override
    public void createHeatmapReportElements() {
        // For the null map there is nothing to place, so no sub-elements are added.
        if (NullMap.INSTANCE.equals(getMap())) {
            return;
        }
        List<CompositeAccessPoint> mySimulatedAccessPoints = AccessPointListingUtil.listSimulatedMyAccessPointsOn(getMap(), domain);
        List<CompositeAccessPoint> myMeasuredAccessPoints = AccessPointListingUtil.listMeasuredMyAccessPointsOn(getMap(), domain);
        List<CompositeAccessPoint> otherSimulatedAccessPoints = AccessPointListingUtil.listSimulatedOtherAccessPointsOn(getMap(), domain);
        List<CompositeAccessPoint> otherMeasuredAccessPoints = AccessPointListingUtil.listMeasuredOtherAccessPointsOn(getMap(), domain);
        // The order of these four additions fixes the numbers: my simulated first, then my
        // measured, other simulated and other measured.
        List<CompositeAccessPoint> allAccessPoints = new ArrayList<CompositeAccessPoint>();
        allAccessPoints.addAll(mySimulatedAccessPoints);
        allAccessPoints.addAll(myMeasuredAccessPoints);
        allAccessPoints.addAll(otherSimulatedAccessPoints);
        allAccessPoints.addAll(otherMeasuredAccessPoints);
        java.util.Map<CompositeAccessPoint, Integer> accessPointRowNumbers = new HashMap<CompositeAccessPoint, Integer>();
        // Each number is the list index plus one. An access point present in two lists is put
        // twice and keeps the later number, which leaves the earlier number unused. For example,
        // lists [A] and [A, B] give A=2 and B=3, and nothing is labelled 1.
        for (int index = 0; index < allAccessPoints.size(); index++) {
            accessPointRowNumbers.put(allAccessPoints.get(index), Integer.valueOf( index + 1 ));
        }

        // One map image serves both groups, so it is added once if either group is selected; it
        // receives only the domain's my-access-points group.
        if (selectedHeatmapNames.contains(MY_ACCESS_POINTS) || selectedHeatmapNames.contains(OTHER_ACCESS_POINTS)) {
            elements.add( new AccessPointsWithMapImageReportElement(getMap(), domain.getMyAccessPointsGroup(), accessPointRowNumbers));
        }
        if (selectedHeatmapNames.contains(MY_ACCESS_POINTS)) {
            elements.add( AccessPointsOnMapReportElement.createForMyAps( getMap(), mySimulatedAccessPoints, myMeasuredAccessPoints, accessPointRowNumbers ));
        }

        if (selectedHeatmapNames.contains(OTHER_ACCESS_POINTS)) {
            elements.add( AccessPointsOnMapReportElement.createForOtherAps( getMap(), otherSimulatedAccessPoints, otherMeasuredAccessPoints, accessPointRowNumbers ));
        }

        // Each heatmap is added only when its name is both available and selected.
        if( availableSelections.contains( ChannelBondingSupportHeatmapType.NAME ) ){
            if( selectedHeatmapNames.contains(ChannelBondingSupportHeatmapType.NAME) ) {
                elements.add( new HighThroughputSupportHeatmapReportElement(getMap(), domain, ChannelBondingSupportHeatmapType.NAME, createChannelBondingEnabledSpecification(), MessageFormat.format(Messages.getString("AccessPointsReportElement.ChannelBondingOnMapSectionFormat"), getMap().getName())));
            }
        }
        if( availableSelections.contains(GreenFieldSupportHeatmapType.NAME)) {
            if( selectedHeatmapNames.contains(GreenFieldSupportHeatmapType.NAME)) {
                elements.add(new HighThroughputSupportHeatmapReportElement(getMap(), domain, GreenFieldSupportHeatmapType.NAME, createGreenFieldEnabledSpecification(), MessageFormat.format(Messages.getString("AccessPointsReportElement.GreenFieldOnMapSectionFormat"), getMap().getName())));
            }
        }
    }

    private static Specification<Radio> createChannelBondingEnabledSpecification() {
        return new Specification<Radio>() {
            @Override
            public boolean matches(Radio radio) {
                // Channel bonding counts as enabled when the extension channel is known. For a
                // simulated radio this comes from the radio itself; for a measured radio it comes
                // from getBestBandChannel.
                if( radio.isSimulated() ) {
                    return ((SimulatedRadio) radio).getExtensionChannel().isKnown();
                } else {
                    return ( (DefaultRadio) radio ).getBestBandChannel().getExtensionChannel().isKnown();
                }

            }
        };
    }

    private Specification<Radio> createGreenFieldEnabledSpecification() {
        return new Specification<Radio>() {
            @Override
            public boolean matches(Radio radio) {
                // Green field comes from the simulated radio's flag or from the measured radio's
                // getDefaultNRadioInformation; a non-simulated radio must be a DefaultRadio, or
                // the cast throws.
                if( radio.isSimulated() ){
                    return ((SimulatedRadio) radio).isGreenField();
                } else{
                    return ( (DefaultRadio) radio ).getDefaultNRadioInformation().isGreenfieldMode();
                }
            }
        };
    }

}
