/*
 * Connects wall types and wall segments to the generic attenuative-element settings view. It takes
 * its selection from the wall service and supplies a combo box model that copies, removes and
 * reassigns wall types for the selected segments. Each of these changes runs as a command with
 * undo and redo through the command executor. It also supplies the localized labels and tooltips
 * for the wall settings panel. Every type change made through the model ends by notifying
 * typesUpdatedListener so the view can refresh.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementSettingsLocaleProvider;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeComboBoxModel;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsModel;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.sitesurvey.ui.attenuationsettings.UndoableCommandWrapper;
import com.sellenia.sitesurvey.ui.attenuationsettings.WallTypeSettingsModel;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.WallService;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.command.CompositeCommand;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public class WallTypeSettingsView extends AttenuativeElementTypeSettingsView<WallType, WallSegment> {

    final WallService wallService;
    final LengthUnitSetting lengthUnitSelection;

    public WallTypeSettingsView(
            WallService wallService,
            LengthUnitSetting lengthUnitSelection,
            ReportingHooks reportingHooks, CommandHistory commandHistory) {
        // The base class receives the wall service's selection as its object selection, so
        // wallService must be non-null before anything else here runs.
        super(reportingHooks, commandHistory, wallService.getSelection());
        this.wallService = wallService;
        this.lengthUnitSelection = lengthUnitSelection;
    }

    @Override
    public AttenuativeElementTypeComboBoxModel<WallType, WallSegment> createTypeComboBoxModel(CommandHistory commandHistory, BaseObjectSelection<WallType> wallObjectSelection) {
        return new WallTypeComboBoxModel(commandHistory, wallObjectSelection);
    }

    @Override
    public void updateSelectionModel(List<WallSegment> wallSegments, UpdateListener updateListener) {
        // Passes the segment list and listener unchanged to the inherited combo box model.
        typeComboBoxModel.updateSelection(wallSegments, updateListener);
    }

    class WallTypeComboBoxModel extends AttenuativeElementTypeComboBoxModel<WallType, WallSegment> {

        public WallTypeComboBoxModel(CommandHistory commandHistory, BaseObjectSelection<WallType> wallObjectSelection) {
            // WallSegment::getWallType tells the base model how to read the current type of each
            // selected segment.
            super(commandHistory, WallSegment::getWallType, wallObjectSelection);
        }

        @Override
        public Consumer<AttenuativeElementTypeSettingsModel<WallType>> getAddTypeAction() {
            return model -> {
                // Selected segments are captured once, when the action runs, so later undo and
                // redo act on these same segments even if the selection changes in the meantime.
                List<WallSegment> selectedElements = getSelectedElements();
                WallType type = model.getType();
                // The copy's name is the source type's display name followed by the localized copy
                // suffix. For example, a type shown as Brick becomes Brick plus that suffix.
                String newWallTypeName = type.getName().getDisplayName() + Messages.getString("AttenuationAreaTypeSelectionToolbar.Copy");
                // The copy gets a fresh ID and takes the colour, propagation properties, width and
                // both edge heights from the source type.
                WallType addedType = new WallType(new ID(), newWallTypeName, type.getColor(), type.getCopyOfPropagationProperties(), type.getWidth(), type.getLowerEdgeHeightFromFloor(), type.getUpperEdgeHeightFromFloor());
                try {
                    commandExecutor.executeAndRecord(new Command() {
                        @Override
                        public void undo() {
                            // Undo first points the segments back at the source type and selects
                            // that type, and only then removes the copy, so no captured segment is
                            // left referring to a removed type.
                            selectedElements.forEach(wallSegment -> wallSegment.setWallType(type));
                            getObjectSelection().select(type);
                            removeWallType(addedType);
                        }

                        @Override
                        public void redo() {
                            // Redo re-adds the same addedType instance, so the copy keeps one
                            // identity and ID across any number of undo and redo cycles.
                            addWallType(addedType, selectedElements);
                        }

                        @Override
                        public boolean isRedoable() {
                            return true;
                        }

                        @Override
                        public void execute() {
                            addWallType(addedType, selectedElements);
                        }
                    });
                } catch (CommandException e) {
                    // Roll back the segments and drop the copied type if the command failed
                    selectedElements.forEach(wallSegment -> wallSegment.setWallType(type));
                    removeWallType(addedType);
                }
            };
        }

        @Override
        public Consumer<AttenuativeElementTypeSettingsModel<WallType>> getRemoveTypeAction() {
            return typeSettingsModel -> {
                WallType type = typeSettingsModel.getType();
                var wallSegmentsOfType = new ArrayList<WallSegment>();
                // Segments using the type are copied into a list before removal, because undo
                // needs them after removeWallType has run.
                wallService.getWallSegments().findWallSegmentsByType(type).forEachRemaining(wallSegmentsOfType::add);
                commandExecutor.executeQuietly(new Command() {
                    @Override
                    public void undo() {
                        // Undo re-adds the type with an empty segment list, so no segment types
                        // are set here. The saved segments are then added back to the service as
                        // they are.
                        addWallType(type, new ArrayList<>());
                        wallService.getWallSegments().addAll(wallSegmentsOfType);
                    }

                    @Override
                    public void redo() {
                        removeWallType(type);
                    }

                    @Override
                    public boolean isRedoable() {
                        return true;
                    }

                    @Override
                    public void execute() {
                        removeWallType(type);
                    }
                });
            };
        }

        /**
         * Adds the type to the service, selects it, moves the given segments onto it, and then
         * fires the update. When the list is empty, the method only adds and selects the type.
         */
        void addWallType(WallType wallType, List<WallSegment> wallSegments) {
            wallService.getWallTypes().add(wallType);
            getObjectSelection().select(wallType);
            wallSegments.forEach(w -> w.setWallType(wallType));
            typesUpdatedListener.stateUpdated();
        }

        /**
         * Removal is delegated entirely to wallService. This method does not touch segments
         * itself; it only fires the update afterwards.
         */
        void removeWallType(WallType wallType) {
            wallService.removeWallType(wallType);
            typesUpdatedListener.stateUpdated();
        }

        @Override
        public Function<WallType, AttenuativeElementTypeSettingsModel<WallType>> getAdapterConstructor() {
            // Each call builds a new settings model using the length unit that is current at that
            // moment. A later unit change therefore affects only models built afterwards.
            return type -> new WallTypeSettingsModel(type, wallService, lengthUnitSelection.getLengthUnit(), new UndoableCommandWrapper(commandExecutor));
        }

        @Override
        public void updateTypesForSelectedElements(WallType type) {
            // One command is built for each selected segment whose type differs from the target.
            // For example, if three segments are selected and one already has the type, the
            // composite holds two commands.
            List<Command> commands = new ArrayList<>();
            for (WallSegment selectedElement : getSelectedElements()) {
                if (!selectedElement.getWallType().equals(type)) {
                    commands.add(new Command() {

                        // The previous type is captured when the command is created, before
                        // execute runs. Undo can therefore restore each segment's own original
                        // type, even when the selected segments had different types.
                        final WallType previousWallType = selectedElement.getWallType();

                        @Override
                        public void undo() {
                            selectedElement.setWallType(previousWallType);
                            typesUpdatedListener.stateUpdated();
                        }

                        @Override
                        public void redo() {
                            selectedElement.setWallType(type);
                            typesUpdatedListener.stateUpdated();
                        }

                        @Override
                        public boolean isRedoable() {
                            return true;
                        }

                        @Override
                        public void execute() {
                            selectedElement.setWallType(type);
                            typesUpdatedListener.stateUpdated();
                        }
                    });
                }
            }
            // When nothing is selected, or every selected segment already has the type, nothing is
            // executed, so no empty composite command reaches the history.
            if (!commands.isEmpty()) {
                commandExecutor.executeQuietly(new CompositeCommand(commands));
            }
        }

        @Override
        public String getMultipleSelectedTypesMessage() {
            return Messages.getString("EditToolOptions.multipleWallTypesSelected");
        }

        @Override
        public String getDuplicateNameErrorTitle() {
            return Messages.getString("WallTypeParametersToolbar.DuplicatedTypeNameErrorTitle");
        }

        @Override
        public String getDuplicateNameErrorText() {
            return Messages.getString("WallTypeParametersToolbar.DuplicatedTypeNameErrorText");
        }

        @Override
        public int getTypeSubOptionNumber(WallType type) {
            // The keybind number is read straight from the type, while setTypeSubOptionNumber
            // writes it through wallService.
            return type.getKeybindNumber();
        }

        @Override
        public void setTypeSubOptionNumber(WallType wallType, int subOption) {
            wallService.setKeybindNumber(wallType, subOption);
        }

        @Override
        public boolean supportsPredefinedLengths() {
            // Returning true turns on the predefined-length setting for walls.
            return true;
        }

        @Override
        public double getTypePredefinedLength(WallType selectedType) {
            // The length is stored and returned in meters, whatever unit the view displays.
            return selectedType.getPredefinedSegmentLengthInMeters();
        }

        @Override
        public void setTypePredefinedLength(WallType wallType, double selectedTypeLengthInMetersChange) {
            // The length is written directly on the type, with no command, so this change is not
            // added to the undo history.
            wallType.setPredefinedSegmentLengthInMeters(selectedTypeLengthInMetersChange);
        }
    }

    @Override
    public AttenuativeElementSettingsLocaleProvider createLocaleProvider() {
        return new AttenuativeElementSettingsLocaleProvider() {
            @Override
            public String getTooltipForUpperEdge() {
                return Messages.getString("WallTypeParametersToolbar.UpperEdgeTooltip");
            }

            @Override
            public String getTooltipForThickness() {
                return Messages.getString("WallTypeParametersToolbar.WidthToolTip");
            }

            @Override
            public String getTooltipForName() {
                return Messages.getString("WallTypeParametersToolbar.TypeNameTooltip");
            }

            @Override
            public String getTooltipForLowerEdge() {
                return Messages.getString("WallTypeParametersToolbar.LowerEdgeTooltip");
            }

            @Override
            public String getTooltipForColor() {
                return Messages.getString("WallTypeParametersToolbar.ColorChooserButtonTooltip");
            }

            @Override
            public String getTooltipForAttenuation(FrequencyBand band) {
                // The 2, 5 and 6 GHz bands each get their own tooltip, and any other band falls
                // back to the generic attenuation tooltip. All four message lookups run on every
                // call, because Map.of and the default argument are evaluated before getOrDefault
                // is called.
                return Map.of(
                        FrequencyBand.TWO, Messages.getString("WallTypeParametersToolbar.Attenuation2GHzToolTip"),
                        FrequencyBand.FIVE, Messages.getString("WallTypeParametersToolbar.Attenuation5GHzToolTip"),
                        FrequencyBand.SIX, Messages.getString("WallTypeParametersToolbar.Attenuation6GHzToolTip")
                ).getOrDefault(band, Messages.getString("WallTypeParametersToolbar.AttenuationToolTip"));
            }

            @Override
            public String getAutomaticHeightLabelText() {
                return Messages.getString("AttenuationParameter.AutomaticWallHeight");
            }

            @Override
            public String getSettingsTitle() {
                return Messages.getString("AttenuationParameter.WallSettingsTitle");
            }

            @Override
            public String getThicknessLabelText() {
                return Messages.getString("AttenuationParameter.Thickness");
            }

            @Override
            public String getTooltipForAutomaticHeight() {
                return Messages.getString("AttenuationParameter.AutomaticWallHeightTooltip");
            }

            @Override
            public String getHeightUnit() {
                // The abbreviation is read from the unit setting on each call, so it follows unit
                // changes without rebuilding the provider.
                return lengthUnitSelection.getLengthUnit().getAbbrev();
            }

            @Override
            public String getAttenuationUnit() {
                return Messages.getString("DefaultUnitFormat.DB");
            }
        };
    }

    @Override
    public boolean isAdvancedSettingsAllowed() {
        // Returning true allows the advanced settings for walls.
        return true;
    }

    @Override
    public boolean isThicknessEnabled() {
        // Returning true enables the thickness field, which the wall copy's width and the
        // thickness tooltip rely on.
        return true;
    }
}
