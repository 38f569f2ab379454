/*
 * Builds a scrollable grid that lists what must be done before planning can run: a localized intro
 * label at row 1, then problem rows from row 3 on. The list variant adds one label per problem.
 * The map variant adds one row per survey map: the NullMap entry gets the MAP_MISSING text and a
 * count, and any other map gets a button that runs its open action, beside a nested grid of its
 * problems with icons. Each setPlanningProblems call clears the grid first, so it replaces the
 * content rather than adding to it. Callers show the ScrollPane from getProblemPane, whose height
 * is capped at 500.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.survey.model.map.NullMap;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import org.apache.log4j.Logger;

public class PlanningProblemPane
{
    private static final Logger LOGGER = Logger.getLogger(PlanningProblemPane.class);

    /**
     * Format pattern filled by MessageFormat with one argument, the size of the NullMap entry's
     * list.
     */
    private static final String NUMBER_OF_EMPTY_MAPS = Messages.getString("PlanningProblemGlassPane.NumberOfEmptyMaps");

    private static final int MAX_DIALOG_HEIGHT = 500;

    private static final int PROBLEMS_HGAP = 30;

    private static final int PROBLEMS_VGAP = 15;

    private static final int TOP_LABEL_MAX_WIDTH = 230;

    /**
     * Forms the middle of the intro message key, so each instance can show its own intro text.
     */
    private final String messageIdentifier;

    private ScrollPane scrollPane;

    private GridPane problemPane;

    public PlanningProblemPane(String messageIdentifier)
    {
        this.messageIdentifier = messageIdentifier;

        problemPane = new GridPane();
        // Insets: top 5, right 20, bottom 20, left 40.
        problemPane.setPadding(new Insets(5, 20, 20, 40));
        problemPane.setHgap(PROBLEMS_HGAP);
        problemPane.setVgap(PROBLEMS_VGAP);

        scrollPane = new ScrollPane();
        scrollPane.setMaxHeight(MAX_DIALOG_HEIGHT);
        scrollPane.setContent(problemPane);
    }

    public void addProblemMessage()
    {
        // The key is built as "PlanningProblemGlassPane." + messageIdentifier +
        // ".AdviseOfThingsToDoBeforePlanningIsPossibleText".
        String description = Messages.getString("PlanningProblemGlassPane." + messageIdentifier + ".AdviseOfThingsToDoBeforePlanningIsPossibleText");
        Label problemDescriptionText = new Label(description);
        problemDescriptionText.setMaxWidth(TOP_LABEL_MAX_WIDTH);
        problemDescriptionText.setWrapText(true);
        // Spanning two columns lets the intro sit above both the label column and the problem
        // column.
        problemPane.add(problemDescriptionText, 0, 1, 2, 1); // column, row, column span, row span of the GridPane
    
    }

    public ScrollPane getProblemPane()
    {
        return scrollPane;
    }

    public void setPlanningProblems(List<PlanningProblem> planningProblems)
    {
        problemPane.getChildren().clear();
        addProblemMessage();
        // Problems start at row 3, leaving row 2 empty below the intro; two problems, for example,
        // fill rows 3 and 4.
        int rowIndex = 3;
        for (PlanningProblem planningProblem : planningProblems)
        {
            Label problemLabel = new Label(planningProblem.getResolution());
            problemPane.add(problemLabel, 0, rowIndex++);
        }
    }

    public void setPlanningProblems(Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> planningProblemsByMap,
            Map<com.sellenia.survey.model.map.Map, Runnable> openMapActionsByMap)
    {
        problemPane.getChildren().clear();
        addProblemMessage();
        int rowIndex = 3;

        for (Map.Entry<com.sellenia.survey.model.map.Map, List<PlanningProblem>> problemsByMapListEntry : planningProblemsByMap.entrySet())
        {

            // Equality with NullMap.INSTANCE marks the entry that collects maps with no content;
            // it gets labels instead of a button.
            if (problemsByMapListEntry.getKey().equals(NullMap.INSTANCE))
            {
                Label labelWithoutButton = new Label(PlanningProblem.MAP_MISSING.getResolution() + ":");
                problemPane.add(labelWithoutButton, 0, rowIndex);
                Label problemsMapLabel = new Label(MessageFormat.format(NUMBER_OF_EMPTY_MAPS, problemsByMapListEntry.getValue().size()));
                problemPane.add(problemsMapLabel, 1, rowIndex);
            }
            else
            {
                Button mapButton = new Button(problemsByMapListEntry.getKey().getName());
                // The action is looked up when the button is clicked, not when it is built, so
                // openMapActionsByMap must hold an entry for this map by then.
                mapButton.setOnAction(actionEvent ->
                {
                    openMapActionsByMap.get(problemsByMapListEntry.getKey()).run();
                });
                problemPane.add(mapButton, 0, rowIndex);

                GridPane mapPane = new GridPane();
              
                List<PlanningProblem> problems = problemsByMapListEntry.getValue();
                // The loop index is the row in the nested grid, so the problems stack in list
                // order within a single outer row.
                for (int i = 0; i < problems.size(); i++)
                {
                    Label problemLabel = new Label(problems.get(i).getResolution());
                    
                    // Only three problem types get an icon; for the others getIcon returns null
                    // and the label shows text only.
                    problemLabel.setGraphic(getIcon (problems.get(i)));
                    problemLabel.setContentDisplay(ContentDisplay.RIGHT);
                    mapPane.addRow(i, problemLabel);
                  
                }
                problemPane.add(mapPane, 1, rowIndex);
            }
            // Each map entry takes exactly one outer row, however many problems it has, in the
            // entry-set order of the given map.
            rowIndex++;
        }
        
    }
    
    /**
     * Returns a toolbar icon for the area, scale and floor-alignment problems, and null for any
     * other problem.
     */
    private ImageView getIcon (PlanningProblem problem)
    {
        switch (problem)
        {
            case AREA_MISSING:
                return IconManager.getIconImageViewForToolBar("icon-area.png");
            case SCALE_NOT_DEFINED:
                return IconManager.getIconImageViewForToolBar("icon-scale.png");
            case FLOOR_NOT_ALIGNED:
                return IconManager.getIconImageViewForToolBar("icon-alignment-points.png");
            default:
                return null;
        }
    }
}
