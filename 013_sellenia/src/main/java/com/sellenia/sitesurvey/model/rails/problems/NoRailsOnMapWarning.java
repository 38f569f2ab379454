/*
 * Warning raised for a map on which the rail model reports no rails; its text is a localized
 * pattern filled with the map name.
 */
package com.sellenia.sitesurvey.model.rails.problems;

import com.sellenia.accesspoint.Problem;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.map.problems.MapRelatedWarning;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

public class NoRailsOnMapWarning extends MapRelatedWarning {

    public NoRailsOnMapWarning(Map map) {
        super(MessageFormat.format(Messages.getString("NoRailsOnMapWarning.text"), map.getName()), map);
    }

    @Override
    public String toString() {
        return "Warning! No rails on map: " + getMap().getName();
    }

    /**
     * Returns a list holding one NoRailsOnMapWarning when the map has no rails and an empty list
     * otherwise, so callers can addAll the result unconditionally.
     */
    public static List<Problem> getNoTopologyProblemsOnMap(Map map,
           RailModel railModel) {
        List<Problem> problems = new LinkedList<>();
        if (!railModel.hasRailsOnMap(map)) {
            problems.add(new NoRailsOnMapWarning(map));
        }
        return problems;
    }

}
