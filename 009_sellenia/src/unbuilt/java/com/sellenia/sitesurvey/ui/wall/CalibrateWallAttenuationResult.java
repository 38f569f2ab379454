/*
 * Holds one calibration outcome: the old and new wall type, whether the new type is to be added,
 * and quality and detail derived from the status. Wall segments are collected through
 * addWallSegment. createApplyCommand and createUndoCommand wrap the type and segment changes in
 * atomic commands. apply and undo execute those commands through the command history on the AWT
 * thread, log a CommandException, and run onFinished in every case.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.support.AttenuationCalibrationResult;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.WallService;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalibrateWallAttenuationResult {

    private static final Logger LOGGER = LoggerFactory.getLogger(CalibrateWallAttenuationResult.class);

    private final WallType oldWallType;

    private final WallType newWallType;

    private final boolean createNewWallType;

    private final CalibrateWallAttenuationQuality quality;

    private final CalibrateWallAttenuationDetail detail;

    private final List<WallSegment> wallSegments = new ArrayList<>();

    public CalibrateWallAttenuationResult(WallType oldWallType, WallType newWallType, boolean createNewWallType, AttenuationCalibrationResult result) {
        this.oldWallType = oldWallType;
        this.newWallType = newWallType;
        this.createNewWallType = createNewWallType;
        // Quality and detail both come from the same status; the calibration result object itself
        // is not kept.
        quality = CalibrateWallAttenuationQuality.fromAttenuationCalibrationStatus(result.getStatus());
        detail = CalibrateWallAttenuationDetail.fromAttenuationCalibrationStatus(result.getStatus());
    }

    public WallType getNewWallType() {
        return newWallType;
    }

    public CalibrateWallAttenuationQuality getQuality() {
        return quality;
    }

    public CalibrateWallAttenuationDetail getDetail() {
        return detail;
    }

    /**
     * The command lambdas read this list when they execute, so segments added before execution are
     * included.
     */
    public void addWallSegment(WallSegment wallSegment) {
        wallSegments.add(wallSegment);
    }

    public void apply(WallService wallService, CommandHistory commandHistory, Runnable onFinished) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            try {
                commandHistory.executeAndRecord(createApplyCommand(wallService));
            } catch (CommandException e) {
                LOGGER.error("Unexpected error when applying wall calibration changes", e);
            } finally {
                // Runs in finally so that callers waiting on completion are released even when the
                // command fails.
                onFinished.run();
            }
        });
    }

    public Command createApplyCommand(WallService wallService) {
        return new AtomicOperationCommand(() -> {
            // The new type is registered before segments are switched to it, so no segment refers
            // to an unregistered type.
            if (createNewWallType) {
                wallService.getWallTypes().add(newWallType);
            }
            wallSegments.forEach(wall -> {
                // Segments whose type is already similar to the new type are left untouched.
                if (!wall.getWallType().isSimilar(newWallType)) {
                    wall.setWallType(newWallType);
                }
            });
            // The old type is removed only when a new type replaced it and the old one counts as
            // calibrated; an uncalibrated old type stays in the list.
            if (createNewWallType && CalibrateWallAttenuationUtils.isCalibrated(oldWallType)) {
                wallService.removeWallTypes(Collections.singleton(oldWallType));
            }
        });
    }

    public void undo(WallService wallService, CommandHistory commandHistory, Runnable onFinished) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            try {
                commandHistory.executeAndRecord(createUndoCommand(wallService));
            } catch (CommandException e) {
                LOGGER.error("Unexpected error when undoing wall calibration changes", e);
            } finally {
                onFinished.run();
            }
        });
    }

    public Command createUndoCommand(WallService wallService) {
        return new AtomicOperationCommand(() -> {
            // Restores the old type under the same conditions that removed it in the apply
            // command, and only if it is absent, so the list gains no duplicate.
            if (createNewWallType && CalibrateWallAttenuationUtils.isCalibrated(oldWallType) && !wallService.getWallTypes().contains(oldWallType)) {
                wallService.getWallTypes().add(oldWallType);
            }
            wallSegments.forEach(wall -> {
                // Uses equals rather than isSimilar, so every segment not holding exactly the old
                // type is reset to it.
                if (!wall.getWallType().equals(oldWallType)) {
                    wall.setWallType(oldWallType);
                }
            });
            // The new type is removed last, after no collected segment refers to it any more.
            if (createNewWallType) {
                wallService.getWallTypes().remove(newWallType);
            }
        });
    }

}
