/*
 * Builds the JavaFX panel for one map: a clickable header with an arrow and the map name, above a
 * table of that map's tracks that is shown only while the model's expanded property is true. Table
 * selection and the model's active-track selection are kept in step in both directions. Model
 * events rewrite the table selection while updatingSelection is set, so the table's own selection
 * listener ignores those changes. User selection changes are copied into SurveyTrack objects and
 * handed to the model on the Swing event thread. Row shading is recomputed whenever the item list
 * changes, and right-clicks build a fresh context menu from the actions for the selected rows.
 */
package com.sellenia.sitesurvey.ui.survey.table;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.string.StringWithSecondaryComparable;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.survey.table.SurveyListUiActionsImpl.SurveyListUiAction;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.util.Callback;

import javax.swing.SwingUtilities;

public class SurveyListMapUiView
{
    /**
     * Polygon vertices as x,y pairs: the hidden arrow (0,6),(12,0),(0,-6) points right, and the
     * expanded arrow (-6,-6),(0,6),(6,-6) points down.
     */
    private static final Double[] ARROW_POINTS_HIDDEN = new Double[]{0.0, 6.0, 12.0, 0.0, 0.0, -6.0};
    private static final Double[] ARROW_POINTS_EXPANDED = new Double[]{-6.0, -6.0, 0.0, 6.0, 6.0, -6.0};

    /**
     * Loaded once when the class initialises and shared by every notes cell in every map panel.
     */
    static final Image NO_NOTES_ICON = IconManager.getIconAsJfxImage("paper_empty.png");
    static final Image NOTES_ICON = IconManager.getIconAsJfxImage("paper.png");

    private final SurveyListMapUiModel model;
    /**
     * True while this view itself is changing the table selection in response to a model event, so
     * the selection listener does not send that change back to the model as a user selection.
     */
    final AtomicBoolean updatingSelection = new AtomicBoolean(false);
    final VBox content;
    private final Text nameNode;
    private final Polygon expander;
    final TableView<SurveyListUiTrack> tracksView;
    /**
     * Null until the first expandUpdated call, so that call always applies a state; afterwards it
     * holds the state last applied to the panel.
     */
    private Boolean isExpanded = null;
    private SurveyListUiActions actions;

    public SurveyListMapUiView(SurveyListMapUiModel modelParam, SurveyListUiActions actionsParam)
    {
        this.model = modelParam;
        this.actions = actionsParam;

        content = new VBox();

        HBox box = new HBox();
        box.getStyleClass().add("map-header");
        // A press anywhere on the header only flips the model flag; the expanded-property listener
        // registered below does the actual showing or hiding.
        box.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event)
            {
                BooleanProperty expanded = model.expandedProperty();
                expanded.setValue(!expanded.getValue());
            }
        });

        expander = new Polygon();
        expander.getStyleClass().add("map-header-expander");
        box.getChildren().add(expander);

        nameNode = new Text();
        nameNode.getStyleClass().add("map-header-name");
        box.getChildren().add(nameNode);

        content.getChildren().add(box);

        tracksView = new TableView<SurveyListUiTrack>();
        tracksView.getStyleClass().add("survey-track-table");
        // Allow editing table cells:
        tracksView.setEditable(true);

        tracksView.prefWidthProperty().bind(tracksView.widthProperty().subtract(4.0));
        // Height is sized to fit every row: 20 pixels per track plus 22 for the column header, so
        // 3 tracks give 3 × 20 + 22 = 82.
        tracksView.prefHeightProperty().bind(model.trackCountProperty().multiply(20.0).add(22.0));

        // An empty Rectangle replaces the default placeholder label, so a map with no tracks shows
        // no message text.
        tracksView.setPlaceholder(new Rectangle());
        tracksView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // A new menu is built on every right-click so its entries and enabled states match the
        // selection at that moment; a menu that is already showing is left alone.
        tracksView.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getButton() == MouseButton.SECONDARY
                || com.sellenia.ui.event.MouseEvent.isAlternativeRightClick(event))
            {
                if (tracksView.getContextMenu() != null && tracksView.getContextMenu().isShowing())
                {
                    return;
                }

                final ContextMenu menu = new ContextMenu();
                populateContextMenu(menu);
                tracksView.setContextMenu(menu);

                // Hides the menu as soon as it loses focus, so it does not stay open after the
                // user clicks elsewhere.
                menu.focusedProperty().addListener((ChangeListener<Boolean>) (value, oldFocused, newFocused) -> {
                    if (!newFocused)
                    {
                        menu.hide();
                    }
                });
            }
        });

        // Scroll events are re-fired on the outer VBox so handlers on the map panel receive the
        // scroll as well.
        tracksView.addEventFilter(ScrollEvent.SCROLL, new EventHandler<ScrollEvent>() {
            @Override
            public void handle(ScrollEvent scroll)
            {
                content.fireEvent(scroll);
            }
        });

        TableColumn<SurveyListUiTrack, StringWithSecondaryComparable<UUID>> nameColumn =
                new TableColumn<>(Messages.getString("SurveyNameColumn.Title"));
        // PropertyValueFactory finds the surveyName property (or getter) on each SurveyListUiTrack
        // by reflection; the editable cell lets the name be changed in place.
        nameColumn.setCellValueFactory(new PropertyValueFactory<>("surveyName"));
        nameColumn.setCellFactory(
                new Callback<TableColumn<SurveyListUiTrack, StringWithSecondaryComparable<UUID>>, TableCell<SurveyListUiTrack, StringWithSecondaryComparable<UUID>>>() {
                    @Override
                    public TableCell<SurveyListUiTrack, StringWithSecondaryComparable<UUID>> call(
                            TableColumn<SurveyListUiTrack, StringWithSecondaryComparable<UUID>> param)
                    {
                        return new SurveyListUiEditableCell();
                    }
                });
        // Name and device columns each take a third of the width less 1, and the three flag
        // columns a ninth less 1, so a 900-pixel table gives 299, 299, 99, 99 and 99, which adds
        // up to 895.
        nameColumn.prefWidthProperty().bind(tracksView.widthProperty().divide(3.0).subtract(1.0));
        nameColumn.setEditable(true);

        TableColumn<SurveyListUiTrack, String> deviceColumn =
                new TableColumn<>(Messages.getString("TrackNameColumn.Title"));
        deviceColumn.setCellValueFactory(new PropertyValueFactory<>("trackDeviceName"));
        deviceColumn.prefWidthProperty().bind(tracksView.widthProperty().divide(3.0).subtract(1.0));

        // Shared by the calibration and test columns; each call makes a new centred checkbox cell,
        // which edits the bound property because both the table and the column are editable.
        final Callback<TableColumn<SurveyListUiTrack, Boolean>, TableCell<SurveyListUiTrack, Boolean>> checkBoxCellFactory =
                new Callback<TableColumn<SurveyListUiTrack, Boolean>, TableCell<SurveyListUiTrack, Boolean>>() {
                    @Override
                    public TableCell<SurveyListUiTrack, Boolean> call(TableColumn<SurveyListUiTrack, Boolean> param)
                    {
                        CheckBoxTableCell<SurveyListUiTrack, Boolean> boolCell = new CheckBoxTableCell<>();
                        boolCell.setAlignment(Pos.CENTER);
                        return boolCell;
                    }
                };

        TableColumn<SurveyListUiTrack, Boolean> calibrateColumn =
                new TableColumn<>(Messages.getString("TrainingDataColumn.ess.Title"));
        calibrateColumn.setCellValueFactory(new PropertyValueFactory<>("calibration"));
        calibrateColumn.setCellFactory(checkBoxCellFactory);
        calibrateColumn.setEditable(true);
        calibrateColumn.prefWidthProperty().bind(tracksView.widthProperty().divide(9.0).subtract(1.0));

        TableColumn<SurveyListUiTrack, Boolean> testColumn =
                new TableColumn<>(Messages.getString("TestingDataColumn.ess.Title"));
        testColumn.setCellValueFactory(new PropertyValueFactory<>("test"));
        testColumn.setCellFactory(checkBoxCellFactory);
        testColumn.setEditable(true);
        testColumn.prefWidthProperty().bind(tracksView.widthProperty().divide(9.0).subtract(1.0));

        TableColumn<SurveyListUiTrack, Boolean> notesColumn =
                new TableColumn<>(Messages.getString("SurveyNotesColumn.Title"));
        notesColumn.setCellValueFactory(new PropertyValueFactory<SurveyListUiTrack, Boolean>("notes"));
        notesColumn.setCellFactory(
                new Callback<TableColumn<SurveyListUiTrack, Boolean>, TableCell<SurveyListUiTrack, Boolean>>() {
                    @Override
                    public TableCell<SurveyListUiTrack, Boolean> call(TableColumn<SurveyListUiTrack, Boolean> param)
                    {
                        // Each notes cell owns one ImageView and keeps reusing it as the cell is
                        // recycled for different rows.
                        final ImageView view = new ImageView();
                        view.cursorProperty().set(Cursor.HAND);

                        final TableCell<SurveyListUiTrack, Boolean> cell =
                                new TableCell<SurveyListUiTrack, Boolean>() {
                                    @Override
                                    protected void updateItem(Boolean item, boolean empty)
                                    {
                                        super.updateItem(item, empty);

                                        // A null item, as on empty rows, removes the icon;
                                        // otherwise true shows NOTES_ICON and false shows
                                        // NO_NOTES_ICON.
                                        if (item != null)
                                        {
                                            view.setImage(item ? NOTES_ICON : NO_NOTES_ICON);
                                            setGraphic(view);
                                        }
                                        else
                                        {
                                            setGraphic(null);
                                        }
                                    }
                                };
                        cell.setAlignment(Pos.CENTER);
                        cell.setTooltip(ToolTipUtil
                                .createHtmlTooltipJfx(Messages.getString("NotesCellEditor.tooltip"), Optional.empty()));
                        // A primary press opens the note editor for this row's track alone,
                        // whatever else is selected in the table.
                        cell.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event)
                            {
                                if (event.getButton().equals(MouseButton.PRIMARY))
                                {
                                    final SurveyListUiTrack track =
                                            tracksView.getItems().get(cell.getIndex());
                                    actions.createEditNoteAction(Collections.singletonList(track)).doAction();
                                }
                            }
                        });
                        return cell;
                    }
                });
        notesColumn.prefWidthProperty().bind(tracksView.widthProperty().divide(9.0).subtract(1.0));

        tracksView.getColumns().add(nameColumn);
        tracksView.getColumns().add(deviceColumn);
        tracksView.getColumns().add(calibrateColumn);
        tracksView.getColumns().add(testColumn);
        tracksView.getColumns().add(notesColumn);

        // Rows are recycled for different items, so both shade classes are removed before the one
        // matching the item's odd flag is added.
        tracksView.setRowFactory(new Callback<TableView<SurveyListUiTrack>, TableRow<SurveyListUiTrack>>() {
            @Override
            public TableRow<SurveyListUiTrack> call(TableView<SurveyListUiTrack> param)
            {
                return new TableRow<SurveyListUiTrack>() {
                    @Override
                    protected void updateItem(SurveyListUiTrack item, boolean empty)
                    {
                        super.updateItem(item, empty);
                        if (item != null)
                        {
                            this.getStyleClass().removeAll("survey-track-table-odd");
                            this.getStyleClass().removeAll("survey-track-table-even");
                            this.getStyleClass()
                                    .add(item.isOdd() ? "survey-track-table-odd" : "survey-track-table-even");
                        }
                    }
                };
            }
        });

        // The table shows the model's own list, so additions and removals there appear directly
        // and trigger the shading listener below.
        tracksView.setItems(model.getTracks());

        model.getClearSelectionEvent().addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated()
            {
                // The flag is reset in finally, so an exception during the clear cannot leave user
                // selections ignored permanently.
                updatingSelection.set(true);
                try
                {
                    tracksView.getSelectionModel().clearSelection();
                }
                finally
                {
                    updatingSelection.set(false);
                }
            }
        });

        model.getRefreshSelectionEvent().addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated()
            {
                updatingSelection.set(true);
                try
                {
                    // Rows are matched to active tracks by survey id and scanning-unit MAC
                    // address, since the active tracks are separate SurveyTrack objects rather
                    // than the row items. Every row is checked against every active track, and
                    // index tracks the row's position for select.
                    final List<SurveyTrack> activeTracks = model.getActiveTrackSelection().getActiveTracks();
                    final MultipleSelectionModel<SurveyListUiTrack> sm = tracksView.getSelectionModel();
                    sm.clearSelection();
                    int index = 0;
                    for (SurveyListUiTrack track : model.getTracks())
                    {
                        for (SurveyTrack at : activeTracks)
                        {
                            if (track.getSurvey().getId().equals(at.getSurvey().getId())
                                    && track.getTrack().getScanningUnit().getMacAddress()
                                    .equals(at.getTrack().getScanningUnit().getMacAddress()))
                            {
                                sm.select(index);
                                // The inner loop stops at the first match, so each row is selected
                                // at most once.
                                break;
                            }
                        }
                        index++;
                    }
                }
                finally
                {
                    updatingSelection.set(false);
                }
            }
        });

        tracksView.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<SurveyListUiTrack>() {
            @Override
            public void onChanged(Change<? extends SurveyListUiTrack> c)
            {
                // Changes made by the clear and refresh handlers above are not echoed back to the
                // model.
                if (updatingSelection.get())
                {
                    return;
                }

                boolean hasUpdates = false;
                // Walks the change only until it finds any add, permutation, removal, replacement
                // or update; a change with none of these is ignored.
                while (c.next())
                {
                    if (c.wasAdded() || c.wasPermutated() || c.wasRemoved()
                            || c.wasReplaced() || c.wasUpdated())
                    {
                        hasUpdates = true;
                        break;
                    }
                }
                if (!hasUpdates)
                {
                    return;
                }

                // The selection is copied here on the JavaFX thread before the hand-off, so later
                // table changes cannot alter the list the model receives. Null entries in the
                // selected list are skipped.
                final List<SurveyTrack> newSelection = new LinkedList<>();
                for (SurveyListUiTrack t : tracksView.getSelectionModel().getSelectedItems())
                {
                    if (t != null)
                    {
                        newSelection.add(new SurveyTrack(t.getSurvey(), t.getTrack()));
                    }
                }

                // The model's active selection is changed later on the Swing event thread, not
                // during this callback.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        model.getActiveTrackSelection().setActiveTracks(newSelection);
                    }
                });
            }
        });

        // Any change to the item list, including reordering, recomputes which rows are shaded.
        tracksView.getItems().addListener(new ListChangeListener<SurveyListUiTrack>() {
            @Override
            public void onChanged(Change<? extends SurveyListUiTrack> c)
            {
                updateListBgColors();
            }
        });

        model.mapNameProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> property, String oldValue, String newValue)
            {
                nameUpdated();
            }
        });
        // Applies the current name now, since the listener above only reacts to later changes.
        nameUpdated();

        model.expandedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> property, Boolean oldValue, Boolean newValue)
            {
                expandUpdated();
            }
        });
        // Applies the current expanded state now; because isExpanded is still null, the table is
        // added or left out according to the model.
        expandUpdated();

        updateListBgColors();
    }

    /**
     * Walks the rows in order and flips the shade each time a row's survey id differs from the
     * previous row's, so consecutive rows of one survey share a shade. Surveys A, A, B, C, C give
     * false, false, true, false, false. Every item must have a survey with a non-null id for the
     * comparison.
     */
    void updateListBgColors()
    {
        boolean odd = false;
        SurveyListUiTrack prevItem = null;
        for (SurveyListUiTrack item : tracksView.getItems())
        {
            if (prevItem != null
                    && !prevItem.getSurvey().getId().equals(item.getSurvey().getId()))
            {
                odd = !odd;
            }
            item.setOdd(odd);
            prevItem = item;
        }
        // Asks the table to lay out again so rows can pick up the newly set odd flags.
        tracksView.requestLayout();
    }

    /**
     * Clears the menu and fills it from the actions offered for the current selection. An action
     * with no sub-actions becomes a plain item whose enabled state follows the action's disabled
     * property. One with sub-actions becomes a submenu of plain items, which are not bound to any
     * disabled property. Separators are placed before or after an action as it requests.
     */
    private void populateContextMenu(final ContextMenu menu)
    {
        menu.getItems().clear();
        List<SurveyListUiAction> actionsList =
                actions.getActions(tracksView.getSelectionModel().getSelectedItems());
        for (final SurveyListUiAction action : actionsList)
        {
            if (action.isAddSeparatorBefore())
            {
                menu.getItems().add(new SeparatorMenuItem());
            }

            final List<SurveyListUiAction> subActions = action.getSubActions();
            if (subActions.isEmpty())
            {
                final MenuItem item = new MenuItem(action.getName());
                item.disableProperty().bind(action.disabledPropery());
                item.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event)
                    {
                        // The menu is hidden before the action runs, so any dialog the action
                        // opens does not appear under a still-open menu.
                        menu.hide();
                        action.doAction();
                    }
                });
                menu.getItems().add(item);
            }
            else
            {
                final Menu subMenu = new Menu(action.getName());
                for (final SurveyListUiAction subAction : subActions)
                {
                    final MenuItem item = new MenuItem(subAction.getName());
                    item.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event)
                        {
                            menu.hide();
                            subAction.doAction();
                        }
                    });
                    subMenu.getItems().add(item);
                }
                menu.getItems().add(subMenu);
            }

            if (action.isAddSeparatorAfter())
            {
                menu.getItems().add(new SeparatorMenuItem());
            }
        }
    }

    public void nameUpdated()
    {
        // Copies the model's map name into the header text.
        nameNode.setText(model.mapNameProperty().getValue());
    }

    /**
     * Does nothing when the model state matches the state last applied. This prevents the table
     * from being added to the VBox twice, which JavaFX rejects as a duplicate child. Otherwise it
     * adds or removes the table and swaps the arrow shape.
     */
    public void expandUpdated()
    {
        if (isExpanded != null && isExpanded && model.expandedProperty().get())
        {
            return;
        }
        if (isExpanded != null && !isExpanded && !model.expandedProperty().get())
        {
            return;
        }

        if (model.expandedProperty().get())
        {
            // Appended after the header, so the table appears below it.
            content.getChildren().add(tracksView);
            expander.getPoints().setAll(ARROW_POINTS_EXPANDED);
            isExpanded = true;
        }
        else
        {
            content.getChildren().remove(tracksView);
            expander.getPoints().setAll(ARROW_POINTS_HIDDEN);
            isExpanded = false;
        }
    }

    public TableView<SurveyListUiTrack> getTrackTable()
    {
        // Returns the table itself, so callers share its selection model with this view's
        // listeners.
        return tracksView;
    }

    public Parent getNode()
    {
        // The node to place in the surrounding layout: the header plus, while expanded, the table.
        return content;
    }
}
