/*
 * Gathers the area-point handles it visits and turns them into deletion commands. It also adds a
 * command that removes a whole capacity-related area when the deleted points would leave that area
 * with fewer than three points. visit must run for every handle before appendCommands, because
 * appendCommands reads only the handles gathered so far.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.AreaPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapacityRelatedAreaDeletion implements CommandPreparingHandleVisitor {

  /**
   * Handles collected by visit, in visit order; these are the only input to appendCommands.
   */
  private final List<CapacityRelatedAreaPointHandle> handles;
  final CapacityRelatedAreaRepository areaRepository;

  public CapacityRelatedAreaDeletion(CapacityRelatedAreaRepository areaRepository) {
    this.areaRepository = areaRepository;
    handles = new ArrayList<>();
  }

  @Override
  public void appendCommands(Collection<Command> commands) {
      // Grouping is done before any command runs, so getPointCount below still sees each area's
      // full point count. For example, an area with 5 points and 3 selected handles leaves 5 - 3 =
      // 2.
      Map<CapacityRelatedArea, List<AreaPoint>> areaPointsOfCapacityRelatedAreas = areaPointsOfCapacityRelatedAreas();
      // Point deletions go into the collection before any whole-area removal that the loop below
      // adds.
      handles.forEach(handle -> commands.add(handle.delete()));

      for (CapacityRelatedArea w : areaPointsOfCapacityRelatedAreas.keySet()) {
          List<AreaPoint> partedPoints =  areaPointsOfCapacityRelatedAreas
            .get(w);
        int remainingPoints = w.getArea().getPointCount() - partedPoints.size();
        // Three points is the fewest that can enclose a region. With 4 points and 1 handle, 3
        // remain and the area is kept.
        if (remainingPoints < 3) {
          commands.add(createRemoveCapacityAreaCommand(w));
        }
      }
  }

  /**
   * Builds a command whose execute removes the given area from the repository captured at
   * construction.
   */
  private Command createRemoveCapacityAreaCommand(CapacityRelatedArea w) {
    return new AbstractCommand() {
      @Override public void execute() throws CommandException {
        areaRepository.remove(w);
      }
      @Override public void undo() {
      }
      @Override public void redo() {
      }
    };
  }

  /**
   * Groups the handles' points by their area; HashMap keys rely on CapacityRelatedArea's equals
   * and hashCode.
   */
  private Map<CapacityRelatedArea, List<AreaPoint>> areaPointsOfCapacityRelatedAreas() {
    Map<CapacityRelatedArea, List<AreaPoint>> partResult = new HashMap<>();
    for (CapacityRelatedAreaPointHandle h : handles) {
      if (!partResult.containsKey(h.getCapacityRelatedArea())) {
        List<AreaPoint> newCapcityRelatedAreaList = new ArrayList<>();
        partResult.put(h.getCapacityRelatedArea(), newCapcityRelatedAreaList);
        newCapcityRelatedAreaList.add(h.getAreaPoint());
      } else {
        partResult.get(h.getCapacityRelatedArea()).add(h.getAreaPoint());
      }
    }
    return partResult;
  }

  @Override
  public void visit(Handle handle) {
    // Handles of any other type are ignored, so they produce no commands.
    if (handle instanceof CapacityRelatedAreaPointHandle) {
      handles.add((CapacityRelatedAreaPointHandle) handle);
    }
  }
}
