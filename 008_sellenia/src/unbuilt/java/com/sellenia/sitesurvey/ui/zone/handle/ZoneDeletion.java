/*
 * Visitor that gathers selected zone point handles and then turns them into delete commands. Every
 * `visit` call must come before `appendCommands`, because the latter reads only what was gathered.
 * For each distinct zone, if the zone is still in the repository and would be imperfect without
 * the gathered points, one command removes the whole zone. Otherwise each gathered handle
 * belonging to that zone adds its own point-delete command.
 */
package com.sellenia.sitesurvey.ui.zone.handle;

import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.model.zone.ZonePoint;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZoneDeletion implements CommandPreparingHandleVisitor {

    private final ZoneRepository zoneRepository;

    /**
     * A set, so a zone reached through several handles is decided once.
     */
    private Set<Zone> zones;

    private List<ZonePointHandle> zonePointHandles;

    public ZoneDeletion(ZoneRepository zoneRepository) {
        this.zoneRepository = zoneRepository;
        this.zones = new HashSet<>();
        this.zonePointHandles = new ArrayList<>();
    }

    @Override
    public void appendCommands(List<Command> commands) {
        for (final Zone each : zones) {
            // The imperfection test is given the points of every gathered handle, across all
            // zones.
            if (zoneRepository.contains(each) &&
                    each.isImperfectAfter(zonePointsToDelete(zonePointHandles))) {
                commands.add(new Command() {

                    @Override
                    public void execute() throws CommandException {
                        zoneRepository.remove(each);
                    }

                    @Override
                    public void redo() {
                        // do nothing
                    }

                    @Override
                    public void undo() {
                        // do nothing
                    }
                });
            } else {
                // Zones no longer in the repository also land here, so their points are deleted
                // one by one.
                for (ZonePointHandle handle : zonePointHandles) {
                    if (handle.getZone().equals(each)) {
                        commands.add(handle.delete());
                    }
                }
            }
        }
    }

    /**
     * Maps handles to their zone points in list order, keeping duplicates. An empty list gives an
     * empty list.
     */
    static List<ZonePoint> zonePointsToDelete(List<ZonePointHandle> handles) {
        List<ZonePoint> points = new ArrayList<>(handles.size());
        for (ZonePointHandle each : handles) {
            points.add(each.getPoint());
        }
        return points;
    }

    @Override
    public void visit(Handle handle) {
        // Handles of any other type contribute nothing to the deletion.
        if (!(handle instanceof ZonePointHandle)) {
            return;
        }
        ZonePointHandle h = (ZonePointHandle) handle;
        zonePointHandles.add(h);
        zones.add(h.getZone());
    }
}
