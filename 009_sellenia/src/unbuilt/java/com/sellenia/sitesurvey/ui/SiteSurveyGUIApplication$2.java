/*
 * JMX command callback that refreshes the given heatmap system when executed. Its toString
 * supplies the command label "Refresh visualization", and the launcher argument is not kept.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.jmx.JmxUtil;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.support.ApplicationLauncher;

public class SiteSurveyGUIApplication$2
        extends JmxUtil.CommandCallback {

    final /* synthetic */ HeatmapSystem val$heatmapSystem;

    public SiteSurveyGUIApplication$2(ApplicationLauncher launcher, HeatmapSystem heatmapSystem) {
        this.val$heatmapSystem = heatmapSystem;
    }

    public void execute() {
        this.val$heatmapSystem.refresh();
    }

    @Override
    public String toString() {
        return "Refresh visualization";
    }
}
