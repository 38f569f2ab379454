/*
 * Builds the panel for editing attenuation area types. It creates a parameters toolbar in the
 * current length unit and places its node in the centre of a border pane. It then starts a
 * controller tied to the manager's type selection, the same toolbar, the manager itself and the
 * given command history.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;

import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class AttenuationAreaTypeSelectionViewFactory implements IAttenuationAreaTypeSelectionViewFactory {

    private final AttenuationAreaManager attenuationAreaService;
    private final LengthUnitSetting lengthUnitSelection;

    public AttenuationAreaTypeSelectionViewFactory(
            AttenuationAreaManager attenuationAreaService,
            LengthUnitSetting lengthUnitSelection) {
        this.attenuationAreaService = attenuationAreaService;
        this.lengthUnitSelection = lengthUnitSelection;
    }

    @Override
    public Pane create(CommandHistory commandHistory) {
        AttenuationAreaTypesParametersToolbar attenuationAreaTypesParametersView =
                new AttenuationAreaTypesParametersToolbar(lengthUnitSelection);
        BorderPane pane = new BorderPane();
        pane.setCenter(attenuationAreaTypesParametersView.getNode());
        AttenuationAreaTypeSelectionController controller =
                new AttenuationAreaTypeSelectionController(
                        commandHistory,
                        attenuationAreaService.getTypeSelection(),
                        attenuationAreaTypesParametersView,
                        attenuationAreaService);
        // The controller is started here, before the pane is returned, so the caller only has to
        // add the pane to a scene.
        controller.start();
        return pane;
    }
}
