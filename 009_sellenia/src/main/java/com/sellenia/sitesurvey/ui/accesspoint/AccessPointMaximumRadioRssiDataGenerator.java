/*
 * Builds, for each access point, the strongest-signal measurement data of one of its radios, in a
 * form ready to use as coordinate and RSSI arrays. The constructor passes the signal limit and the
 * survey repository to PositionOfStrongestSignalStrengthMeasurement and gets back data keyed by
 * radio. It then re-keys that data by access point, and getAccessPointData exposes the result.
 * AccessPointRssiData holds parallel lists of positions and RSSI values that belong to one map.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessPointMaximumRadioRssiDataGenerator {

    /**
     * Filled once in the constructor. An access point with no data for any of its radios has no
     * entry, so lookups for it return null.
     */
    private Map<AccessPoint,AccessPointRssiData> accessPointRssiData;

    private AccessPointRepository apRepository;

    public AccessPointMaximumRadioRssiDataGenerator(Power selectedSignalLimit,
                                                    SurveyRepository surveyRepository,
                                                    List<AccessPoint> accessPoints,
                                                    AccessPointRepository apRepository) {
        accessPointRssiData = new HashMap<>();
        this.apRepository = apRepository;
        PositionOfStrongestSignalStrengthMeasurement measurementsRssiData =
                new PositionOfStrongestSignalStrengthMeasurement(selectedSignalLimit, surveyRepository);
        Map<Radio, AccessPointRssiData> allApSurveyData = measurementsRssiData.getMaximumRadioDataForAp(
                surveyRepository,
                accessPoints,
                apRepository);
        convertToAccessPointRssisData(allApSurveyData, accessPoints);
    }

    public Map<AccessPoint, AccessPointRssiData> getAccessPointData() {
        return accessPointRssiData;
    }

    private void convertToAccessPointRssisData( Map<Radio, AccessPointRssiData> allApSurveyData,
                                                    List<AccessPoint> accessPoints) {
        // Radios are visited in getRadios order, and the first one that has data wins. An AP whose
        // radios A and B both have data gets A's data. If an AP appears twice in the list, its
        // entry is overwritten with the same value.
        for(AccessPoint ap : accessPoints){
            for(Radio radio : ap.getRadios()) {
                AccessPointRssiData rssiData = allApSurveyData.get(radio);
                if(rssiData != null) {
                    accessPointRssiData.put(ap, rssiData);
                    // only handles one radio as of now
                    break;
                }

            }

        }
    }

    static class AccessPointRssiData {

        private com.sellenia.survey.model.map.Map map;
        /**
         * Kept index-aligned with rssis, because addNewDataPoint appends to both lists. Row i of
         * getX therefore pairs with entry i of getY.
         */
        private List<Point<Double>> points;
        private List<Double> rssis;

        public AccessPointRssiData(com.sellenia.survey.model.map.Map map) {
            this.points = new ArrayList<>();
            this.rssis = new ArrayList<>();
            this.map = map;
        }

        public com.sellenia.survey.model.map.Map getMap() {
            return map;
        }

        public void addNewDataPoint(Point<Double> point, double rssi) {
            points.add(point);
            rssis.add(rssi);
        }

        public double[] getY() {
            double[] data = new double[rssis.size()];
            for(int i = 0; i < rssis.size(); i++) {
                data[i] = rssis.get(i);
            }
            return data;
        }

        /**
         * Converts each stored point from map pixels to metres by dividing by the map's
         * pixels-per-metre scale. For example, a point at (200, 100) on a map with 50 px/m gives
         * the row {4.0, 2.0}. The row count follows rssis.size(), which equals points.size().
         */
        public double[][] getX() {
            double [][] data = new double[rssis.size()][2];
            for(int i = 0; i < rssis.size(); i++) {
                double scale = map.getScale().toPixelsPerMeter();
                data[i][0] = points.get(i).getX()/scale;
                data[i][1] = points.get(i).getY()/scale;

            }
            return data;
        }

    }
}
