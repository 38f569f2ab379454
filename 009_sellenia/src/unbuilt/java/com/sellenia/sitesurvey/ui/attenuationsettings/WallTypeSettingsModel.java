/*
 * Edits a WallType through the attenuative-element settings model. Getters read the wall type's
 * heights, width, per-band attenuation, reflection and diffraction, and its name and colour;
 * setters record each change as an undoable command through the wrapper. Lengths are given in the
 * model's lengthUnit. Renaming works differently: it replaces the wall type through the
 * WallService under the new name, records the change directly in the command history, and is
 * skipped when the name is unchanged or already taken.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.support.WallService;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import javafx.scene.paint.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WallTypeSettingsModel extends AttenuativeElementTypeSettingsModel<WallType> {

    private final static Logger LOGGER = LoggerFactory.getLogger(WallTypeSettingsModel.class);

    private final WallService wallService;

    public WallTypeSettingsModel(WallType wallType,
                                    WallService wallService,
                                    LengthUnit lengthUnit,
                                    IUndoableCommandWrapper undoableCommandWrappers) {
        super(lengthUnit, undoableCommandWrappers, wallType);
        this.wallService = wallService;
    }

    @Override
    public double getLowerEdgeHeight() {
        // Reads the stored Length from the type and expresses it in the model's lengthUnit through
        // getLengthUnitValue. The other height getter and getWidth work the same way.
        return lengthUnit.getLengthUnitValue(lengthUnit, type.getLowerEdgeHeightFromFloor());
    }

    @Override
    public double getUpperEdgeHeight() {
        return lengthUnit.getLengthUnitValue(lengthUnit, type.getUpperEdgeHeightFromFloor());
    }

    @Override
    protected double getWidth() {
        return lengthUnit.getLengthUnitValue(lengthUnit, type.getWidth());
    }

    @Override
    protected double getAttenuation(FrequencyBand band) {
        return type.getAttenuation(band);
    }

    @Override
    public String getAttenuationUnit() {
        return Messages.getString("DefaultUnitFormat.DB");
    }

    @Override
    public String getDescription() {
        return type.getDescriptionString(lengthUnit);
    }

    @Override
    public String getName() {
        return type.getName().getDisplayName();
    }

    @Override
    public Color getTypeColor() {
        return ColorUtils.convertAwtColorToJavaFXColor(type.getColor());
    }

    @Override
    protected double getReflection(FrequencyBand band) {
        return type.getReflectionCoefficient(band);
    }

    @Override
    protected double getDiffraction(FrequencyBand band) {
        return type.getDiffractionCoefficient(band);
    }

    @Override
    public void doSetLowerEdgeHeight(Length newValue) {
        Length oldValue = type.getLowerEdgeHeightFromFloor();
        // The old value is read before the change so the recorded command's undo can restore it. A
        // Length equal to the current one records nothing.
        commandExecutor.executeAsUndoableCommand(newValue, oldValue, type::setLowerEdgeHeightFromFloor);
    }

    @Override
    public void doSetUpperEdgeHeight(Length newValue) {
        Length oldValue = type.getUpperEdgeHeightFromFloor();
        commandExecutor.executeAsUndoableCommand(newValue, oldValue, type::setUpperEdgeHeightFromFloor);
    }


    @Override
    public void doSetWidth(double newValue) {
        // The plain number is taken in the model's unit: FEET builds a feet Length, and any other
        // unit builds metres. For example, 0.5 with FEET becomes Length.feets(0.5).
        final Length newLengthValue = lengthUnit.equals(LengthUnit.FEET) ? Length.feets(newValue) : Length.metres(newValue);
        Length oldValue = type.getWidth();
        commandExecutor.executeAsUndoableCommand(newLengthValue, oldValue, type::setWidth);
    }

    @Override
    public void doSetAttenuation(FrequencyBand band, double newValue) {
        double oldValue = type.getAttenuation(band);
        // The doubles are boxed for the wrapper, so an unchanged attenuation records no command.
        // The band is captured in the lambda, so undo and redo touch only that band.
        commandExecutor.executeAsUndoableCommand(newValue, oldValue, value -> type.setAttenuation(value, band));
    }

    @Override
    public void setName(String newTypeName) {
        final String oldTypeName = getName();
        // Skips the rename when the name is unchanged or any wall type already has the new name;
        // the comparison is exact.
        if (!oldTypeName.equals(newTypeName) && wallService.findWallTypeByName(newTypeName) == null) {
            try {
                // Unlike the other setters, this records through the CommandHistory itself rather
                // than the wrapper, so there is no equality check or runInAwtThread step. Undo
                // looks the type up by the new name and renames it back.
                commandExecutor.getCommandExecutor().executeAndRecord(new Command() {

                    @Override
                    public void execute() {
                        copyAndReplaceWallTypeWithNewName(oldTypeName, newTypeName);
                    }

                    @Override
                    public void undo() {
                        copyAndReplaceWallTypeWithNewName(newTypeName, oldTypeName);
                    }

                    @Override
                    public void redo() {
                        copyAndReplaceWallTypeWithNewName(oldTypeName, newTypeName);
                    }

                    @Override
                    public boolean isRedoable() {
                        return true;
                    }
                });
            } catch (CommandException exc) {
                // A failed rename is only logged, not rethrown.
                LOGGER.info("SetName command failed", exc);
            }
        }
    }

    /**
     * Looks the type up by name at the time of each execute, undo or redo; if no type has that
     * name, nothing happens.
     */
    void copyAndReplaceWallTypeWithNewName(final String oldTypeName, final String newTypeName) {
        WallType originalType = wallService.findWallTypeByName(oldTypeName);
        if (originalType != null) {
            wallService.replaceWallType(originalType, newTypeName);
        }
    }

    @Override
    public void setTypeColor(Color color) {
        // The colour is converted to AWT before the comparison, so equality is checked between AWT
        // colours, the form stored on the type.
        java.awt.Color awtColor = ColorUtils.convertJavaFXColorToAwtColor(color);
        java.awt.Color oldColor = type.getColor();
        commandExecutor.executeAsUndoableCommand(awtColor, oldColor, type::setColor);
    }

    @Override
    public void doSetReflection(double reflection, FrequencyBand band) {
        double oldValue = type.getReflectionCoefficient(band);
        commandExecutor.executeAsUndoableCommand(reflection, oldValue,
                newValue -> type.setReflectionCoefficient(newValue, band));
    }

    @Override
    public void doSetDiffraction(double diffraction, FrequencyBand band) {
        double oldValue = type.getDiffractionCoefficient(band);
        commandExecutor.executeAsUndoableCommand(diffraction, oldValue,
                newValue -> type.setDiffractionCoefficient(newValue, band));
    }

    @Override
    public boolean isNameAlreadyUsed(String name) {
        // True for any existing wall type, including this model's own type under its current name.
        return wallService.findWallTypeByName(name) != null;
    }
}
