/*
 * Handle for one zone point. Moving it rewrites the point and reports the owning zone as updated
 * to the repository. Deleting it yields a command that removes the point from the zone's area.
 * Validity comes from the whole zone polygon, equality from the zone point and the hash from the
 * position.
 */
package com.sellenia.sitesurvey.ui.zone.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.model.zone.ZonePoint;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

public class ZonePointHandle extends AbstractHandle {

    private final ZoneRepository repository;

    private final ZonePoint zonePoint;

    public ZonePointHandle(ZoneRepository repository, ZonePoint zonePoint) {
        super();
        if (repository == null) {
            throw new IllegalArgumentException("repository: null");
        }
        if (zonePoint == null) {
            throw new IllegalArgumentException("zonePoint: null");
        }
        this.repository = repository;
        this.zonePoint = zonePoint;
    }

    @Override
    public void moveTo(Point<Double> point) {
        // The repository is notified after the point changes, so listeners such as the zone handle
        // source see the new coordinates.
        zonePoint.setPoint(point);
        repository.entityUpdated(zonePoint.getZone());
    }

    @Override
    public boolean hasValidPosition() {
        // A single point is valid only while the zone's whole polygon is valid.
        return getZone().getArea().hasValidPolygon();
    }

    public Zone getZone() {
        return zonePoint.getZone();
    }

    @Override
    public Position getPosition() {
        return zonePoint.getPosition();
    }

    public ZonePoint getPoint() {
        return zonePoint;
    }

    @Override
    public Command delete() {
        // The zone is looked up when the command executes, not when it is created. The command
        // reports the zone as updated after the point is deleted.
        return new Command() {

            @Override
            public void execute() throws CommandException {
                Zone z = zonePoint.getZone();
                z.getArea().delete(zonePoint.getAreaPoint());
                repository.entityUpdated(z);
            }

            @Override
            public void redo() {
                // do nothing
            }

            @Override
            public void undo() {
                // do nothing
            }
        };
    }

    public ZoneRepository getRepository() {
        return repository;
    }

    @Override
    public int hashCode() {
        // The hash follows the position while equality follows the zone point. A move changes the
        // hash, so a handle kept in a hash-based collection should not be moved while it is stored
        // there.
        return getPosition().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so subclass instances never compare equal.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        ZonePointHandle that = (ZonePointHandle) obj;
        return that.zonePoint.equals(zonePoint);
    }

    @Override
    public String toString() {
        return "ZonePointHandle<" + getPosition() + ">";
    }
}
