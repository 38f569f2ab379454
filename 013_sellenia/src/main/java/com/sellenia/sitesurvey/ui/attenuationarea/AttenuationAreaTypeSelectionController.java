/*
 * Keeps an attenuation-area-type editor view and its selection model in step, and turns each edit
 * made in the view into a command recorded in the command history so it can be undone and redone.
 * The constructor builds every listener once. start pushes the model's options and current
 * selection into the view on the JavaFX thread and registers all listeners, and stop unregisters
 * those same instances. View listeners read the edited value, compare it with the selected type
 * and record a command only when it changed. Model listeners copy the options and the selected
 * type's properties back into the view, and undo and redo look the target type up by display name
 * through the attenuation area manager.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeSelectionModel;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import javafx.scene.paint.Color;

import javax.swing.SwingUtilities;

/**
 * Mediates between one view, one selection model and the attenuation area manager; it is inert
 * until start is called and stops reacting after stop.
 */
public class AttenuationAreaTypeSelectionController {

    /**
     * Every edit goes through executeAndRecord on this history, which runs the command's execute
     * and keeps it for later undo and redo.
     */
    final CommandHistory commandExecutor;
    final AttenuationAreaTypeSelectionView view;
    final AttenuationAreaTypeSelectionModel model;
    final AttenuationAreaManager attenuationAreaService;

    /**
     * Listeners are held in fields so that stop can remove exactly the instances start added; a
     * freshly created lambda would be a different object and would not match a registered one.
     */
    private final UpdateListener viewAttenuationAreaTypeSelectionUpdateListener;
    private final UpdateListener viewUpperEdgeUpdateListener;
    private final UpdateListener viewLowerEdgeUpdateListener;
    private final UpdateListener viewAttenuationFactorUpdateListener;
    private final UpdateListener viewTypeNameUpdateListener;
    private final UpdateListener viewRemoveButtonClickedListener;
    private final UpdateListener viewAddButtonClickedListener;
    private final UpdateListener viewColorUpdateListener;

    /**
     * These two react to changes made on the model side (selection and the list of options) and
     * refresh the view from it.
     */
    private final UpdateListener modelAttenuationAreaTypeSelectionUpdateListener;
    private final UpdateListener modelOptionsUpdateListener;

    /**
     * Only creates the listeners; nothing is registered with the view or model until start runs,
     * so construction has no visible effect.
     */
    public AttenuationAreaTypeSelectionController(CommandHistory commandHistory, AttenuationAreaTypeSelectionModel model, AttenuationAreaTypeSelectionView view,
                                                 AttenuationAreaManager attenuationAreaService) {
        this.commandExecutor = commandHistory;
        this.model = model;
        this.view = view;
        this.attenuationAreaService = attenuationAreaService;
        this.viewAttenuationAreaTypeSelectionUpdateListener = createViewAttenuationAreaTypeSelectionUpdateListener();
        this.viewUpperEdgeUpdateListener = createViewUpperEdgeUpdateListener();
        this.viewLowerEdgeUpdateListener = createViewLowerEdgeUpdateListener();
        this.viewAttenuationFactorUpdateListener = createViewAttenuationFactorUpdateListener();
        this.viewTypeNameUpdateListener = createViewTypeNameUpdateListener();
        this.viewRemoveButtonClickedListener = createViewRemoveButtonClickedListener();
        this.viewAddButtonClickedListener = createViewAddButtonClickedListener();
        this.viewColorUpdateListener = createViewColorUpdateListener();

        this.modelAttenuationAreaTypeSelectionUpdateListener = createModelSelectionUpdateListener();
        this.modelOptionsUpdateListener = createModelOptionsUpdateListener();
    }

    /**
     * Call once before use and pair with stop; calling start twice would register each listener
     * twice with the view and model.
     */
    public void start() {
        // The initial fill of the view is posted to the JavaFX thread because it sets view
        // controls, while listener registration below happens at once on the calling thread.
        // Per-type fields are filled only when the model already has a selection.
        JavaFXUtil.runLaterInJfxThread(() -> {
            view.setAttenuationAreaTypes(model.getOptions());
            if (model.getSelectedObject() != null) {
                view.setAttenuationAreaTypeColor(getSelectedAttenuationAreaTypeAdapter().getAttenuationAreaTypeColor());
                view.setSelectedAttenuationAreaType(model.getSelectedObject());
                view.setLowerEdgeHeight(model.getSelectedObject().getLowerEdgeHeightFromFloor());
                view.setUpperEdgeHeight(model.getSelectedObject().getUpperEdgeHeightFromFloor());
                view.setAttenuationFactor(model.getSelectedObject().getAttenuationFactor());
                view.setTypeName(model.getSelectedObject().getName().getDisplayName());
            }
        });
        // Each view listener is registered against its matching view event; the model listeners
        // follow, so later model changes are mirrored back into the view.
        view.addAttenuationAreaTypeSelectedListener(viewAttenuationAreaTypeSelectionUpdateListener);
        view.addLowerEdgeChangedListener(viewLowerEdgeUpdateListener);
        view.addUpperEdgeChangedListener(viewUpperEdgeUpdateListener);
        view.addAttenuationFactorChangedListener(viewAttenuationFactorUpdateListener);
        view.addTypeNameChangedListener(viewTypeNameUpdateListener);
        view.addRemoveButtonClickedListener(viewRemoveButtonClickedListener);
        view.addAttenuationAreaTypeColorChangedListener(viewColorUpdateListener);
        view.addAddButtonClickedListener(viewAddButtonClickedListener);

        model.addSelectionUpdateListener(modelAttenuationAreaTypeSelectionUpdateListener);
        model.addOptionsUpdateListener(modelOptionsUpdateListener);
    }

    /**
     * Removes the model listeners first and then the view listeners, undoing every registration
     * made in start with the same field instances.
     */
    public void stop() {
        model.removeSelectionUpdateListener(modelAttenuationAreaTypeSelectionUpdateListener);
        model.removeOptionsUpdateListener(modelOptionsUpdateListener);

        view.removeAttenuationAreaTypeSelectedListener(viewAttenuationAreaTypeSelectionUpdateListener);
        view.removeLowerEdgeChangedListener(viewLowerEdgeUpdateListener);
        view.removeUpperEdgeChangedListener(viewUpperEdgeUpdateListener);
        view.removeAttenuationFactorChangedListener(viewAttenuationFactorUpdateListener);
        view.removeTypeNameChangedListener(viewTypeNameUpdateListener);
        view.removeRemoveButtonClickedListener(viewRemoveButtonClickedListener);
        view.removeAttenuationAreaTypeColorChangedListener(viewColorUpdateListener);
        view.removeAddButtonClickedListener(viewAddButtonClickedListener);
    }

    /**
     * When the option list changes, the view gets the new list and the model's selection, and the
     * per-type fields are refreshed only if something is still selected, so an empty selection
     * leaves the fields as they were.
     */
    private UpdateListener createModelOptionsUpdateListener() {
        return () -> JavaFXUtil.runLaterInJfxThread(() -> {
            view.setAttenuationAreaTypes(model.getOptions());
            view.setSelectedAttenuationAreaType(model.getSelectedObject());

            if (model.getSelectedObject() != null) {
                view.setAttenuationAreaTypeColor(getSelectedAttenuationAreaTypeAdapter().getAttenuationAreaTypeColor());
                view.setLowerEdgeHeight(model.getSelectedObject().getLowerEdgeHeightFromFloor());
                view.setUpperEdgeHeight(model.getSelectedObject().getUpperEdgeHeightFromFloor());
                view.setAttenuationFactor(model.getSelectedObject().getAttenuationFactor());
                view.setTypeName(model.getSelectedObject().getName().getDisplayName());
            }
        });
    }

    /**
     * Refreshes color, selection, edge heights, attenuation factor and name in the view from the
     * model's newly selected type, on the JavaFX thread.
     */
    private UpdateListener createModelSelectionUpdateListener() {
        return () -> JavaFXUtil.runLaterInJfxThread(() -> {
            view.setAttenuationAreaTypeColor(getSelectedAttenuationAreaTypeAdapter().getAttenuationAreaTypeColor());
            view.setSelectedAttenuationAreaType(model.getSelectedObject());
            view.setLowerEdgeHeight(model.getSelectedObject().getLowerEdgeHeightFromFloor());
            view.setUpperEdgeHeight(model.getSelectedObject().getUpperEdgeHeightFromFloor());
            view.setAttenuationFactor(model.getSelectedObject().getAttenuationFactor());
            view.setTypeName(model.getSelectedObject().getName().getDisplayName());
        });
    }

    /**
     * Forwards a selection made in the view to the model.
     */
    private UpdateListener createViewAttenuationAreaTypeSelectionUpdateListener() {
        return () -> {
            final AttenuationAreaType selectedAttenuationAreaType = view.getSelectedAttenuationAreaType();
            // The check skips types the model already holds as selected, such as one the model
            // listener just pushed into the view, so that selection is not sent back to the model
            // again.
            if (!model.isSelected(selectedAttenuationAreaType)) {
                model.select(selectedAttenuationAreaType);
            }
        };
    }

    /**
     * Handles an edit of the upper edge height; the lower edge listener below follows the same
     * pattern for the lower edge.
     */
    private UpdateListener createViewUpperEdgeUpdateListener() {
        return () -> {
            // Both lengths are rebuilt from their raw values, giving new Length objects that the
            // comparison and the command hold, separate from the object stored in the type.
            final Length newUpperEdgeLength = new Length(view.getUpperEdgeHeight().getValue());
            final AttenuationAreaType selectedAttenuationAreaType = model.getSelectedObject();
            final Length oldUpperEdgeLength = new Length(selectedAttenuationAreaType.getUpperEdgeHeightFromFloor().getValue());
            // No command is recorded when the value is unchanged, so re-entering the same height
            // adds nothing to the undo history.
            if (!oldUpperEdgeLength.equals(newUpperEdgeLength)) {
                try {
                    commandExecutor.executeAndRecord(new Command() {

                        // Field initializers run when the command object is created, before
                        // executeAndRecord calls execute, so they capture the selection and the
                        // old height as they were before the change.
                        final AttenuationAreaType originalAttenuationAreaType = model.getSelectedObject();
                        final Length oldUpperEdgeLength = new Length(originalAttenuationAreaType.getUpperEdgeHeightFromFloor().getValue());

                        // Undo and redo do not touch the captured object directly; they look up
                        // the type whose display name equals the original object's current name
                        // and do nothing if no type has that name.
                        @Override
                        public void undo() {
                            AttenuationAreaType attenuationAreaType = attenuationAreaService.findTypeByName(originalAttenuationAreaType.getName().getDisplayName());
                            if (attenuationAreaType != null) {
                                attenuationAreaType.setUpperEdgeHeightFromFloor(oldUpperEdgeLength);
                            }
                        }

                        @Override
                        public void redo() {
                            AttenuationAreaType attenuationAreaType = attenuationAreaService.findTypeByName(originalAttenuationAreaType.getName().getDisplayName());
                            if (attenuationAreaType != null) {
                                attenuationAreaType.setUpperEdgeHeightFromFloor(newUpperEdgeLength);
                            }
                        }

                        @Override
                        public boolean isRedoable() {
                            return true;
                        }

                        // The first run sets the height on the type selected when the view event
                        // fired, without a name lookup.
                        @Override
                        public void execute() throws CommandException {
                            selectedAttenuationAreaType.setUpperEdgeHeightFromFloor(newUpperEdgeLength);
                        }
                    });
                } catch (CommandException e) {
                    // If recording fails, the selected type is set back to the height read before
                    // the command was built.
                    selectedAttenuationAreaType.setUpperEdgeHeightFromFloor(oldUpperEdgeLength);
                }
            }
        };
    }

    /**
     * Same flow as the upper edge listener, applied to the lower edge height from the floor.
     */
    private UpdateListener createViewLowerEdgeUpdateListener() {
        return () -> {
            final Length newLowerEdgeLength = new Length(view.getLowerEdgeHeight().getValue());
            final AttenuationAreaType selectedAttenuationAreaType = model.getSelectedObject();
            final Length oldLowerEdgeLength = new Length(selectedAttenuationAreaType.getLowerEdgeHeightFromFloor().getValue());
            if (!oldLowerEdgeLength.equals(newLowerEdgeLength)) {
                try {
                    commandExecutor.executeAndRecord(new Command() {

                        final AttenuationAreaType originalAttenuationAreaType = model.getSelectedObject();
                        final Length oldLowerEdgeLength = new Length(selectedAttenuationAreaType.getLowerEdgeHeightFromFloor().getValue());

                        @Override
                        public void undo() {
                            AttenuationAreaType attenuationAreaType = attenuationAreaService.findTypeByName(originalAttenuationAreaType.getName().getDisplayName());
                            if (attenuationAreaType != null) {
                                attenuationAreaType.setLowerEdgeHeightFromFloor(oldLowerEdgeLength);
                            }
                        }

                        @Override
                        public void redo() {
                            AttenuationAreaType attenuationAreaType = attenuationAreaService.findTypeByName(originalAttenuationAreaType.getName().getDisplayName());
                            if (attenuationAreaType != null) {
                                attenuationAreaType.setLowerEdgeHeightFromFloor(newLowerEdgeLength);
                            }
                        }

                        @Override
                        public boolean isRedoable() {
                            return true;
                        }

                        @Override
                        public void execute() throws CommandException {
                            selectedAttenuationAreaType.setLowerEdgeHeightFromFloor(newLowerEdgeLength);
                        }
                    });
                } catch (CommandException e) {
                    selectedAttenuationAreaType.setLowerEdgeHeightFromFloor(oldLowerEdgeLength);
                }
            }
        };
    }

    /**
     * Same flow as the edge listeners for the attenuation factor, except the factors are compared
     * with equals as returned and are not rebuilt into new objects.
     */
    private UpdateListener createViewAttenuationFactorUpdateListener() {
        return () -> {
            AttenuationFactor newAttenuationFactor = view.getAttenuationFactor();
            AttenuationAreaType selectedAttenuationArea = model.getSelectedObject();
            AttenuationFactor oldAttenuationFactor = selectedAttenuationArea.getAttenuationFactor();
            if (!oldAttenuationFactor.equals(newAttenuationFactor)) {
                try {
                    commandExecutor.executeAndRecord(new Command() {

                        // The new factor is read from the view a second time here, and the old one
                        // from the selected type before execute changes it.
                        final AttenuationAreaType originalAttenuationAreaType = model.getSelectedObject();
                        final AttenuationFactor newAttenuationFactor = view.getAttenuationFactor();
                        final AttenuationFactor oldAttenuationFactor = originalAttenuationAreaType.getAttenuationFactor();

                        @Override
                        public void undo() {
                            AttenuationAreaType attenuationAreaType = attenuationAreaService.findTypeByName(originalAttenuationAreaType.getName().getDisplayName());
                            if (attenuationAreaType != null) {
                                attenuationAreaType.setAttenuationFactor(oldAttenuationFactor);
                            }
                        }

                        @Override
                        public void redo() {
                            AttenuationAreaType attenuationAreaType = attenuationAreaService.findTypeByName(originalAttenuationAreaType.getName().getDisplayName());
                            if (attenuationAreaType != null) {
                                attenuationAreaType.setAttenuationFactor(newAttenuationFactor);
                            }
                        }

                        @Override
                        public boolean isRedoable() {
                            return true;
                        }

                        @Override
                        public void execute() throws CommandException {
                            selectedAttenuationArea.setAttenuationFactor(newAttenuationFactor);
                        }
                    });
                } catch (CommandException e) {
                    selectedAttenuationArea.setAttenuationFactor(oldAttenuationFactor);
                }
            }
        };
    }

    /**
     * Renames the selected type. A name already used by another type is rejected: the view's name
     * field is reset to the current name and a duplicate-name error is shown.
     */
    private UpdateListener createViewTypeNameUpdateListener() {
        return () -> {
            AttenuationAreaType selectedAttenuationArea = model.getSelectedObject();
            String selectedAttenuationAreaTypeName = selectedAttenuationArea.getName().getDisplayName();
            String newAttenuationAreaTypeName = view.getTypeName();
            // Comparison is case-sensitive String.equals, so changing only the case of a letter
            // counts as a new name and is checked against existing types.
            if (!selectedAttenuationArea.getName().getDisplayName().equals(newAttenuationAreaTypeName)) {

                AttenuationAreaType existingAttenuationArea = attenuationAreaService.findTypeByName(newAttenuationAreaTypeName);
                if (existingAttenuationArea == null) {
                    // The command is posted to the Swing event thread and runs later, after this
                    // listener has returned.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                commandExecutor.executeAndRecord(new Command() {

                                    // Holds the type produced by the most recent copy, so undo and
                                    // redo each start from the type that currently carries the
                                    // name.
                                    AttenuationAreaType newAttenuationAreaType;

                                    @Override
                                    public void undo() {
                                        // Undo copies the current type back to the old name, and
                                        // redo copies it to the new name again; each call replaces
                                        // the field with the returned copy, so for example rename
                                        // A to B, undo, redo goes A, B, A, B across three copies.
                                        newAttenuationAreaType = copyAndReplaceAttenuationAreaTypeWithNewName(newAttenuationAreaType.getName().getDisplayName(), selectedAttenuationAreaTypeName);
                                    }

                                    @Override
                                    public void redo() {
                                        newAttenuationAreaType = copyAndReplaceAttenuationAreaTypeWithNewName(newAttenuationAreaType.getName().getDisplayName(), newAttenuationAreaTypeName);
                                    }

                                    @Override
                                    public boolean isRedoable() {
                                        return true;
                                    }

                                    @Override
                                    public void execute() throws CommandException {
                                        // The first run copies the selected type under the new
                                        // name via the manager's copyType; a CommandException from
                                        // recording is caught below and ignored.
                                        newAttenuationAreaType = copyAndReplaceAttenuationAreaTypeWithNewName(selectedAttenuationArea.getName().getDisplayName(), newAttenuationAreaTypeName);
                                    }
                                });
                            } catch (CommandException e) {
                            }

                        }
                    });
                } else {
                    view.setTypeName(selectedAttenuationAreaTypeName);
                    view.showDuplicatedTypeNameError();
                }
            }
        };
    }


    /**
     * Removes the selected type as one undoable step together with the areas that use it.
     */
    private UpdateListener createViewRemoveButtonClickedListener() {
        return () -> {
            AttenuationAreaType selectedAttenuationAreaType = model.getSelectedObject();
            // The areas using the type are copied into a new list before anything is removed, so
            // undo still has them to restore after the type is gone.
            List attenuationAreas = Lists.newArrayList(attenuationAreaService.getAreaRepository().findAttenuationAreaByType(selectedAttenuationAreaType));
            try {
                commandExecutor.executeAndRecord(new Command() {

                    @Override
                    public void undo() {
                        // Undo re-adds the type first and then the saved areas, so the areas are
                        // restored after their type is back in the repository.
                        addAttenuationAreaType(selectedAttenuationAreaType);
                        attenuationAreaService.getAreaRepository().addAll(attenuationAreas);
                    }

                    @Override
                    public void redo() {
                        removeAttenuationAreaType(selectedAttenuationAreaType);
                    }

                    @Override
                    public boolean isRedoable() {
                        return true;
                    }

                    @Override
                    public void execute() throws CommandException {
                        removeAttenuationAreaType(selectedAttenuationAreaType);
                    }
                });
            } catch (CommandException e) {
            }
        };
    }

    /**
     * Adds a copy of the selected type under a new, unused name with a fresh ID and the same
     * color, attenuation factor and edge heights.
     */
    private UpdateListener createViewAddButtonClickedListener() {
        return () -> {
            AttenuationAreaType selectedAttenuationAreaType = model.getSelectedObject();
            // The copy's name is the selected name plus the localized copy suffix, added again
            // until no type uses the name.
            String attenuationAreaTypeName = selectedAttenuationAreaType.getName().getDisplayName() + Messages.getString("AttenuationAreaTypeSelectionToolbar.Copy");
            while (attenuationAreaService.findTypeByName(attenuationAreaTypeName) != null) {
                attenuationAreaTypeName = attenuationAreaTypeName + Messages.getString("AttenuationAreaTypeSelectionToolbar.Copy");
            }
            // The new type object is built once outside the command, so execute, undo and redo all
            // add or remove this same instance.
            AttenuationAreaType attenuationAreaType = new AttenuationAreaType(new ID(), attenuationAreaTypeName, selectedAttenuationAreaType.getColor(), selectedAttenuationAreaType.getAttenuationFactor(), selectedAttenuationAreaType.getLowerEdgeHeightFromFloor(), selectedAttenuationAreaType.getUpperEdgeHeightFromFloor());
            try {
                commandExecutor.executeAndRecord(new Command() {

                    @Override
                    public void undo() {
                        // Removes this instance, not whichever type first matches its display name.
                        removeAttenuationAreaType(attenuationAreaType);
                    }

                    @Override
                    public void redo() {
                        addAttenuationAreaType(attenuationAreaType);
                    }

                    @Override
                    public boolean isRedoable() {
                        return true;
                    }

                    @Override
                    public void execute() throws CommandException {
                        // Adding also makes the view select the new type, through
                        // addAttenuationAreaType.
                        addAttenuationAreaType(attenuationAreaType);
                    }
                });
            } catch (CommandException e) {
                // If recording fails, the type that execute may already have added is removed
                // again.
                removeAttenuationAreaType(attenuationAreaType);
            }
        };
    }

    /**
     * Changes the selected type's color through an adapter that wraps the type together with the
     * view's length unit selection.
     */
    private UpdateListener createViewColorUpdateListener() {
        return () -> {
            Color oldColor = getSelectedAttenuationAreaTypeAdapter().getAttenuationAreaTypeColor();
            if (!oldColor.equals(view.getAttenuationAreaTypeColor())) {
                try {
                    commandExecutor.executeAndRecord(new Command() {
                        // A new adapter is created on every call, so this one is captured at
                        // command creation, together with the old color and the color now shown in
                        // the view.
                        final AttenuationAreaTypeAdapter originalAdapter = getSelectedAttenuationAreaTypeAdapter();
                        final Color oldColor = originalAdapter.getAttenuationAreaTypeColor();
                        final Color newColor = view.getAttenuationAreaTypeColor();

                        @Override
                        public void undo() {
                            // Undo and redo wrap the type found by the original type's current
                            // display name in a new adapter and skip the change when the lookup
                            // returns null.
                            AttenuationAreaTypeAdapter attenuationAreaTypeAdapter = new AttenuationAreaTypeAdapter(attenuationAreaService.findTypeByName(originalAdapter.getAttenuationAreaType().getName().getDisplayName()),
                                    view.getLengthUnitSelection());
                            if (attenuationAreaTypeAdapter.getAttenuationAreaType() != null) {
                                attenuationAreaTypeAdapter.setAttenuationAreaTypeColor(oldColor);
                            }
                        }

                        @Override
                        public void redo() {
                            AttenuationAreaTypeAdapter attenuationAreaTypeAdapter = new AttenuationAreaTypeAdapter(attenuationAreaService.findTypeByName(originalAdapter.getAttenuationAreaType().getName().getDisplayName()),
                                    view.getLengthUnitSelection());
                            if (attenuationAreaTypeAdapter.getAttenuationAreaType() != null) {
                                attenuationAreaTypeAdapter.setAttenuationAreaTypeColor(newColor);
                            }
                        }

                        @Override
                        public boolean isRedoable() {
                            return true;
                        }

                        @Override
                        public void execute() throws CommandException {
                            originalAdapter.setAttenuationAreaTypeColor(newColor);
                        }
                    });
                } catch (CommandException e) {
                    // On failure a fresh adapter for the current selection gets the old color
                    // back.
                    getSelectedAttenuationAreaTypeAdapter().setAttenuationAreaTypeColor(oldColor);
                }
            }
        };
    }

    /**
     * Resolves the name through getTypeByName and removes the first match; a name with no match
     * does nothing.
     */
    void removeAttenuationAreaType(String typeName) {
        AttenuationAreaType typeByName = getTypeByName(typeName);
        if (typeByName != null) {
            removeAttenuationAreaType(typeByName);
        }
    }

    /**
     * Returns the manager's copy of the first type with the old name under the new name, or null
     * when no type has the old name, in which case copyType is never called.
     */
    AttenuationAreaType copyAndReplaceAttenuationAreaTypeWithNewName(String oldTypeName, String newTypeName) {
        AttenuationAreaType typeByName = getTypeByName(oldTypeName);
        if (typeByName != null) {
            return attenuationAreaService.copyType(typeByName, newTypeName);
        }
        return null;
    }

    /**
     * Removal is left entirely to the manager's removeType.
     */
    void removeAttenuationAreaType(AttenuationAreaType type) {
        attenuationAreaService.removeType(type);
    }

    /**
     * Adds the type to the type repository and then posts its selection in the view to the JavaFX
     * thread, so the view change happens after this method returns.
     */
    void addAttenuationAreaType(AttenuationAreaType type) {
        attenuationAreaService.getTypeRepository().add(type);
        JavaFXUtil.runLaterInJfxThread(() -> view.setSelectedAttenuationAreaType(type));
    }

    /**
     * Scans the type repository with a specification that matches the exact display name, and
     * returns the first match in the repository's iteration order or null if none match.
     */
    private AttenuationAreaType getTypeByName(String typeName) {
        Iterator<AttenuationAreaType> attenuationAreas = attenuationAreaService.getTypeRepository().findAll(new Specification<AttenuationAreaType>() {

            @Override
            public boolean matches(AttenuationAreaType type) {
                return type.getName().getDisplayName().equals(typeName);
            }
        });
        if (attenuationAreas.hasNext()) {
            return attenuationAreas.next();
        }
        return null;
    }

    /**
     * Builds a new adapter each time from the model's current selection and the view's current
     * length unit choice, so it always reflects both at the moment of the call.
     */
    AttenuationAreaTypeAdapter getSelectedAttenuationAreaTypeAdapter() {
        return new AttenuationAreaTypeAdapter(model.getSelectedObject(), view.getLengthUnitSelection());
    }
}
