/*
 * Menu action that starts renaming the selected map by putting the map selection combo box's text
 * field into edit mode. It is disabled while the survey recorder is active, the crop tool is
 * selected, the application is locked or no map is selected.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.combobox.EditableComboBox;
import com.sellenia.sitesurvey.ui.map.MapsSelectionComboBoxController.MapComboBoxEntry;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.event.ActionEvent;

public class MapRenameAction extends DisableableAction {

    private static String NAME = Messages.getString("MapRenameAction.name");

    /**
     * Looked up through the supplier each time the action runs, not at construction.
     */
    private final Supplier<EditableComboBox<MapComboBoxEntry>> mapSelectionComboBox;

    public MapRenameAction(
            DisableableActionHelper disableableAction,
            Supplier<EditableComboBox<MapComboBoxEntry>> mapSelectionComboBox) {
        super(
                NAME,
                disableableAction.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        setLongText(NAME);
        this.mapSelectionComboBox = mapSelectionComboBox;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (ActionEvent t) ->
            doAction();
    }

    private void doAction() {
        // A null supplier turns the action into a no-op.
        if( mapSelectionComboBox != null) {
            mapSelectionComboBox.get().editNonEditableTextField();
        }
    }
}
