/*
 * One menu action per MapType, labelled with that type's display string and given its icon.
 * Running the action sets the selected map's type through an atomic command recorded in the
 * command history, and does nothing when no map is selected.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapType;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.image.ImageView;

public class MapTypeChangeAction extends BaseAction {
  
  private final CommandHistory commandExecutor;
  private final ActiveMapSelection activeMapSelection;
  /**
   * Package-visible, and also returned by getMapType so menus can tell which type an action stands
   * for.
   */
  final MapType mapType;
  
  
  public MapTypeChangeAction(
      MapType type, 
      ActiveMapSelection activeMapSelection, 
      CommandHistory commandExecutor) {
    super(type.toDisplayString());
    setGraphic(new ImageView(MapTypeRepresentation.INSTANCE.iconForType(type)));
    this.mapType = type;
    this.activeMapSelection = activeMapSelection;
    this.commandExecutor = commandExecutor;
  }

  private void doAction() {
    
    if (!activeMapSelection.hasMapSelected()) return;
    // The selected map is captured in a local variable, so the command changes the map that was
    // selected when the action ran.
    Map selectedObject = activeMapSelection.getSelectedObject();
    // executeAndRecordQuietly puts the change in the command history as a single atomic step.
    this.commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> selectedObject.setType(mapType)));
        
  }

  public MapType getMapType() {
    return mapType;
  }
  
  @Override
  public Consumer<ActionEvent> eventHandler() {
    return event -> doAction();
  }
  
}
