/*
 * Declares the operations a JMX client calls to open or create a project, configure and run
 * automatic AP planning, set radios and channels, and export results. It also declares queries for
 * maps, areas and radio counts that a test can check.
 */
package com.sellenia.sitesurvey.ui.planning.jmx;

import com.sellenia.wifi.FrequencyBand;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * JMX operations with which automated system tests drive AP planning; each reports whether it
 * succeeded.
 */
public interface AutomaticPlanningTestingMBean {

    boolean openProject(String fileName);

    boolean newProject();

    boolean configure(Properties configParams);

    boolean setCapacityRequirements(Map<String, Integer> deviceCountMap);

    boolean setIncludeCapacityRequirements(boolean state);

    boolean createPlan();

    boolean saveProject(String fileName);

    boolean resetRadios(double transmitPower2ghz, double transmitPower5ghz);

    boolean disableRadios();

    boolean createChannelPlan20Hz(String channelInfo24Ghz, String channelInfo5Ghz);

    boolean exportImage(String fileName, String path);

    boolean setActiveMap(String mapName);

    Set<String> getMaps();

    Set<UUID> getAreaIdsForMap(String mapName);

    /**
     * Takes an area id of the kind that getAreaIdsForMap returns.
     */
    double getRssiRequirementForArea(UUID uuid);

    boolean exportVisualizationAndStatistics(String analysisMode, String name, Map<String, String> params,
            String targetFolder, String visualizationFileName, String statisticsFileName);

    int countRadios(FrequencyBand band, String mapName, boolean visible);
}
