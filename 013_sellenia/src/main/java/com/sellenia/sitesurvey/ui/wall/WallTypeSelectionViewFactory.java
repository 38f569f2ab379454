/*
 * Builds the wall type selection pane by placing a parameters toolbar, created with the length
 * unit setting, in the centre of a border pane. It then starts a controller that connects that
 * toolbar to the wall service, its wall parameters model and the command history passed in.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.WallService;

import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class WallTypeSelectionViewFactory implements IWallTypeSelectionViewFactory {

    private final WallService wallService;
    private final LengthUnitSetting lengthUnitSelection;

    public WallTypeSelectionViewFactory(WallService wallService, LengthUnitSetting lengthUnitSelection) {
        this.wallService = wallService;
        this.lengthUnitSelection = lengthUnitSelection;
    }
    
    @Override
    public Pane create(CommandHistory commandHistory) {
        final WallTypeParametersToolbar toolbar = new WallTypeParametersToolbar(lengthUnitSelection);
        final BorderPane rootPanel = new BorderPane();
        rootPanel.setCenter(toolbar.getNode());
        // The controller is not kept in a field. It is started before the pane is returned, so it
        // is already wired when the caller first shows the pane.
        new WallTypeSelectionController(commandHistory, wallService.getWallParametersModel(), toolbar, wallService).start();
        return rootPanel;
    }
}
