/*
 * Produces the editing handles for a zone. Each call to create builds a new
 * ZonePolygonHandleCandidate from the given zone, the repository and the command executor. It then
 * returns that candidate's handle iterator.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.zone.handle.ZonePolygonHandleCandidate;

import java.util.Iterator;

public class ZoneHandleFactory implements HandleFactory<Zone>
{
    private final ZoneRepository zoneRepository;
    private final CommandExecutor commandExecutor;

    public ZoneHandleFactory(ZoneRepository zoneRepository, CommandExecutor commandExecutor)
    {
        this.zoneRepository = zoneRepository;
        this.commandExecutor = commandExecutor;
    }

    @Override
    public Iterator<Handle> create(Zone element)
    {
        // The repository and executor are passed through so the handles can act on the zone
        // through commands.
        ZonePolygonHandleCandidate handleCandidate = new ZonePolygonHandleCandidate(element, zoneRepository, commandExecutor);
        return handleCandidate.createHandles();
    }
}
