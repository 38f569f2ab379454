/*
 * Records, for each area ID, a requirement share (stored through the inherited set method) and an
 * area map ID (kept in its own map). addArea writes both at once, copy rebuilds both in a fresh
 * instance, and configToXML writes the stored shares as XML.
 */
package com.sellenia.visualization.capacity.context;

import com.sellenia.visualization.capacity.imp.AbstractRequirementContextImp;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AreaRequirementContextImp
    extends AbstractRequirementContextImp
    implements AreaRequirementContext {

    private Map<UUID, UUID> areaID2MapIDMap = new HashMap<>();

    @Override
    public RequirementContext copy() {

        AreaRequirementContextImp copy = new AreaRequirementContextImp();

        // A separate HashMap, so a later addArea on the copy or on the source leaves the other's
        // map IDs unchanged.
        copy.areaID2MapIDMap = new HashMap<>(areaID2MapIDMap);

        this.requirementDivisionMap.forEach(
            (id, share) -> copy.set(id, share));

        return copy;
    }

    @Override
    public void addArea(UUID areaID, UUID areaMapId, double share) {

        super.set(areaID, share);

        areaID2MapIDMap.put(areaID, areaMapId);
    }

    @Override
    public double getRequirementShareForArea(UUID areaID) {

        return super.getRequirementShare(areaID);
    }

    @Override
    public final int getPriority() {
        return 2;
    }

    @Override
    public List<UUID> getAreaIds() {

        return super.getIds();
    }

    @Override
    public void configToXML(PrintStream out) {

        out.println("<AreaRequirementContextImp>");

        // Map IDs live outside the share map, so each Area element carries only the id and the
        // share.
        for (Map.Entry<UUID, Double> entry : requirementDivisionMap.entrySet()) {
            out.println("<Area id='" + entry.getKey() + "' share='" + entry.getValue() + "'/>");
        }

        out.println("</AreaRequirementContextImp>");
    }

    @Override
    public UUID getAreaMapId(UUID areaID) {
        // Null for an area never passed to addArea.
        return areaID2MapIDMap.get(areaID);
    }
}
