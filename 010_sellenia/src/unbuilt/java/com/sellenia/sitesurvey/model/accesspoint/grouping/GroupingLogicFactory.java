/*
 * Keeps the set of grouping logics switched on and caches one GroupingLogic built from it. Each
 * change through setLogicInUse or reset goes through cacheCombinedLogic, which yields the generic
 * MAC-equality logic alone, the single active logic, or a CombinedGroupingLogic of all active
 * logics plus the generic one. After construction, reset has enabled every listed vendor logic
 * except the symbol one.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupingLogicFactory implements IGroupingLogicFactory {

    /**
     * Fallback logic, kept out of availableLogics so it cannot be switched off; getGroupingLogic
     * returns it when nothing is in use.
     */
    private final GroupingLogic alwaysOnGroupingLogic;
    
    private final List<GroupingLogic> availableLogics = new ArrayList<GroupingLogic>();
    
    private final Set<GroupingLogic> logicsInUse = new HashSet<GroupingLogic>();
    
    private GroupingLogic currentGroupingLogicCached;
    
    private SymbolBssidBasedGroupingLogic symbolGroupingLogic;

    
    
    public GroupingLogicFactory() {
        this.alwaysOnGroupingLogic = new GenericChannelIgnoringGroupingLogic();
        availableLogics.add(new CiscoBssidBasedGroupingLogic());
        availableLogics.add(new TrapezeBssidBasedGroupingLogic());
        availableLogics.add(new SiemensBssidBasedGroupingLogic());
        availableLogics.add(new ArubaBssidBasedGroupingLogic());
        this.symbolGroupingLogic = new SymbolBssidBasedGroupingLogic();
        availableLogics.add(symbolGroupingLogic);
        
        availableLogics.add(new ColubrisBssidBasedGroupingLogic());
        availableLogics.add(new MeruBssidBasedGroupingLogic());
        availableLogics.add(new AerohiveBssidBasedGroupingLogic());
        availableLogics.add(new HpBssidBasedGroupingLogic());
        
        this.currentGroupingLogicCached = alwaysOnGroupingLogic; 

        reset();
    }
    
    
    
    public GroupingLogic getGroupingLogic() {
        return this.currentGroupingLogicCached;
    }



    public boolean isLogicInUse(GroupingLogic logic) {
        return logicsInUse.contains(logic);
    }
    
    
    
    public void setLogicInUse(GroupingLogic logic, boolean inUse) {
        if (inUse) {
            logicsInUse.add(logic);
        } else {
            logicsInUse.remove(logic);
        }
        
        cacheCombinedLogic();
    }
    
    
    
    private void cacheCombinedLogic() {
        if (logicsInUse.size() == 0) {
            currentGroupingLogicCached = alwaysOnGroupingLogic;
        } else if (logicsInUse.size() == 1) {
            // With exactly one active logic it is used on its own, without the generic logic
            // appended.
            currentGroupingLogicCached = logicsInUse.iterator().next();  
        } else {
            // Order follows HashSet iteration, so the OR order is not the order of selection; the
            // generic logic is always last.
            ArrayList<GroupingLogic> allActiveGroupingLogics = new ArrayList<GroupingLogic>(logicsInUse);
            allActiveGroupingLogics.add(alwaysOnGroupingLogic);
            
            currentGroupingLogicCached = new CombinedGroupingLogic(allActiveGroupingLogics);  
        }
    }


    
    public List<GroupingLogic> getAvailableLogics() {
        return Collections.unmodifiableList(availableLogics);
    }



    /**
     * Sets the cache directly; this equals what cacheCombinedLogic gives for an empty set.
     */
    public void useNoLogic() {
        logicsInUse.clear();
        this.currentGroupingLogicCached = alwaysOnGroupingLogic;
    }



    public void reset() {
        logicsInUse.clear();
        // Example: nine listed logics minus the symbol one leaves eight, so the cached logic
        // combines those eight plus the generic one.
        logicsInUse.addAll(availableLogics);
        
        /* by default don't use symbol logic */
        logicsInUse.remove(symbolGroupingLogic);  
        cacheCombinedLogic();
    }



    public boolean isAutoGrouping() {
        // Identity check: false when the fallback logic alone is cached.
        return (this.currentGroupingLogicCached != this.alwaysOnGroupingLogic);
    }



    public Set<GroupingLogic> getAllUsedLogics() {
        return Collections.unmodifiableSet(this.logicsInUse);
    }


    
    public void addGroupingLogic(GroupingLogic logic) {
        availableLogics.add(logic);
        setLogicInUse(logic, true);
    }
}
