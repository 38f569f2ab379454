/*
 * Backs the attenuation-area type combo box. It supplies actions that copy or remove a type,
 * changes the type of the selected areas, and exposes localized messages and keybind numbers.
 * Changes are run as Command objects through the command history. addAttenuationAreaType and
 * removeAttenuationAreaType are shared by execute, redo and undo, and each ends by notifying
 * typesUpdatedListener. The repositories and the length unit are reached through the owning view's
 * package-visible fields.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuationAreaTypeSettingsModel;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeComboBoxModel;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsModel;
import com.sellenia.sitesurvey.ui.attenuationsettings.UndoableCommandWrapper;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.command.CompositeCommand;
import com.sellenia.survey.model.entity.ID;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

class AttenuationAreaTypeComboBoxModel
        extends AttenuativeElementTypeComboBoxModel<AttenuationAreaType, AttenuationArea> {

    /**
     * This is the settings view that created this model, and its attenuationAreaService and
     * lengthUnitSelection fields are read directly.
     */
    final AttenuationAreaTypeSettingsView view;

    public AttenuationAreaTypeComboBoxModel(AttenuationAreaTypeSettingsView view,
                                            CommandHistory commandExecutor,
                                            BaseObjectSelection<AttenuationAreaType> objectSelection) {
        super(commandExecutor, AttenuationArea::getType, objectSelection);
        this.view = view;
    }

    @Override
    public Consumer<AttenuativeElementTypeSettingsModel<AttenuationAreaType>> getAddTypeAction() {
        // The consumer copies the adapter's type rather than editing it. The copy gets a new ID,
        // the original display name plus a localized suffix, and the same color and edge heights,
        // along with a copy of the propagation properties. The selected areas are captured once,
        // so execute, undo and redo all act on the same areas.
        return adapter -> {
            List<AttenuationArea> selectedElements = getSelectedElements();
            AttenuationAreaType attenuationAreaType = adapter.getType();
            String typeName = attenuationAreaType.getName().getDisplayName() + Messages.getString("AttenuationAreaTypeSelectionToolbar.Copy");
            AttenuationAreaType type = new AttenuationAreaType(
                    new ID(),
                    typeName,
                    attenuationAreaType.getColor(),
                    attenuationAreaType.getCopyOfPropagationProperties(),
                    attenuationAreaType.getLowerEdgeHeightFromFloor(),
                    attenuationAreaType.getUpperEdgeHeightFromFloor()
            );
            try {
                commandExecutor.executeAndRecord(new Command() {
                    @Override
                    public void undo() {
                        // Undo moves the areas back to the source type and reselects it before the
                        // copy is removed.
                        selectedElements.forEach(t -> t.setType(attenuationAreaType));
                        getObjectSelection().select(attenuationAreaType);
                        removeAttenuationAreaType(type);
                    }

                    @Override
                    public void redo() {
                        addAttenuationAreaType(type, selectedElements);
                    }

                    @Override
                    public boolean isRedoable() {
                        return true;
                    }

                    @Override
                    public void execute() {
                        addAttenuationAreaType(type, selectedElements);
                    }
                });
            } catch (CommandException e) {
                // On CommandException the areas are set back to the source type and the copy is
                // removed. These are the same steps as undo, except that the source type is not
                // reselected.
                selectedElements.forEach(t -> t.setType(attenuationAreaType));
                removeAttenuationAreaType(type);
            }
        };
    }

    @Override
    public Consumer<AttenuativeElementTypeSettingsModel<AttenuationAreaType>> getRemoveTypeAction() {
        return adapter -> {
            AttenuationAreaType type = adapter.getType();
            // The areas using the type are copied into a list before the command runs, so undo can
            // put those same areas back into the repository.
            ArrayList<AttenuationArea> list = Lists.newArrayList(view.attenuationAreaService.getAttenuationAreaRepository()
                    .findAttenuationAreaByType(type));
            commandExecutor.executeQuietly(new Command() {
                @Override
                public void undo() {
                    // Undo restores the type with an empty area list, so nothing is reassigned,
                    // and then re-adds the listed areas.
                    addAttenuationAreaType(type, new ArrayList<>());
                    view.attenuationAreaService.getAttenuationAreaRepository()
                            .addAll(list);
                }

                @Override
                public void redo() {
                    removeAttenuationAreaType(type);
                }

                @Override
                public boolean isRedoable() {
                    return true;
                }

                @Override
                public void execute() {
                    removeAttenuationAreaType(type);
                }
            });
        };
    }

    /**
     * The type is added to the repository before it is selected, then the given areas take it, and
     * listeners are told last. An empty list only adds and selects the type.
     */
    void addAttenuationAreaType(AttenuationAreaType type, List<AttenuationArea> selectedElements) {
        view.attenuationAreaService.getAttenuationAreaTypeRepository().add(type);
        getObjectSelection().select(type);
        selectedElements.forEach(t -> t.setType(type));
        typesUpdatedListener.stateUpdated();
    }

    void removeAttenuationAreaType(AttenuationAreaType type) {
        // Removal goes through the service rather than straight to the type repository, and the
        // listener is notified afterwards.
        view.attenuationAreaService.removeType(type);
        typesUpdatedListener.stateUpdated();
    }


    @Override
    public Function<AttenuationAreaType, AttenuativeElementTypeSettingsModel<AttenuationAreaType>> getAdapterConstructor() {
        // Each type's settings model reads the length unit when the adapter is built and wraps the
        // same command history in an UndoableCommandWrapper.
        return at -> new AttenuationAreaTypeSettingsModel(at,
                view.attenuationAreaService,
                view.lengthUnitSelection.getLengthUnit(),
                new UndoableCommandWrapper(commandExecutor));

    }

    @Override
    public void updateTypesForSelectedElements(AttenuationAreaType type) {
        // Builds one AtomicOperationCommand per selected area whose type differs, so three
        // selected areas, two of them already of the target type, give a composite of one command.
        // If none differ, no command runs and no listener fires.
        List<Command> commands = new ArrayList<>();
        for (AttenuationArea selectedElement : getSelectedElements()) {
            if (!selectedElement.getType().equals(type)) {
                Runnable runnable = () -> selectedElement.setType(type);
                commands.add(new AtomicOperationCommand(runnable));
            }
        }
        if (!commands.isEmpty()) {
            CompositeCommand compositeCommand = new CompositeCommand(commands);
            commandExecutor.executeQuietly(compositeCommand);
            typesUpdatedListener.stateUpdated();
        }
    }

    @Override
    public String getMultipleSelectedTypesMessage() {
        return Messages.getString("EditToolOptions.multipleAttenuationAreaTypesSelected");
    }

    @Override
    public String getDuplicateNameErrorTitle() {
        return Messages.getString("AttenuationAreaTypesParametersToolbar.DuplicatedTypeNameErrorTitle");
    }

    @Override
    public String getDuplicateNameErrorText() {
        return Messages.getString("AttenuationAreaTypesParametersToolbar.DuplicatedTypeNameErrorText");
    }

    @Override
    public int getTypeSubOptionNumber(AttenuationAreaType type) {
        // A type's sub-option number is its keybind number, and setting it is delegated to the
        // service.
        return type.getKeybindNumber();
    }

    @Override
    public void setTypeSubOptionNumber(AttenuationAreaType type, int keybind) {
        view.attenuationAreaService.setKeybindNumber(type, keybind);
    }

}
