/*
 * A settings model that presents one attenuation area type to the settings UI, expressing its
 * heights and attenuation in the chosen length unit. Getters read the type directly. Setters hand
 * commandExecutor.executeAsUndoableCommand the new value, the current value and the matching
 * setter of the type. Width does not apply here: getWidth returns 0 and doSetWidth does nothing.
 * Renaming works differently: it goes through the AttenuationAreaTypeManager, which produces a
 * renamed type, and the recorded command puts the old type object back on undo.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import javafx.scene.paint.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttenuationAreaTypeSettingsModel extends AttenuativeElementTypeSettingsModel<AttenuationAreaType> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AttenuationAreaTypeSettingsModel.class);

    final AttenuationAreaTypeManager attenuationAreaService;

    public AttenuationAreaTypeSettingsModel(AttenuationAreaType type,
                                            AttenuationAreaTypeManager attenuationAreaService,
                                            LengthUnit unit,
                                            UndoableCommandWrapper commandExecutor)
    {
        super(unit, commandExecutor, type);
        this.attenuationAreaService = attenuationAreaService;
    }

    @Override
    public double getLowerEdgeHeight() {
        return lengthUnit.getLengthUnitValue(lengthUnit, type.getLowerEdgeHeightFromFloor());
    }

    @Override
    public double getUpperEdgeHeight() {
        return lengthUnit.getLengthUnitValue(lengthUnit, type.getUpperEdgeHeightFromFloor());
    }

    @Override
    protected double getWidth() {
        return 0;
    }

    @Override
    protected double getAttenuation(final FrequencyBand band) {
        // Attenuation is read as dB per lengthUnit, and doSetAttenuation writes it back in the
        // same unit, so a value round-trips in the displayed unit.
        return type.getAttenuationFactor(band).todBPerLengthUnit(lengthUnit);
    }

    @Override
    public String getAttenuationUnit() {
        return AttenuationFactor.makeSuffix(lengthUnit);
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
    public javafx.scene.paint.Color getTypeColor() {
        return ColorUtils.convertAwtColorToJavaFXColor(type.getColor());
    }

    @Override
    protected double getReflection(final FrequencyBand band) {
        return type.getReflectionCoefficient(band);
    }

    @Override
    protected double getDiffraction(final FrequencyBand band) {
        return type.getDiffractionCoefficient(band);
    }

    @Override
    public void doSetLowerEdgeHeight(Length lowerEdge) {
        // The current stored height is read at call time and passed along with the new length and
        // the setter.
        commandExecutor.executeAsUndoableCommand(lowerEdge, type.getLowerEdgeHeightFromFloor(), type::setLowerEdgeHeightFromFloor);
    }

    @Override
    public void doSetUpperEdgeHeight(Length upperEdge) {
        commandExecutor.executeAsUndoableCommand(upperEdge, type.getUpperEdgeHeightFromFloor(), type::setUpperEdgeHeightFromFloor);
    }

    @Override
    public void doSetWidth(double width) {
    }

    @Override
    public void doSetAttenuation(final FrequencyBand band, double value) {
        // The lambda turns the plain number back into an AttenuationFactor in lengthUnit before
        // setting it for this band.
        commandExecutor.executeAsUndoableCommand(value, type.getAttenuationFactor(band).todBPerLengthUnit(lengthUnit), newValue -> {
            type.setAttenuationFactor(AttenuationFactor.dBPerLengthUnit(newValue, lengthUnit), band);
        });
    }

    @Override
    public void setName(String newName) {
        // Any name already held by a type, including this type's current name, turns the call into
        // a silent no-op, and nothing is recorded.
        if(isNameAlreadyUsed(newName)) {
            return;
        }
        // The current display name is captured once. execute and redo both look the type up by
        // this name, so they find it only while it still carries that name.
        String name = this.getName();
        try {
            commandExecutor.getCommandExecutor().executeAndRecord(new Command() {
                // Captures the type this model wraps at the moment the command is created. Undo
                // puts that object back into the repository and selects it.
                private final AttenuationAreaType oldAttenuationAreaType = type;
                private AttenuationAreaType newAttenuationAreaType;

                @Override
                public void undo() {
                    // Removes whatever execute or redo last produced. That value is null when the
                    // name lookup found no type.
                    attenuationAreaService.removeType(newAttenuationAreaType);
                    attenuationAreaService.getAttenuationAreaTypeRepository().add(oldAttenuationAreaType);
                    attenuationAreaService.getSelectionModel().select(oldAttenuationAreaType);
                }

                @Override
                public void redo() {
                    newAttenuationAreaType = copyAndReplaceAttenuationAreaTypeWithNewName(name, newName);
                }

                @Override
                public boolean isRedoable() {
                    return true;
                }

                @Override
                public void execute() {
                    newAttenuationAreaType = copyAndReplaceAttenuationAreaTypeWithNewName(name, newName);
                }
            });
        } catch (CommandException e) {
            // A failed command is only logged at info level; the caller gets no indication that
            // the rename failed.
            LOGGER.info("SetName command failed", e);
        }
    }

    /**
     * Finds the type by display name and delegates to renameType, returning the type it yields.
     * Returns null when no type carries currentName.
     */
    AttenuationAreaType copyAndReplaceAttenuationAreaTypeWithNewName(String currentName, String newName) {
        AttenuationAreaType type = attenuationAreaService.findTypeByDisplayName(currentName);
        if(type != null) {
            return attenuationAreaService.renameType(type, newName);
        }
        return null;
    }

    @Override
    public void setTypeColor(javafx.scene.paint.Color typeColor) {
        // The type stores an AWT color, which getTypeColor converts in the other direction for
        // display.
        java.awt.Color color = ColorUtils.convertJavaFXColorToAwtColor(typeColor);
        commandExecutor.executeAsUndoableCommand(color, type.getColor(), type::setColor);
    }

    @Override
    public void doSetReflection(final double value, final FrequencyBand band) {
        // The band is captured in the lambda, so replaying the change targets the same band.
        commandExecutor.executeAsUndoableCommand(value, type.getReflectionCoefficient(band), newValue -> type.setReflectionCoefficient(newValue, band));
    }

    @Override
    public void doSetDiffraction(final double value, final FrequencyBand band) {
        commandExecutor.executeAsUndoableCommand(value, type.getDiffractionCoefficient(band), newValue -> type.setDiffractionCoefficient(newValue, band));
    }

    @Override
    public boolean isNameAlreadyUsed(String name) {
        // The lookup is by display name, so the check compares against the same values that
        // getName returns.
        return (attenuationAreaService.findTypeByDisplayName(name) != null);
    }
}
