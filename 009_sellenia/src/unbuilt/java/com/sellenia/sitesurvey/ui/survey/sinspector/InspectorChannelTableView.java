/*
 * Builds a read-only JavaFX table with one row per inspector channel and five columns: channel
 * number, radio count, overlap count, spectrum utilization and noise floor. Rows come from the
 * table model through a SortedList that follows the table's header sorting, and model change
 * events trigger a re-sort when a sorted column's data changes. Mouse handlers turn the hovered or
 * clicked cell into a set of radios, which becomes the band's highlighted radios after a 200 delay
 * or its selected radios on press. Leaving the table cancels any pending highlight and clears it.
 * A tooltip helper shows a per-channel overlap breakdown.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.survey.sinspector.util.NullTableSelectionModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.util.NullTableViewFocusModel;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class InspectorChannelTableView {

    private static final String ID = "SInspectorChannelTableView";
    /**
     * Names the delayed highlight task on the UI scheduler, so the exit handler can cancel it by
     * the same id.
     */
    private static final String highlightShowId = ID + ".HighlightShow";

    /**
     * Passed to setFixedCellSize, so every row gets this same height.
     */
    private static final double CHANNEL_TABLE_CELL_HEIGHT = 40.0;
    /**
     * Subtracted from the table width before it is shared among the columns, leaving room for a
     * vertical scrollbar.
     */
    private static final double SCROLLBAR_WIDTH = 22.0;

    /**
     * Kept as fields rather than locals because radiosInCell compares a cell's column against them
     * by reference to decide which radios the cell stands for.
     */
    private final TableColumn<InspectorChannel, Set<InspectorChannelOverlap>> channelOverlapColumn;
    private final TableColumn<InspectorChannel, Set<InspectorRadio>> numberOfRadiosColumn;
    
    private final TableView<InspectorChannel> table = new TableView<>();

    public InspectorChannelTableView(final InspectorChannelTableModel model) {
        table.setFixedCellSize(CHANNEL_TABLE_CELL_HEIGHT);
        table.getStyleClass().addAll("table-centered");
        // Swaps in the util focus and selection models and turns off keyboard traversal; clicks
        // are handled by the MOUSE_PRESSED handler below, not by table selection.
        table.setFocusModel(new NullTableViewFocusModel<>(table));
        table.setSelectionModel(new NullTableSelectionModel<>(table));
        table.setFocusTraversable(false);
        
        // Binding the SortedList comparator to the table's comparator lets header clicks reorder
        // only this view, while the model's own row list keeps its order.
        final SortedList<InspectorChannel> list = new SortedList<>(model.getRows());
        list.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(list);

        // Every row is an InspectorChannelTableRow sharing the inspector model;
        // getTableRowAncestor looks for exactly this type when it resolves the row under the
        // mouse.
        table.setRowFactory(new Callback<TableView<InspectorChannel>, TableRow<InspectorChannel>>() {

            @Override
            public TableRow<InspectorChannel> call(TableView<InspectorChannel> arg0) {
                return new InspectorChannelTableRow(model.getModel());
            }
        });
        
        final TableColumn<InspectorChannel, Channel> channelColumn = new TableColumn<InspectorChannel, Channel>(
                Messages.getString("SInspectorChannelTableView.ColumnHeaderChannel").toUpperCase());
        // PropertyValueFactory finds the "channel" property on InspectorChannel by reflection.
        channelColumn.setCellValueFactory(new PropertyValueFactory<>("channel"));
        channelColumn.setCellFactory(new Callback<TableColumn<InspectorChannel, Channel>, TableCell<InspectorChannel, Channel>>() {
            @Override
            public TableCell<InspectorChannel, Channel> call(TableColumn<InspectorChannel, Channel> arg0) {
                // The converters here and in the other columns are one-way: fromString returns
                // null, which is harmless because the table is never made editable.
                final StringConverter<Channel> converter = new StringConverter<Channel>() {

                    @Override
                    public Channel fromString(String arg0) {
                        return null;
                    }

                    @Override
                    public String toString(Channel arg0) {
                        // Only the primary channel number is shown.
                        return Integer.toString(arg0.getPrimaryNumber());
                    }
                };
                return new TextFieldTableCell<>(converter);
            };
        });
     
        numberOfRadiosColumn = new TableColumn<InspectorChannel, Set<InspectorRadio>>(
                Messages.getString("SInspectorChannelTableView.ColumnHeaderRadioCount").toUpperCase());
        numberOfRadiosColumn.setCellValueFactory(new PropertyValueFactory<>("radios"));
        numberOfRadiosColumn.setCellFactory(new Callback<TableColumn<InspectorChannel, Set<InspectorRadio>>, TableCell<InspectorChannel, Set<InspectorRadio>>>() {
            
            @Override
            public TableCell<InspectorChannel, Set<InspectorRadio>> call(TableColumn<InspectorChannel, Set<InspectorRadio>> arg0) {
                final StringConverter<Set<InspectorRadio>> converter = new StringConverter<Set<InspectorRadio>>() {

                    @Override
                    public Set<InspectorRadio> fromString(String arg0) {
                        return null;
                    }

                    @Override
                    public String toString(Set<InspectorRadio> arg0) {
                        // A missing radio set is shown as an empty cell rather than 0.
                        if (arg0 == null) {
                            return "";
                        }
                        return Integer.toString(arg0.size());
                    }
                    
                };
                return new TextFieldTableCell<>(converter);
            }
        });
        // Sorts by set size. For example, a row with 3 radios against one with 5 gives 3 - 5 = -2,
        // so the 3-radio row comes first in ascending order.
        numberOfRadiosColumn.setComparator((o1, o2) -> o1.size() - o2.size());

        channelOverlapColumn = new TableColumn<InspectorChannel, Set<InspectorChannelOverlap>>(
                Messages.getString("SInspectorChannelTableView.ColumnHeaderChannelOverlap").toUpperCase());
        channelOverlapColumn.setCellValueFactory(new PropertyValueFactory<>("channelOverlap"));
        channelOverlapColumn
                .setCellFactory(new Callback<TableColumn<InspectorChannel, Set<InspectorChannelOverlap>>, TableCell<InspectorChannel, Set<InspectorChannelOverlap>>>() {

                    @Override
                    public TableCell<InspectorChannel, Set<InspectorChannelOverlap>> call(TableColumn<InspectorChannel, Set<InspectorChannelOverlap>> arg0) {
                        final StringConverter<Set<InspectorChannelOverlap>> converter = new StringConverter<Set<InspectorChannelOverlap>>() {

                            @Override
                            public Set<InspectorChannelOverlap> fromString(String arg0) {
                                return null;
                            }

                            @Override
                            public String toString(Set<InspectorChannelOverlap> arg0) {
                                // As with the radio count, a missing overlap set shows as an empty
                                // cell.
                                if (arg0 == null) {
                                    return "";
                                }
                                return Integer.toString(arg0.size());
                            }

                        };
                        return new TextFieldTableCell<>(converter);
                    }
                });
        // Like the radio count column, sorts by the number of overlaps.
        channelOverlapColumn.setComparator((o1, o2) -> o1.size() - o2.size());

        final TableColumn<InspectorChannel, Percentage> spectrumColumn = new TableColumn<InspectorChannel, Percentage>(
                Messages.getString("SInspectorChannelTableView.ColumnHeaderSpectumUtilization").toUpperCase());
        // No custom comparator is set for this column, so it keeps the TableColumn default.
        spectrumColumn.setCellValueFactory(new PropertyValueFactory<>("spectrumUtilization"));
        spectrumColumn.setCellFactory(new Callback<TableColumn<InspectorChannel, Percentage>, TableCell<InspectorChannel, Percentage>>() {

            @Override
            public TableCell<InspectorChannel, Percentage> call(TableColumn<InspectorChannel, Percentage> arg0) {
                final StringConverter<Percentage> converter = new StringConverter<Percentage>() {

                    @Override
                    public Percentage fromString(String arg0) {
                        return null;
                    }

                    @Override
                    public String toString(Percentage arg0) {
                        return arg0.toString();
                    }

                };
                return new TextFieldTableCell<>(converter);
            }
        });
        
        final TableColumn<InspectorChannel, Power> noiseFloorColumn = new TableColumn<>(
                (Messages.getString("SInspectorChannelTableView.ColumnHeaderNoiseFloor") + " (dBm)").toUpperCase());
        noiseFloorColumn.setCellValueFactory(new PropertyValueFactory<>("noiseFloor"));
        noiseFloorColumn.setCellFactory(new Callback<TableColumn<InspectorChannel, Power>, TableCell<InspectorChannel, Power>>() {

            @Override
            public TableCell<InspectorChannel, Power> call(TableColumn<InspectorChannel, Power> arg0) {
                final StringConverter<Power> converter = new StringConverter<Power>() {

                    @Override
                    public Power fromString(String string) {
                        return null;
                    }

                    @Override
                    public String toString(Power power) {
                        // A power that is not known is shown as "N/A" instead of a dBm value.
                        if (power.isKnown()) {
                            return power.toDbmString();
                        }
        
                        return "N/A";
                    }
                    
                };

                final TextFieldTableCell<InspectorChannel, Power> cell = new TextFieldTableCell<>(converter);
                // Takes the text colour from the -text-color lookup in the active stylesheet.
                cell.setStyle("-fx-text-fill: -text-color");
                
                return cell;
            }
        });
        
        // Resize the columns so that they take up the entire width of the table.
        final SimpleDoubleProperty preferredColumnWidth = new SimpleDoubleProperty();
        // Splits the width left after the scrollbar into five equal parts, minus one pixel each.
        // For example, a 522 px table gives (522 - 22) / 5 - 1 = 99 px per column, so the five
        // columns use 495 px. All five prefWidths are bound to this one property, so they resize
        // together.
        table.widthProperty().addListener((observable, oldValue,
                newValue) -> preferredColumnWidth.set((newValue.doubleValue() - SCROLLBAR_WIDTH) * (1.0 / 5.0) - 1.0));
        channelColumn.prefWidthProperty().bind(preferredColumnWidth);
        numberOfRadiosColumn.prefWidthProperty().bind(preferredColumnWidth);
        channelOverlapColumn.prefWidthProperty().bind(preferredColumnWidth);
        spectrumColumn.prefWidthProperty().bind(preferredColumnWidth);
        noiseFloorColumn.prefWidthProperty().bind(preferredColumnWidth);

        // Orders noise floors by Power's own compareTo.
        noiseFloorColumn.setComparator((o1, o2) -> o1.compareTo(o2));

        // The order of these adds is the left-to-right order of the columns.
        table.getColumns().add(channelColumn);
        table.getColumns().add(numberOfRadiosColumn);
        table.getColumns().add(channelOverlapColumn);
        table.getColumns().add(spectrumColumn);
        table.getColumns().add(noiseFloorColumn);
        
        // Re-sort when the data of a sorted column changes.
        
        model.getSpectrumColumnChangeEvent().addUpdateListener(() -> {
            // Values changing inside the rows do not by themselves resort the view. An explicit
            // sort is done only when the changed column is part of the current sort order.
            if (table.getSortOrder().contains(spectrumColumn)) {
                table.sort();
            }
        });

        // The signal event covers the three signal-derived columns, so a re-sort happens if any of
        // them is in the sort order.
        model.getSignalColumnChangeEvent().addUpdateListener(() -> {
            if (table.getSortOrder().contains(numberOfRadiosColumn) || table.getSortOrder().contains(channelOverlapColumn)
                    || table.getSortOrder().contains(noiseFloorColumn)) {
                table.sort();
            }
        });

        // The factory returns null, meaning no tooltip, when the pointer is not inside a cell of a
        // channel row or the row holds no channel. Otherwise it shows the overlap breakdown for
        // that row, whichever column is hovered.
        new InspectorTooltipHelper(model.getModel(), ID, table, new InspectorTooltipHelper.TooltipFactory() {
            
            @Override
            public Tooltip createTooltip(MouseEvent event) {
                final TableCell<InspectorChannel, ?> cell = getTableCellAncestor(event);
                final InspectorChannelTableRow row = getTableRowAncestor(event);
                if (cell == null || row == null) {
                    return null;
                }

                final InspectorChannel channel = row.getChannel();
                if (channel == null) {
                    return null;
                }
                
                return buildChannelOverlapTooltip(channel.channelOverlapProperty().get());
            }
        });

        // Every move re-resolves the cell and row under the pointer and schedules the highlight
        // under the shared highlightShowId with a 200 delay.
        table.addEventHandler(MouseEvent.MOUSE_MOVED, (MouseEvent event) -> {
            final TableCell<InspectorChannel, ?> cell = getTableCellAncestor(event);
            final InspectorChannelTableRow row = getTableRowAncestor(event);
            if (cell == null || row == null) {
                return;
            }

            final TableColumn<InspectorChannel, ?> column = cell.getTableColumn();
            final InspectorChannel channel = row.getChannel();
            if (channel == null) {
                return;
            }

            // The task uses the column and channel captured at scheduling time. For a column other
            // than the radio count or overlap columns, radiosInCell returns an empty set, so the
            // task empties the highlight: retainAll keeps nothing and addAll adds nothing.
            model.getModel().getUiScheduler().schedule(highlightShowId, () -> {
                final Set<InspectorRadio> radios = radiosInCell(column, channel);

                final Set<InspectorRadio> highlightedRadios = model.getModel().highlightedRadiosProperty(model.getBand());
                // Each increment of the suspend counter is paired with a decrement in finally, so
                // the counter is restored even if a set operation throws.
                model.getModel().addToSuspendUpdatesCounter();
                try {
                    // Keep the existing order of the highlighted radios.
                    highlightedRadios.retainAll(radios);
                    highlightedRadios.addAll(radios);
                } finally {
                    model.getModel().subtractSuspendUpdatesCounter();
                }
            }, 200);
        });

        // A press on a radio-count or overlap cell makes that cell's radios the band's selection.
        table.addEventHandler(MouseEvent.MOUSE_PRESSED, (MouseEvent event) -> {
            final TableCell<InspectorChannel, ?> cell = getTableCellAncestor(event);
            final InspectorChannelTableRow row = getTableRowAncestor(event);
            if (cell == null || row == null) {
                return;
            }

            final TableColumn<InspectorChannel, ?> column = cell.getTableColumn();
            final InspectorChannel channel = row.getChannel();
            if (channel == null) {
                return;
            }

            final Set<InspectorRadio> radios = radiosInCell(column, channel);

            final Set<InspectorRadio> selectedRadios = model.getModel().selectedRadiosProperty(model.getBand());
            // Toggle test: the set must be non-empty, so pressing a column that maps to no radios
            // never takes this branch.
            if (!radios.isEmpty() && radios.equals(selectedRadios)) {
                // Clicking the current selection again clears it.
                selectedRadios.clear();
            } else {
                // Replaces the selection in place. For example, selected {A, B} and a cell with
                // {B, C}: retainAll leaves {B}, then addAll gives {B, C}, so B keeps its place.
                // Pressing any other column yields an empty set and empties the selection.
                model.getModel().addToSuspendUpdatesCounter();
                try {
                    // Keep the existing order in the selected radios when adding radios.
                    selectedRadios.retainAll(radios);
                    selectedRadios.addAll(radios);
                } finally {
                    model.getModel().subtractSuspendUpdatesCounter();
                }
                
            }
        });

        table.addEventHandler(MouseEvent.MOUSE_EXITED, (MouseEvent event) -> {
            // Cancelling first stops a task scheduled by the last move from re-adding highlights
            // after the pointer has left.
            model.getModel().getUiScheduler().cancel(highlightShowId);
            final Set<InspectorRadio> highlightedRadios = model.getModel().highlightedRadiosProperty(model.getBand());
            highlightedRadios.clear();
        });
    }
    
    /**
     * Maps a cell to radios by comparing its column by reference. The radio count column gives all
     * radios on the channel, and the overlap column gives the radio of each overlap, with
     * duplicates merged by the HashSet. Any other column gives an empty set. A fresh set is
     * returned, so callers can change it without touching the channel's own set.
     */
    private Set<InspectorRadio> radiosInCell(TableColumn<InspectorChannel, ?> column,
            InspectorChannel channel) {
        Set<InspectorRadio> radios = new HashSet<>();

        if (column == numberOfRadiosColumn) {
            radios.addAll(channel.radiosProperty().get());
        } else if (column == channelOverlapColumn) {
            for (InspectorChannelOverlap channelOverlap : channel.channelOverlapProperty().get()) {
                radios.add(channelOverlap.getRadio());
            }
        }

        return radios;
    }

    /**
     * Walks up the parent chain from the event target, since the target can be a node nested
     * inside the row. Returns null when no InspectorChannelTableRow encloses it, for example over
     * the header.
     */
    InspectorChannelTableRow getTableRowAncestor(MouseEvent event) {
        Node node = (Node) event.getTarget();
        while (node != null) {
            if (node instanceof InspectorChannelTableRow) {
                return (InspectorChannelTableRow) node;
            }
            node = node.getParent();
        }
        return null;
    }
    
    /**
     * Same walk as above, returning the nearest enclosing TableCell, or null if there is none.
     */
    TableCell<InspectorChannel, ?> getTableCellAncestor(MouseEvent event) {
        Node node = (Node) event.getTarget();
        while (node != null) {
            if (node instanceof TableCell) {
                return (TableCell<InspectorChannel, ?>) node;
            }
            node = node.getParent();
        }
        return null;
    }
    
    /**
     * Builds a grid with a title row spanning all four columns, a header row, and then one row per
     * overlap. autoHide is off, so hiding is left to the tooltip helper.
     */
    Tooltip buildChannelOverlapTooltip(Set<InspectorChannelOverlap> overlaps) {
        Tooltip tooltip = new Tooltip();
        tooltip.setAutoHide(false);

        GridPane grid = new GridPane();
        grid.setHgap(4);
        grid.setVgap(4);

        int row = 0;
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorChannelTableView.NumberOfOverlappingChannels")
                .replace("${count}", Integer.toString(overlaps.size())), true), 0, row, 4, 1);
        row++;
        
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorChannelTableView.OverlapType"), true), 0, row);
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorChannelTableView.OverlapRadio"), true), 1, row);
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorChannelTableView.OverlapChannel"), true), 2, row);
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorChannelTableView.OverlapPercentage"), true), 3, row);
        row++;
        
        // Copied into a list so the entries can be sorted without changing the channel's own set.
        final List<InspectorChannelOverlap> sortedOverlaps = new ArrayList<>(overlaps);
        Collections.sort(sortedOverlaps, new Comparator<InspectorChannelOverlap>() {
            @Override
            public int compare(InspectorChannelOverlap entry1, InspectorChannelOverlap entry2) {
                // Orders by overlap type, then by radio name when the types compare equal, so
                // equal-type rows appear alphabetically by radio.
                int result = entry1.getOverlap().getType().compareTo(entry2.getOverlap().getType());
                if (result == 0) {
                    result = entry1.getRadio().getRadioName().compareTo(entry2.getRadio().getRadioName());
                }
                return result;
            }
        });

        for (InspectorChannelOverlap overlap : sortedOverlaps) {
            grid.add(InspectorUtils.createTooltipText(overlap.getOverlap().getType().getDisplayName(), false), 0, row);
            grid.add(InspectorUtils.createTooltipText(overlap.getRadio().getRadioName(), false), 1, row);
            grid.add(InspectorUtils.createTooltipText(overlap.getRadio().getChannelDescription(), false), 2, row);
            // The raw overlap percentage is wrapped in a Percentage so it is formatted the same
            // way as the spectrum column.
            grid.add(InspectorUtils.createTooltipText(new Percentage(overlap.getOverlap().getPercentage()).toString(), false), 3, row);
            row++;
        }
        
        tooltip.setGraphic(grid);

        return tooltip;
    }

    /**
     * Exposes the table node so callers can place it in a layout; everything else is wired up in
     * the constructor.
     */
    public TableView<InspectorChannel> getTable() {
        return table;
    }
    
}
