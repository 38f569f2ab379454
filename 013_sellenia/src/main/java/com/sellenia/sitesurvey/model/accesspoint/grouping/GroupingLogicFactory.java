/*
 * Holds the registry of vendor logics, a heuristic logic and an always-on generic logic, and
 * tracks which of them are enabled. getGroupingLogic returns a cached logic: the generic one alone
 * when nothing is enabled, otherwise a CombinedGroupingLogic over the enabled logics with the
 * generic one appended last. setLogicInUse, reset and enableGroupingLogicsFrom rebuild the cache,
 * and useNoLogic sets it directly. The constructor registers 25 vendor logics and then calls
 * reset, which enables all of them plus the heuristic logic.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupingLogicFactory implements IGroupingLogicFactory {

    /**
     * Never stored in logicsInUse. It is appended to every combination and compared by identity in
     * isAutoGrouping.
     */
    private final GroupingLogic alwaysOnGroupingLogic;

    /**
     * Not in availableLogics, so reset and enableGroupingLogicsFrom handle it separately.
     */
    private final GroupingLogic heuristicsBasedGroupingLogic;

    private final List<GroupingLogic> availableLogics = new ArrayList<>();

    /**
     * A HashSet, so the order of logics inside the combination follows hash order, not
     * registration order.
     */
    private final Set<GroupingLogic> logicsInUse = new HashSet<>();

    private GroupingLogic currentGroupingLogicCached;

    public GroupingLogicFactory() {
        alwaysOnGroupingLogic = new GenericChannelIgnoringGroupingLogic();
        heuristicsBasedGroupingLogic = new HeuristicsBasedGroupingLogic();

        availableLogics.add(new CiscoBssidBasedGroupingLogic());
        availableLogics.add(new TrapezeBssidBasedGroupingLogic());
        availableLogics.add(new ExtremeNetworksBssidBasedGroupingLogic());
        availableLogics.add(new ArubaBssidBasedGroupingLogic());
        availableLogics.add(new MeruBssidBasedGroupingLogic());
        availableLogics.add(new CiscoMerakiBssidBasedGroupingLogic());
        availableLogics.add(new AerohiveBssidBasedGroupingLogic());
        availableLogics.add(new HpBssidBasedGroupingLogic());
        availableLogics.add(new RuckusBssidBasedGroupingLogic());
        availableLogics.add(new LancomBssidBasedGroupingLogic());
        availableLogics.add(new ZyxelBssidBasedGroupingLogic());
        availableLogics.add(new UbiquitiBssidBasedGroupingLogic());
        availableLogics.add(new FortinetBssidBasedGroupingLogic());
        availableLogics.add(new TplinkBssidBasedGroupingLogic());
        availableLogics.add(new SamsungBssidBasedGroupingLogic());
        availableLogics.add(new AvayaBssidBasedGroupingLogic());
        availableLogics.add(new HuaweiBssidBasedGroupingLogic());
        availableLogics.add(new AdtranBssidBasedGroupingLogic());
        availableLogics.add(new ArcadyanBssidBasedGroupingLogic());
        availableLogics.add(new XirrusBssidBasedGroupingLogic());
        availableLogics.add(new DLinkBssidBasedGroupingLogic());
        availableLogics.add(new MistBssidBasedGroupingLogic());
        availableLogics.add(new SophosBssidBasedGroupingLogic());
        availableLogics.add(new AristaBssidBasedGroupingLogic());
        availableLogics.add(new MikrotikBssidBasedGroupingLogic());

        currentGroupingLogicCached = alwaysOnGroupingLogic;
        reset();
    }

    @Override
    public GroupingLogic getGroupingLogic() {
        return currentGroupingLogicCached;
    }

    public boolean isLogicInUse(GroupingLogic logic) {
        return logicsInUse.contains(logic);
    }

    /**
     * Each single change rebuilds the combined logic immediately.
     */
    public void setLogicInUse(GroupingLogic logic, boolean inUse) {
        updateLogicUsage(logic, inUse);
        cacheCombinedLogic();
    }

    private void updateLogicUsage(GroupingLogic logic, boolean inUse) {
        if (inUse) {
            logicsInUse.add(logic);
        } else {
            logicsInUse.remove(logic);
        }
    }

    public void setLogicInUse(Map<GroupingLogic, Boolean> logicsInUse) {
        // The map parameter shadows the field. forEach walks the map while updateLogicUsage writes
        // to the field set, and the cache is rebuilt once after all entries are applied.
        logicsInUse.forEach((logic, inUse) -> updateLogicUsage(logic, inUse));
        cacheCombinedLogic();
    }

    /**
     * Example: with only the D-Link and heuristic logics enabled, the combination holds three
     * logics, the generic one last. Every call creates a new CombinedGroupingLogic object.
     */
    private void cacheCombinedLogic() {
        if (logicsInUse.size() == 0) {
            currentGroupingLogicCached = alwaysOnGroupingLogic;
        } else {
            List<GroupingLogic> allActiveGroupingLogics = new ArrayList<>(logicsInUse);
            allActiveGroupingLogics.add(alwaysOnGroupingLogic);
            currentGroupingLogicCached = new CombinedGroupingLogic(allActiveGroupingLogics);
        }
    }

    public List<GroupingLogic> getAvailableLogics() {
        return Collections.unmodifiableList(availableLogics);
    }

    /**
     * Gives the same result as clearing the set and rebuilding, without building a combination.
     */
    public void useNoLogic() {
        logicsInUse.clear();
        currentGroupingLogicCached = alwaysOnGroupingLogic;
    }

    public void reset() {
        logicsInUse.clear();
        logicsInUse.addAll(availableLogics);
        logicsInUse.add(heuristicsBasedGroupingLogic);
        cacheCombinedLogic();
    }

    public boolean isAutoGrouping() {
        // An identity check. It is true whenever any logic is enabled, because the cache then
        // holds a new combined object.
        return currentGroupingLogicCached != alwaysOnGroupingLogic;
    }

    public Set<GroupingLogic> getAllUsedLogics() {
        // A read-only view backed by the live set, so it reflects later changes.
        return Collections.unmodifiableSet(logicsInUse);
    }

    /**
     * Names are compared case-insensitively with getName; registered logics that are not named are
     * disabled. Example: {"D-LINK", "heuristics"} enables the D-Link and heuristic logics and
     * disables the other 24.
     */
    public void enableGroupingLogicsFrom(String[] autoGroupingLogics) {
        List<GroupingLogic> availableLogics = getAvailableLogics();
        boolean heuristicLogicShouldBeInUse = false;

        for (GroupingLogic logic : availableLogics) {
            boolean logicShouldBeInUse = false;
            for (String logicName : autoGroupingLogics) {
                if (logicName.equalsIgnoreCase(logic.getName())) {
                    logicShouldBeInUse = true;
                } else if (logicName.equalsIgnoreCase(getHeuristicGroupingLogic().getName())) {
                    heuristicLogicShouldBeInUse = true;
                }
            }
            // Each call rebuilds the cached combination, so this method rebuilds it once per
            // registered logic plus once more for the heuristic logic.
            setLogicInUse(logic, logicShouldBeInUse);
        }
        setLogicInUse(getHeuristicGroupingLogic(), heuristicLogicShouldBeInUse);
    }

    public GroupingLogic getHeuristicGroupingLogic() {
        return heuristicsBasedGroupingLogic;
    }
}
