/*
 * Connects a wall-type editing view to the wall parameters model and the wall service. Each view
 * listener reads the edited value on the thread that fires it, then moves to the Swing event
 * thread with SwingUtilities.invokeLater. There it compares the value with the selected model type
 * and, only when they differ, applies the change as an undoable command through the command
 * history. Model selection and option changes flow the other way: values are taken from copyWithId
 * on the notifying thread and pushed to the view through JavaFXUtil.runLaterInJfxThread. stop
 * detaches every listener that start attached, using the same instances held in fields.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.WallService;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.walls.WallParametersModel;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.Length;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.paint.Color;

import javax.swing.SwingUtilities;

public class WallTypeSelectionController {

    /**
     * Every edit goes through executeAndRecord, so undo and redo replay the anonymous Command
     * objects built below.
     */
    private final CommandHistory commandExecutor;
    private final WallTypesParametersView view;
    private final WallParametersModel model;
    final WallService wallService;
    /**
     * Each listener is built once and kept, so that the removal calls in stop and in the model
     * refresh get the very instance that was added.
     */
    private final UpdateListener viewWallTypeSelectionUpdateListener;
    private final UpdateListener viewUpperEdgeUpdateListener;
    private final UpdateListener viewLowerEdgeUpdateListener;
    private final UpdateListener viewWidthUpdateListener;
    private final UpdateListener viewAttenuationUpdateListener;
    private final UpdateListener viewTypeNameUpdateListener;
    private final UpdateListener viewRemoveButtonClickedListener;
    private final UpdateListener viewAddButtonClickedListener;
    private final UpdateListener viewColorUpdateListener;
    private final UpdateListener modelWallTypeSelectionUpdateListener;
    private final UpdateListener modelOptionsUpdateListener;

    public WallTypeSelectionController(CommandHistory commandExecutor,
                                       WallParametersModel model,
                                       WallTypesParametersView view,
                                       WallService wallService) {

        this.commandExecutor = commandExecutor;
        this.model = model;
        this.view = view;
        this.wallService = wallService;

        this.viewWallTypeSelectionUpdateListener = createViewWallTypeSelectionUpdateListener();
        this.viewUpperEdgeUpdateListener = createViewUpperEdgeUpdateListener();
        this.viewLowerEdgeUpdateListener = createViewLowerEdgeUpdateListener();
        this.viewWidthUpdateListener = createViewWidthUpdateListener();
        this.viewAttenuationUpdateListener = createViewAttenuationUpdateListener();
        this.viewTypeNameUpdateListener = createViewTypeNameUpdateListener();
        this.viewRemoveButtonClickedListener = createViewRemoveButtonClickedListener();
        this.viewAddButtonClickedListener = createViewAddButtonClickedListener();
        this.viewColorUpdateListener = createViewColorUpdateListener();
        // Selection changes and option changes both trigger the same full refresh. Two distinct
        // instances are made, and each is removed from the model list it was added to.
        this.modelWallTypeSelectionUpdateListener = createModelUpdateListener();
        this.modelOptionsUpdateListener = createModelUpdateListener();
    }

    public void start() {
        // The option list and the selected type are read here, before the JavaFX task runs. The
        // task then works only on values returned by copyWithId, never on the model's own objects.
        List<WallType> wallTypes = createWallTypeListCopy(model.getOptions());
        WallType selectedWallType = model.getSelectedObject();
        WallType selectedWallTypesCopy = selectedWallType == null ? null : selectedWallType.copyWithId(selectedWallType.getId());
        JavaFXUtil.runLaterInJfxThread(() -> {
            view.setWallTypes(wallTypes);
            if ( selectedWallTypesCopy != null ) {
                updateView(selectedWallTypesCopy);
            }
        });
        addViewListeners();
        model.addSelectionUpdateListener(modelWallTypeSelectionUpdateListener);
        model.addOptionsUpdateListener(modelOptionsUpdateListener);
    }

    public void stop() {
        removeViewListeners();
        model.removeSelectionUpdateListener(modelWallTypeSelectionUpdateListener);
        model.removeOptionsUpdateListener(modelOptionsUpdateListener);
    }

    private void addViewListeners() {
        view.addWallTypeSelectedListener(viewWallTypeSelectionUpdateListener);
        view.addLowerEdgeChangedListener(viewLowerEdgeUpdateListener);
        view.addUpperEdgeChangedListener(viewUpperEdgeUpdateListener);
        view.addWidthChangedListener(viewWidthUpdateListener);
        view.addAttenuationChangedListener(viewAttenuationUpdateListener);
        view.addTypeNameChangedListener(viewTypeNameUpdateListener);
        view.addRemoveButtonClickedListener(viewRemoveButtonClickedListener);
        view.addWallTypeColorChangedListener(viewColorUpdateListener);
        view.addAddButtonClickedListener(viewAddButtonClickedListener);
    }

    private void removeViewListeners() {
        view.removeWallTypeSelectedListener(viewWallTypeSelectionUpdateListener);
        view.removeLowerEdgeChangedListener(viewLowerEdgeUpdateListener);
        view.removeUpperEdgeChangedListener(viewUpperEdgeUpdateListener);
        view.removeWidthChangedListener(viewWidthUpdateListener);
        view.removeAttenuationChangedListener(viewAttenuationUpdateListener);
        view.removeTypeNameChangedListener(viewTypeNameUpdateListener);
        view.removeRemoveButtonClickedListener(viewRemoveButtonClickedListener);
        view.removeWallTypeColorChangedListener(viewColorUpdateListener);
        view.removeAddButtonClickedListener(viewAddButtonClickedListener);
    }

    /**
     * Pushes every field of one type into the view. The colour goes through an adapter so that it
     * matches what the colour listener compares against.
     */
    private void updateView(WallType selectedWallType) {
        view.setSelectedWallType(selectedWallType);
        view.setWallTypeColor(createWallTypeAdapter(selectedWallType).getWallTypeColor());
        view.setLowerEdgeHeight(selectedWallType.getLowerEdgeHeightFromFloor());
        view.setUpperEdgeHeight(selectedWallType.getUpperEdgeHeightFromFloor());
        view.setWidth(selectedWallType.getWidth());
        view.setAttenuation(selectedWallType.getAttenuation());
        view.setAttenuationFactor(selectedWallType.getAttenuationFactor().todBPerMeter());
        view.setTypeName(selectedWallType.getName().getDisplayName());
    }

    private UpdateListener createModelUpdateListener() {
        return () -> {
            List<WallType> wallTypes = createWallTypeListCopy(model.getOptions());
            WallType selectedWallType = model.getSelectedObject();
            WallType selectedWallTypesCopy = selectedWallType == null ? null : selectedWallType.copyWithId(selectedWallType.getId());
            JavaFXUtil.runLaterInJfxThread(() -> {
                view.setWallTypes(wallTypes);
                if ( selectedWallTypesCopy != null ) {
                    // View listeners are detached while the setters run, so any change
                    // notifications those calls cause are not turned into new commands. They are
                    // reattached afterwards.
                    removeViewListeners();
                    updateView(selectedWallTypesCopy);
                    addViewListeners();
                }
            });
        };
    }

    /**
     * Builds a new list holding copyWithId(getId()) for each option, in the same order. An empty
     * option list gives an empty list.
     */
    private static List<WallType> createWallTypeListCopy(List<WallType> wallTypes) {
        List<WallType> wallTypeList = new ArrayList<>();
        for (final WallType wallType : wallTypes) {
            wallTypeList.add(wallType.copyWithId(wallType.getId()));
        }
        return wallTypeList;
    }

    private UpdateListener createViewWallTypeSelectionUpdateListener() {
        return () -> {
            // The name is read on the firing thread. The wall type is then found by that name on
            // the Swing thread.
            String name = view.getSelectedWallType().getName().getDisplayName();
            SwingUtilities.invokeLater(() -> {
                WallType wallType = wallService.findWallTypeByName(name);
                // A null lookup is ignored. Selecting only when the type is not already selected
                // skips a redundant select when the view merely reports the current selection.
                if (wallType != null && !model.isSelected(wallType)) {
                    model.select(wallType);
                }
            });
        };
    }

    private UpdateListener createViewUpperEdgeUpdateListener() {
        return () -> {
            // The height is wrapped in a fresh Length so that equals compares values. For example,
            // a view value of 2.5 against a stored 2.5 records no command.
            final Length upperEdgeHeightFromFloor = new Length(view.getUpperEdgeHeight().getValue());
            SwingUtilities.invokeLater(() -> {
                final WallType selectedWallType = model.getSelectedObject();
                Length oldUpperEdgeLength = new Length(selectedWallType.getUpperEdgeHeightFromFloor().getValue());
                if ( !oldUpperEdgeLength.equals(upperEdgeHeightFromFloor) ) {
                    try {
                        commandExecutor.executeAndRecord(new Command() {
                            // This field is captured when the command is built, before execute
                            // runs, so undo restores the height the type had just before the edit.
                            final Length oldUpperEdgeLength = new Length(selectedWallType.getUpperEdgeHeightFromFloor().getValue());

                            @Override
                            public void undo() {
                                selectedWallType.setUpperEdgeHeightFromFloor(oldUpperEdgeLength);
                            }

                            @Override
                            public void redo() {
                                selectedWallType.setUpperEdgeHeightFromFloor(upperEdgeHeightFromFloor);
                            }

                            @Override
                            public boolean isRedoable() {
                                return true;
                            }

                            @Override
                            public void execute() throws CommandException {
                                selectedWallType.setUpperEdgeHeightFromFloor(upperEdgeHeightFromFloor);
                            }
                        });
                    } catch ( CommandException e ) {
                        // If executeAndRecord throws, the height captured before the command is
                        // written back.
                        selectedWallType.setUpperEdgeHeightFromFloor(oldUpperEdgeLength);
                    }
                }
            });
        };
    }

    private UpdateListener createViewLowerEdgeUpdateListener() {
        return () -> {
            // Works like the upper-edge listener, but for the lower edge height.
            final Length lowerEdgeHeightFromFloor = new Length(view.getLowerEdgeHeight().getValue());
            SwingUtilities.invokeLater(() -> {
                final WallType selectedWallType = model.getSelectedObject();
                Length oldLowerEdgeLength = new Length(selectedWallType.getLowerEdgeHeightFromFloor().getValue());
                if ( !oldLowerEdgeLength.equals(lowerEdgeHeightFromFloor) ) {
                    try {
                        commandExecutor.executeAndRecord(new Command() {
                            final Length oldLowerEdgeLength = new Length(selectedWallType.getLowerEdgeHeightFromFloor().getValue());

                            @Override
                            public void undo() {
                                selectedWallType.setLowerEdgeHeightFromFloor(oldLowerEdgeLength);
                            }

                            @Override
                            public void redo() {
                                selectedWallType.setLowerEdgeHeightFromFloor(lowerEdgeHeightFromFloor);
                            }

                            @Override
                            public boolean isRedoable() {
                                return true;
                            }

                            @Override
                            public void execute() throws CommandException {
                                selectedWallType.setLowerEdgeHeightFromFloor(lowerEdgeHeightFromFloor);
                            }
                        });
                    } catch ( CommandException e ) {
                        selectedWallType.setLowerEdgeHeightFromFloor(oldLowerEdgeLength);
                    }
                }
            });
        };
    }

    private UpdateListener createViewWidthUpdateListener() {
        return () -> {
            // Unlike the edge listeners, the view's Length is compared as returned, and only the
            // command wraps it in a new Length.
            final Length length = view.getWidth();
            SwingUtilities.invokeLater(() -> {
                final WallType selectedWallType = model.getSelectedObject();
                Length oldLength = selectedWallType.getWidth();
                if ( !oldLength.equals(length) ) {
                    try {
                        commandExecutor.executeAndRecord(new Command() {
                            final Length newWidthLength = new Length(length.getValue());
                            // This keeps the Length object the type held when the command was
                            // built. Undo puts that object back.
                            final Length oldWidthLength = selectedWallType.getWidth();

                            @Override
                            public void undo() {
                                selectedWallType.setWidth(oldWidthLength);
                            }

                            @Override
                            public void redo() {
                                selectedWallType.setWidth(newWidthLength);
                            }

                            @Override
                            public boolean isRedoable() {
                                return true;
                            }

                            @Override
                            public void execute() throws CommandException {
                                selectedWallType.setWidth(newWidthLength);
                            }
                        });
                    } catch ( CommandException e ) {
                        selectedWallType.setWidth(oldLength);
                    }
                }
            });
        };
    }
    private UpdateListener createViewAttenuationUpdateListener() {
        return () -> {
            // The attenuation is compared with Double.equals, so a value of 3.0 against a stored
            // 3.0 records no command.
            final Double attenuation = view.getAttenuation();
            SwingUtilities.invokeLater(() -> {
                final WallType selectedWallType = model.getSelectedObject();
                Double oldAttenuation = selectedWallType.getAttenuation();
                if ( !oldAttenuation.equals(attenuation) ) {
                    try {
                        commandExecutor.executeAndRecord(new Command() {
                            // This shadows the outer local of the same name. Both are read before
                            // execute, so undo and the catch block restore the same value.
                            final Double oldAttenuation = selectedWallType.getAttenuation();

                            @Override
                            public void undo() {
                                selectedWallType.setAttenuation(oldAttenuation);
                            }

                            @Override
                            public void redo() {
                                selectedWallType.setAttenuation(attenuation);
                            }

                            @Override
                            public boolean isRedoable() {
                                return true;
                            }

                            @Override
                            public void execute() throws CommandException {
                                selectedWallType.setAttenuation(attenuation);
                            }
                        });
                    } catch ( CommandException e ) {
                        selectedWallType.setAttenuation(oldAttenuation);
                    }
                }
            });
        };
    }

    private UpdateListener createViewTypeNameUpdateListener() {
        return () -> {
            final String typeName = view.getTypeName();
            SwingUtilities.invokeLater(() -> {
                final WallType selectedWallType = model.getSelectedObject();
                String oldTypeName = selectedWallType.getName().getDisplayName();
                // A rename is attempted only if the name really changed and no wall type already
                // uses the new name. A duplicate name instead reverts the field and shows an error
                // on the JavaFX thread.
                if (!selectedWallType.getName().getDisplayName().equals(typeName)) {
                    if (wallService.findWallTypeByName(typeName) == null) {
                        try {
                            commandExecutor.executeAndRecord(new Command() {
                                // Each step looks the type up by name rather than holding one
                                // fixed object, and keeps whatever
                                // copyAndReplaceWallTypeWithNewName returned last. For example,
                                // renaming Brick to Stone: execute finds Brick and stores the
                                // Stone result, undo finds Stone and stores the Brick result, and
                                // redo finds Brick again.
                                WallType newWallType;

                                @Override
                                public void undo() {
                                    newWallType = copyAndReplaceWallTypeWithNewName(newWallType.getName().getDisplayName(), oldTypeName);
                                }

                                @Override
                                public void redo() {
                                    newWallType = copyAndReplaceWallTypeWithNewName(newWallType.getName().getDisplayName(), typeName);
                                }

                                @Override
                                public boolean isRedoable() {
                                    return true;
                                }

                                @Override
                                public void execute() throws CommandException {
                                    newWallType = copyAndReplaceWallTypeWithNewName(oldTypeName, typeName);
                                }
                            });
                        } catch (CommandException e) {
                            // Do nothing
                        }
                    } else {
                        // Platform.runLater is used because the view is changed from the Swing
                        // thread here.
                        Platform.runLater(() -> {
                            view.setTypeName(oldTypeName);
                            view.showDuplicatedTypeNameError();
                        });
                    }
                }
            });
        };
    }

    private UpdateListener createViewRemoveButtonClickedListener() {
        return () -> SwingUtilities.invokeLater(() -> {
            final WallType selectedWallType = model.getSelectedObject();
            // The segments using the type are copied into a list before removal. Undo can then
            // re-add exactly those segments after restoring the type.
            final List wallSegmentsOfThisType = Lists.newArrayList(wallService.getWallSegmentRepository().findWallSegmentsByType(selectedWallType));
            try {
                commandExecutor.executeAndRecord(new Command() {
                    @Override
                    public void undo() {
                       // The type is restored before its segments, so the segments are re-added
                       // while their type is back in the repository.
                       addWallType(selectedWallType);
                       wallService.getWallSegmentRepository().addAll(wallSegmentsOfThisType);
                    }

                    @Override
                    public void redo() {
                        // Redo removes the type again and leaves the segment list kept from the
                        // first removal untouched.
                        removeWallType(selectedWallType);
                    }

                    @Override
                    public boolean isRedoable() {
                        return true;
                    }

                    @Override
                    public void execute() throws CommandException {
                        removeWallType(selectedWallType);
                    }
                });
            } catch (CommandException e) {
            }
        });
    }

    private UpdateListener createViewAddButtonClickedListener() {
        return () -> {
            // The combo box is closed on the firing thread before the work moves to the Swing
            // thread.
            view.closeComboBox();
            SwingUtilities.invokeLater(() -> {
                final WallType selectedWallType = model.getSelectedObject();
                // The copy's name is the selected type's display name with a localised suffix,
                // added again until no wall type uses the name.
                // Example: "Brick" becomes "Brick" followed by the suffix.
                String newName = selectedWallType.getName().getDisplayName() + Messages.getString("AttenuationAreaTypeSelectionToolbar.Copy");
                while (wallService.findWallTypeByName(newName) != null) {
                    newName = newName + Messages.getString("AttenuationAreaTypeSelectionToolbar.Copy");
                }
                // The new type gets a fresh ID and copies the selected type's colour, attenuation,
                // width and both edge heights. Only the name differs.
                final WallType newWallType = new WallType(new ID(), newName, selectedWallType.getColor(),
                        selectedWallType.getAttenuation(), selectedWallType.getWidth(), selectedWallType.getLowerEdgeHeightFromFloor(),
                        selectedWallType.getUpperEdgeHeightFromFloor());
                try {
                    commandExecutor.executeAndRecord(new Command() {
                        @Override
                        public void undo() {
                            removeWallType(newWallType);
                        }

                        @Override
                        public void redo() {
                            addWallType(newWallType);
                        }

                        @Override
                        public boolean isRedoable() {
                            return true;
                        }

                        @Override
                        public void execute() throws CommandException {
                            addWallType(newWallType);
                        }
                    });
                } catch (CommandException e) {
                    // If executeAndRecord throws, the new type is removed so it does not stay in
                    // the repository.
                    removeWallType(newWallType);
                }
            });
        };
    }

    /**
     * The colour in the view is compared with the colour an adapter reports for the selected type,
     * using the view's current length unit selection.
     */
    private UpdateListener createViewColorUpdateListener() {
        return () -> {
            final Color newColor = view.getWallTypeColor();
            SwingUtilities.invokeLater(() -> {
                final WallType selectedWallType = model.getSelectedObject();
                Color oldColor = createWallTypeAdapter(selectedWallType).getWallTypeColor();
                if ( !newColor.equals(oldColor) ) {
                    try {
                        commandExecutor.executeAndRecord(new Command() {
                            // One adapter wrapping the selected type is built with the command.
                            // Execute, undo and redo all set the colour through that same adapter.
                            final WallTypeAdapter originalAdapter = createWallTypeAdapter(selectedWallType);
                            @Override
                            public void undo() {
                                originalAdapter.setWallTypeColor(oldColor);
                            }

                            @Override
                            public void redo() {
                                originalAdapter.setWallTypeColor(newColor);
                            }

                            @Override
                            public boolean isRedoable() {
                                return true;
                            }

                            @Override
                            public void execute() throws CommandException {
                                originalAdapter.setWallTypeColor(newColor);
                            }
                        });
                    } catch ( CommandException e ) {
                        // Ignore
                    }
                }
            });
        };
    }

    /**
     * Returns null when no wall type has oldName. Otherwise it returns the result of
     * wallService.copyWithNewName for the type found.
     */
    WallType copyAndReplaceWallTypeWithNewName(String oldName, String newName) {
        final WallType oldWallType = wallService.findWallTypeByName(oldName);
        if (oldWallType != null) {
            return wallService.copyWithNewName(oldWallType, newName);
        } else {
            return null;
        }
    }

    /**
     * Delegates removal to the wall service. Callers above use it for redo, for undoing an add,
     * and for the failure path of an add.
     */
    void removeWallType(WallType selectedWallType) {
        wallService.remove(selectedWallType);
    }

    /**
     * Adds the type to the repository, then schedules a view refresh showing that type on the
     * JavaFX thread.
     */
    void addWallType(WallType selectedWallType) {
        wallService.getWallTypeRepository().add(selectedWallType);
        JavaFXUtil.runLaterInJfxThread(() -> updateView(selectedWallType));
    }

    /**
     * The adapter is built with the view's length unit selection at call time, so repeated calls
     * can differ if that selection changes.
     */
    WallTypeAdapter createWallTypeAdapter(WallType wallType) {
        return new WallTypeAdapter(wallType, view.getLengthUnitSelection());
    }
}
