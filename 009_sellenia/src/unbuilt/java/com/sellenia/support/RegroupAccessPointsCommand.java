/*
 * Undoable command that rebuilds the grouping of measurements into access points, either with all
 * vendor rules enabled or with none, and then places the newly created access points on the map.
 * Each run is wrapped in an atomic operation whose undoable is kept for undo and redo. Verbose
 * logging is switched on by a JVM system property.
 */
package com.sellenia.support;

import com.sellenia.core.grouping.vendorrules.AllEnabledVendorConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.grouping.CreatingMeasurementGrouper;
import com.sellenia.sitesurvey.model.accesspoint.grouping.MeasurementGroupResetOperation;
import com.sellenia.sitesurvey.model.accesspoint.grouping.NoEnabledVendorConfiguration;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegroupAccessPointsCommand extends AbstractCommand {

    private static final Logger LOG = LoggerFactory.getLogger("com.sellenia.grouping");

    // enabled with -Dekahau.grouping.verbose=true
    private static final boolean verbose = Boolean.getBoolean("sellenia.grouping.verbose");

    public static boolean isVerbose() {
        return verbose;
    }

    public static void logVerbose(String message) {
        if (verbose) {
            LOG.info(message);
        }
    }

    private final AccessPointPositionEstimator positionEstimator;
    private final MeasurementGroupResetOperation allVendorsReset;
    private final MeasurementGroupResetOperation noVendorReset;
    private Undoable undoable;

    private boolean regroup = true;

    public RegroupAccessPointsCommand(AccessPointRepository apRepo,
            AccessPointPositionEstimator positionEstimator) {
        this.positionEstimator = positionEstimator;
        // Both reset operations are built once and reused by every execution.
        this.allVendorsReset = new MeasurementGroupResetOperation(apRepo,
                new CreatingMeasurementGrouper(apRepo, new AllEnabledVendorConfiguration()));
        this.noVendorReset = new MeasurementGroupResetOperation(apRepo,
                new CreatingMeasurementGrouper(apRepo, new NoEnabledVendorConfiguration()));

        // Only the all-vendors reset gets the logging consumer.
        if (verbose) {
            allVendorsReset.addLoggingConsumer(RegroupAccessPointsCommand::logVerbose);
        }
    }

    public void setRegroup(boolean regroup) {
        this.regroup = regroup;
    }

    @Override
    public void execute() throws CommandException {
        logVerbose(String.format(" --- %s ---", regroup ? "REGROUPING" : "GROUPING RESET"));
        // The local copy fixes the mode for this run before the field is reset below.
        final boolean regroup = this.regroup;
        // Undo and redo delegate to the undoable of the latest execution.
        undoable =
                AtomicOperation.execute(() ->
                        runReset(regroup, true)
                ).asUndoable();

        // the next execution regroups again by default
        setRegroup(true);
    }

    public void runReset(boolean regroup, boolean placeNewAPs) {
        // True uses the grouper with all vendor rules enabled, false the one with none.
        MeasurementGroupResetOperation reset = regroup ? allVendorsReset : noVendorReset;
        reset.run();

        if (placeNewAPs) {
            List<AccessPoint> created = reset.getCreatedAccessPoints();
            // A null estimator is allowed and skips placing; nothing is logged when no access
            // points were created.
            if (positionEstimator != null && !created.isEmpty()) {
                logVerbose(String.format("Placing %d created APs with strong signals on the map",
                        created.size()));
                positionEstimator.placeAccessPoints(created);
            }
        }
    }


    @Override
    public void undo() {
        undoable.undo();
    }

    @Override
    public void redo() {
        undoable.redo();
    }
}
