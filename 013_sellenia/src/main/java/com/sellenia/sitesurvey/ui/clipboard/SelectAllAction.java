/*
 * Select-all action that, when a map is selected, selects every handle on that map and then
 * mirrors the access point selection into the radio selection. Its disabled state follows whether
 * a map is selected, and the selection listener keeps it updated.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class SelectAllAction extends BaseAction {

  private final HandleSystem handleSystem;
  private final ActiveMapSelection activeMapSelection;
  private final AccessPointService accessPointService;
  private final WindowContext mainWindow;

  public SelectAllAction(HandleSystem handleSystem,
                         ActiveMapSelection activeMapSelection,
                         AccessPointService accessPointService,
                         WindowContext mainWindow) {

    super(Messages.getString("SelectAllAction.Name"));
    setLongText(Messages.getString("SelectAllAction.LongDescription"));
    setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.SELECT_ALL));

    this.handleSystem = handleSystem;
    this.activeMapSelection = activeMapSelection;
    this.accessPointService = accessPointService;
    this.mainWindow = mainWindow;

    setDisabled(!activeMapSelection.hasMapSelected());
    activeMapSelection.addSelectionUpdateListener(() -> this.update());
  }

  private void update() {
    // Setting the disabled state is deferred to the JavaFX thread, where UI properties are
    // changed.
    JavaFXUtil.runLaterInJfxThread(() -> setDisabled(!activeMapSelection.hasMapSelected()));
  }

  @Override
  public Consumer<ActionEvent> eventHandler() {
    return event -> {
      // Nothing happens unless the main window reports focus on its shortcut-enabling node.
      if (mainWindow.focusOnKeyboardShortcutEnablingNode()) {
        Map map = activeMapSelection.getSelectedObject();
        // The rectangle spans from the origin to the map's width and height, for example (0,0) to
        // (800,600) on an 800 by 600 map, so it covers the whole map.
        handleSystem.selectByRectangle(Point.create(0.0, 0.0), Point.create(map.getWidth(), map.getHeight()));
        // The radios of every selected access point are passed to selectRadios, so
        // supportedElements later finds those access points through the radio selection.
        accessPointService.selectRadios(handleSystem.selectedHandles()
            .filter(AccessPointHandle.class::isInstance)
            .map(AccessPointHandle.class::cast)
            .map(AccessPointHandle::getAccessPoint)
            .flatMap(AccessPoint::radios)
            .collect(Collectors.toSet()));
      }
    };
  }
}
