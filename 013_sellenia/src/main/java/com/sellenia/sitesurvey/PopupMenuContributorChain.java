/*
 * Combines the point-based popup menu contributors that the plugin manager holds for the
 * survey-route and access-point plugins into one contributor. Each call to contribute hands the
 * same builder and point to every collected contributor in turn.
 */
package com.sellenia.sitesurvey;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.ArrayList;
import java.util.List;

class PopupMenuContributorChain implements PointBasedPopupMenuContributor {
    List<PointBasedPopupMenuContributor> contributors;
    final PluginManager pluginManager;
    final SiteSurveyApplication application;

    PopupMenuContributorChain(final SiteSurveyApplication siteSurveyApplication, final PluginManager pluginManager) {
        this.application = siteSurveyApplication;
        this.pluginManager = pluginManager;
        // The list is filled once here with survey-route contributors first, so entries are added
        // in that order and contributors registered later are not picked up.
        contributors = new ArrayList<PointBasedPopupMenuContributor>();
        contributors.addAll(pluginManager.getPointBasedPopupMenuContributors(SurveyRoutePlugin.ID));
        contributors.addAll(pluginManager.getPointBasedPopupMenuContributors(AccessPointPlugin.ID));
    }

    @Override
    public void contribute(JfxPopupMenuBuilder builder, Point<Double> p) {
        for (PointBasedPopupMenuContributor contributor : this.contributors) {
            contributor.contribute(builder, p);
        }

    }
}
