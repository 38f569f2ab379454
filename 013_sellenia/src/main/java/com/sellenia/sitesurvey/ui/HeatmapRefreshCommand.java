/*
 * Provides a command that asks the heatmap system to refresh. Its toString value serves as the
 * command's readable label.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.jmx.JmxUtil.CommandCallback;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.accesspoint.ApplicationStarter;

public class HeatmapRefreshCommand extends CommandCallback {

    final HeatmapSystem heatmapSystem;
    final ApplicationStarter applicationStarter;

    public HeatmapRefreshCommand(ApplicationStarter applicationStarter,
                                 HeatmapSystem heatmapSystem) {
        this.applicationStarter = applicationStarter;
        this.heatmapSystem = heatmapSystem;
    }

    public void execute() {
        // The refresh runs on the caller's thread, with false passed as refresh's only argument.
        heatmapSystem.refresh(false);
    }

    @Override
    public String toString() {
        // Returns the same label for every instance.
        return "Refresh visualization";
    }
}
