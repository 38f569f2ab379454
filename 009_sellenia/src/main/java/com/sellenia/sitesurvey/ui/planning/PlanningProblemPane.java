/*
 * Builds a scrollable grid that lists what must be fixed before planning can run, either as a flat
 * list of problems or grouped per map. Each fill call clears the grid, puts the advice text on row
 * 1 across both columns, then adds one row per problem or per map from row 3 onward, so rows 0 and
 * 2 stay empty as spacing. Entries for the null-map placeholder become a count, while real maps
 * get a button that runs a caller-supplied action and a nested list of their problems with icons.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlanningProblemPane
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PlanningProblemPane.class);

    private static final String NUMBER_OF_EMPTY_MAPS =
            Messages.getString("PlanningProblemGlassPane.NumberOfEmptyMaps");

    /**
     * Caps the scroll pane height in pixels so long problem lists scroll instead of growing the
     * dialog.
     */
    private static final int MAX_DIALOG_HEIGHT = 500;
    private static final int PROBLEMS_HGAP = 30;
    private static final int PROBLEMS_VGAP = 15;
    private static final int TOP_LABEL_MAX_WIDTH = 230;
    private final String messageIdentifier;
    private ScrollPane scrollPane;
    private GridPane problemPane;

    public PlanningProblemPane(final String messageIdentifier)
    {
        this.messageIdentifier = messageIdentifier;

        this.problemPane = new GridPane();
        this.problemPane.setPadding(new Insets(5, 20, 20, 40));
        this.problemPane.setHgap(PROBLEMS_HGAP);
        this.problemPane.setVgap(PROBLEMS_VGAP);

        this.scrollPane = new ScrollPane();
        this.scrollPane.setMaxHeight(MAX_DIALOG_HEIGHT);
        this.scrollPane.setContent(this.problemPane);
    }

    public void addProblemMessage()
    {
        // The key is built from the identifier given at construction, so each caller context gets
        // its own advice text.
        String messageAboutProblems = Messages.getString("PlanningProblemGlassPane." + messageIdentifier + ".AdviseOfThingsToDoBeforePlanningIsPossibleText");

        Label label = new Label(messageAboutProblems);
        label.setMaxWidth(TOP_LABEL_MAX_WIDTH);
        label.setWrapText(true);

        // Column 0, row 1, spanning two columns and one row so the wrapped text sits above both
        // the map and problem columns.
        this.problemPane.add(label, 0, 1, 2,1);
    }

    /**
     * Returns the scroll pane wrapping the grid, which is the node callers place in the layout.
     */
    public ScrollPane getProblemPane()
    {
        return scrollPane;
    }
        /**
         * Fill list of planning problems.
         */
    public void setPlanningProblems(List<PlanningProblem> planningProblems)
    {
        this.problemPane.getChildren().clear();

        this.addProblemMessage();

        int gridPaneRow = 3;

        for (PlanningProblem problem : planningProblems)
        {
            Label problemLabel = new Label(problem.getResolution());
            this.problemPane.add(problemLabel, 0, gridPaneRow);
            gridPaneRow++;
        }
    }

    public void setPlanningProblems(Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> mapsWithProblems,
            Map<com.sellenia.survey.model.map.Map, Runnable> onMapLinkClick)
    {
        this.problemPane.getChildren().clear();

        this.addProblemMessage();

        int gridPaneRow = 3;



        for (Map.Entry<com.sellenia.survey.model.map.Map, List<PlanningProblem>> mapFloorproblemList : mapsWithProblems.entrySet())
        {
            // Entries keyed by the null-map placeholder are shown only as a count: with three
            // problems in that list the label reads the empty-maps message formatted with 3.
            if (mapFloorproblemList.getKey().equals(NullMap.INSTANCE))
            {
                Label problemLabel = new Label(PlanningProblem.MAP_MISSING.getResolution() + ":");
                this.problemPane.add(problemLabel, 0, gridPaneRow);

                Label numberOfMaps = new Label(MessageFormat.format(NUMBER_OF_EMPTY_MAPS, mapFloorproblemList.getValue().size()));

                this.problemPane.add(numberOfMaps, 1, gridPaneRow);
            }
            else
            {
                Button mapName = new Button(mapFloorproblemList.getKey().getName());
                // The action is looked up in onMapLinkClick when the button is pressed, not when
                // the row is built.
                mapName.setOnAction(actionEvent -> onMapLinkClick.get(mapFloorproblemList.getKey()).run());

                this.problemPane.add(mapName, 0, gridPaneRow);

                GridPane problemListPerMap = new GridPane();

                List<PlanningProblem> problems = mapFloorproblemList.getValue();
                for (int i = 0; i < problems.size(); i++)
                {
                    Label problemLabel = new Label(problems.get(i).getResolution());
                    problemLabel.setGraphic(getIcon(problems.get(i)));
                    problemLabel.setContentDisplay(ContentDisplay.RIGHT);
                    // Each problem gets its own row in the nested grid, so all problems of one map
                    // share a single outer row.
                    problemListPerMap.addRow(i, problemLabel);
                }

                this.problemPane.add(problemListPerMap, 1, gridPaneRow);
            }
            gridPaneRow++;
        }
    }

    /**
     * Only scale, area and alignment problems have a tool icon; every other problem returns null,
     * leaving its label without a graphic.
     */
    private ImageView getIcon(PlanningProblem problem)
    {
        switch (problem)
        {
            case SCALE_NOT_DEFINED:
                return ThemeIcon.TOOL_SCALE.getToolSizedImageView();
            case AREA_MISSING:
                return ThemeIcon.TOOL_CAPACITY_AREA_TOOL.getToolSizedImageView();
            case FLOOR_NOT_ALIGNED:
                return ThemeIcon.TOOL_ALIGNMENT_POINT.getToolSizedImageView();
        }

        return null;
    }
}
