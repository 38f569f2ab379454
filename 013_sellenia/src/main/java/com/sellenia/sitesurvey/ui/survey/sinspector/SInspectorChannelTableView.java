/*
 * Builds a JavaFX table with one row per channel from a channel table model, showing primary
 * channel number, radio count, overlap count, spectrum utilization and noise floor. The rows come
 * from the model's row list wrapped in a SortedList bound to the table's comparator, so header
 * clicks reorder only the view; the model's spectrum and signal change events re-sort only when an
 * affected column is part of the sort order. Mouse handlers turn the hovered or pressed cell into
 * a set of radios through radiosInCell and write it into the shared model's highlighted or
 * selected radio set for the table's band. A tooltip helper shows each channel's overlap
 * breakdown, built by buildChannelOverlapTooltip.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.commons.event.UpdateListener;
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

import javafx.collections.transformation.SortedList;
import javafx.geometry.Insets;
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

public class SInspectorChannelTableView {

    /**
     * Key passed to the tooltip helper and prefix of the scheduler task id below.
     */
    private static final String ID = "SInspectorChannelTableView";

    /**
     * Task id for the delayed hover highlight; MOUSE_EXITED cancels by this same id, so a pending
     * highlight can be dropped when the pointer leaves.
     */
    private static final String highlightShowId = ID + ".HighlightShow";

    private final SInspectorStyle style;

    /**
     * Package-private and exposed through getTable for embedding in a layout.
     */
    final TableView<SInspectorChannel> table;

    /**
     * Kept as fields because radiosInCell compares the clicked column against them by identity,
     * and the signal listener checks whether they are in the sort order.
     */
    final TableColumn<SInspectorChannel, Set<SInspectorChannelOverlap>> channelOverlapColumn;
    final TableColumn<SInspectorChannel, Set<SInspectorRadio>> numberOfRadiosColumn;

    public SInspectorChannelTableView(SInspectorStyle style, final SInspectorChannelTableModel tableModel) {
        this.style = style;
        table = new TableView<>();
        // A fixed cell size of 20 makes every row the same height. Row selection in the table
        // itself is not used; the MOUSE_PRESSED handler keeps the selection in the model's
        // selected-radios set instead.
        table.setFixedCellSize(20.0);
        table.setPadding(new Insets(1.0, 1.0, 1.0, 1.0));
        table.getStyleClass().add("survey-inspector-table");
        table.setFocusModel(new NullTableViewFocusModel<>(table));
        table.setSelectionModel(new NullTableSelectionModel<>(table));
        table.setFocusTraversable(false);

        // The SortedList reads from the model's rows without changing them, and its comparator
        // follows whatever columns the user has sorted by.
        SortedList<SInspectorChannel> sortedList = new SortedList<>(tableModel.getRows());
        sortedList.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedList);

        // Every row is an SInspectorChannelTableRow, which getTableRowAncestor depends on to find
        // the channel under the mouse; empty rows still use this type, so callers check getChannel
        // for null.
        table.setRowFactory(new Callback<TableView<SInspectorChannel>, TableRow<SInspectorChannel>>() {
            @Override
            public TableRow<SInspectorChannel> call(TableView<SInspectorChannel> param) {
                return new SInspectorChannelTableRow(tableModel.getModel());
            }
        });

        TableColumn<SInspectorChannel, Channel> channelColumn = new TableColumn<>(
            Messages.getString("SInspectorChannelTableView.ColumnHeaderChannel")); //$NON-NLS-1$
        // PropertyValueFactory looks up the "channel" property of SInspectorChannel by name, so
        // renaming that property breaks the column without a compile error.
        channelColumn.setCellValueFactory(new PropertyValueFactory<>("channel")); //$NON-NLS-1$
        channelColumn.setCellFactory(new Callback<TableColumn<SInspectorChannel, Channel>, TableCell<SInspectorChannel, Channel>>() {
            @Override
            public TableCell<SInspectorChannel, Channel> call(TableColumn<SInspectorChannel, Channel> param) {
                // The converter only displays values; fromString returns null because the cells
                // are never edited. A channel whose primary number is 36 shows as "36".
                StringConverter<Channel> converter = new StringConverter<Channel>() {
                    @Override
                    public Channel fromString(String string) {
                        return null;
                    }

                    @Override
                    public String toString(Channel object) {
                        return Integer.toString(object.getPrimaryNumber());
                    }
                };
                TextFieldTableCell<SInspectorChannel, Channel> tableCell = new TextFieldTableCell<>(converter);
                tableCell.setPadding(new Insets(1.0, 0.0, 0.0, 1.0));
                return tableCell;
            }
        });

        numberOfRadiosColumn = new TableColumn<>(
            Messages.getString("SInspectorChannelTableView.ColumnHeaderRadioCount")); //$NON-NLS-1$
        numberOfRadiosColumn.setCellValueFactory(new PropertyValueFactory<>("radios")); //$NON-NLS-1$
        numberOfRadiosColumn
            .setCellFactory(new Callback<TableColumn<SInspectorChannel, Set<SInspectorRadio>>, TableCell<SInspectorChannel, Set<SInspectorRadio>>>() {
                @Override
                public TableCell<SInspectorChannel, Set<SInspectorRadio>> call(
                        TableColumn<SInspectorChannel, Set<SInspectorRadio>> param) {
                    StringConverter<Set<SInspectorRadio>> converter = new StringConverter<Set<SInspectorRadio>>() {
                        @Override
                        public Set<SInspectorRadio> fromString(String string) {
                            return null;
                        }

                        @Override
                        public String toString(Set<SInspectorRadio> rawRadios) {
                            // A null set shows as blank text rather than "0".
                            if (rawRadios == null) {
                                return ""; //$NON-NLS-1$
                            }
                            return Integer.toString(rawRadios.size());
                        }
                    };
                    TextFieldTableCell<SInspectorChannel, Set<SInspectorRadio>> tableCell = new TextFieldTableCell<>(converter);
                    tableCell.setPadding(new Insets(1.0, 0.0, 0.0, 1.0));
                    return tableCell;
                }
            });
        // Sorts by set size; sizes are never negative, so the subtraction cannot overflow. A set
        // of 3 against a set of 5 gives -2, putting 3 first in ascending order.
        numberOfRadiosColumn.setComparator((r1s, r2s) -> {
            return r1s.size() - r2s.size();
        });

        channelOverlapColumn = new TableColumn<>(
            Messages.getString("SInspectorChannelTableView.ColumnHeaderChannelOverlap")); //$NON-NLS-1$
        channelOverlapColumn.setCellValueFactory(new PropertyValueFactory<>("channelOverlap")); //$NON-NLS-1$
        channelOverlapColumn
            .setCellFactory(new Callback<TableColumn<SInspectorChannel, Set<SInspectorChannelOverlap>>, TableCell<SInspectorChannel, Set<SInspectorChannelOverlap>>>() {
                @Override
                public TableCell<SInspectorChannel, Set<SInspectorChannelOverlap>> call(
                        TableColumn<SInspectorChannel, Set<SInspectorChannelOverlap>> param) {
                    StringConverter<Set<SInspectorChannelOverlap>> converter = new StringConverter<Set<SInspectorChannelOverlap>>() {
                        @Override
                        public Set<SInspectorChannelOverlap> fromString(String string) {
                            return null;
                        }

                        @Override
                        public String toString(Set<SInspectorChannelOverlap> rawRadios) {
                            if (rawRadios == null) {
                                return ""; //$NON-NLS-1$
                            }
                            return Integer.toString(rawRadios.size());
                        }
                    };
                    TextFieldTableCell<SInspectorChannel, Set<SInspectorChannelOverlap>> tableCell = new TextFieldTableCell<>(converter);
                    tableCell.setPadding(new Insets(1.0, 0.0, 0.0, 1.0));
                    return tableCell;
                }
            });
        // Same size-based ordering as the radio count column: more overlaps sort later in
        // ascending order.
        channelOverlapColumn.setComparator((r1s, r2s) -> {
            return r1s.size() - r2s.size();
        });

        TableColumn<SInspectorChannel, Percentage> spectrumUtilizationColumn = new TableColumn<>(
            Messages.getString("SInspectorChannelTableView.ColumnHeaderSpectumUtilization")); //$NON-NLS-1$
        spectrumUtilizationColumn.setCellValueFactory(new PropertyValueFactory<>("spectrumUtilization")); //$NON-NLS-1$
        spectrumUtilizationColumn
            .setCellFactory(new Callback<TableColumn<SInspectorChannel, Percentage>, TableCell<SInspectorChannel, Percentage>>() {
                @Override
                public TableCell<SInspectorChannel, Percentage> call(TableColumn<SInspectorChannel, Percentage> param) {
                    StringConverter<Percentage> converter = new StringConverter<Percentage>() {
                        @Override
                        public Percentage fromString(String string) {
                            return null;
                        }

                        @Override
                        public String toString(Percentage object) {
                            return object.toString();
                        }
                    };
                    TextFieldTableCell<SInspectorChannel, Percentage> tableCell = new TextFieldTableCell<>(converter);
                    tableCell.setPadding(new Insets(1.0, 0.0, 0.0, 1.0));
                    return tableCell;
                }
            });

        TableColumn<SInspectorChannel, Power> noiseFloorColumn = new TableColumn<>(
            Messages.getString("SInspectorChannelTableView.ColumnHeaderNoiseFloor")); //$NON-NLS-1$
        noiseFloorColumn.setCellValueFactory(new PropertyValueFactory<>("noiseFloor")); //$NON-NLS-1$
        noiseFloorColumn.setCellFactory(new Callback<TableColumn<SInspectorChannel, Power>, TableCell<SInspectorChannel, Power>>() {
            @Override
            public TableCell<SInspectorChannel, Power> call(TableColumn<SInspectorChannel, Power> param) {
                StringConverter<Power> converter = new StringConverter<Power>() {
                    @Override
                    public Power fromString(String string) {
                        return null;
                    }

                    @Override
                    public String toString(Power p) {
                        // Unknown power shows "N/A"; a known value shows its dBm text followed by
                        // " dBm".
                        if (p.isKnown()) {
                            return p.toDbmString() + " dBm"; //$NON-NLS-1$
                        }
                        return "N/A"; //$NON-NLS-1$
                    }
                };
                TextFieldTableCell<SInspectorChannel, Power> tableCell = new TextFieldTableCell<>(converter);
                tableCell.setPadding(new Insets(1.0, 0.0, 0.0, 1.0));
                return tableCell;
            }
        });

        // The widths add up to 4 × 0.17 + 0.32 = 1.0 of the table width. At width 500 each narrow
        // column gets 84 and the noise floor column 159, totalling 495, so subtracting 1 keeps the
        // columns just inside the table.
        channelColumn.prefWidthProperty().bind(table.widthProperty().multiply(0.17).subtract(1.0));
        numberOfRadiosColumn.prefWidthProperty().bind(table.widthProperty().multiply(0.17).subtract(1.0));
        channelOverlapColumn.prefWidthProperty().bind(table.widthProperty().multiply(0.17).subtract(1.0));
        spectrumUtilizationColumn.prefWidthProperty().bind(table.widthProperty().multiply(0.17).subtract(1.0));
        noiseFloorColumn.prefWidthProperty().bind(table.widthProperty().multiply(0.32).subtract(1.0));

        // Orders noise floor by Power's own compareTo.
        noiseFloorColumn.setComparator((left, right) -> {
            return left.compareTo(right);
        });

        table.getColumns().add(channelColumn);
        table.getColumns().add(numberOfRadiosColumn);
        table.getColumns().add(channelOverlapColumn);
        table.getColumns().add(spectrumUtilizationColumn);
        table.getColumns().add(noiseFloorColumn);

        // When spectrum values change, the table sorts again only if the spectrum column takes
        // part in the current sort order, so the rows follow the changed values.
        tableModel.getSpectrumColumnChangeEvent().addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                if (table.getSortOrder().contains(spectrumUtilizationColumn)) {
                    table.sort();
                }
            }
        });

        // Signal changes can affect radio counts, overlaps and noise floor, so any of these three
        // columns in the sort order triggers a re-sort.
        tableModel.getSignalColumnChangeEvent().addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                if (table.getSortOrder().contains(numberOfRadiosColumn) || table.getSortOrder().contains(channelOverlapColumn)
                    || table.getSortOrder().contains(noiseFloorColumn)) {
                    table.sort();
                }
            }
        });

        // Every cell in a channel row gets the same overlap tooltip, whatever its column. The
        // factory returns null when the pointer is not over a cell inside a row that holds a
        // channel.
        new SInspectorTooltipHelper(tableModel.getModel(), ID, table, new SInspectorTooltipHelper.TooltipFactory() {
            @Override
            public Tooltip createTooltip(MouseEvent event) {
                TableCell<SInspectorChannel, ?> tableCell = getTableCellAncestor(event);
                SInspectorChannelTableRow tableRow = getTableRowAncestor(event);
                if (tableCell != null && tableRow != null) {
                    SInspectorChannel appearance = tableRow.getChannel();
                    if (appearance == null) {
                        return null;
                    }
                    return buildChannelOverlapTooltip(appearance.channelOverlapProperty().get(), appearance);
                }

                return null;
            }
        });

        // Hovering is debounced: the radios are worked out inside the scheduled task, after a
        // delay of 200, not at the moment of the move event.
        table.addEventHandler(MouseEvent.MOUSE_MOVED, (event) -> {
            TableCell<SInspectorChannel, ?> tableCell = getTableCellAncestor(event);
            SInspectorChannelTableRow tableRow = getTableRowAncestor(event);
            if (tableCell == null || tableRow == null) {
                return; // mouse not over specific table cell and row
            }
            TableColumn<SInspectorChannel, ?> column = tableCell.getTableColumn();
            SInspectorChannel appearance = tableRow.getChannel();
            if (appearance == null) {
                return;
            }
            // Each move schedules under the same highlightShowId, which MOUSE_EXITED uses to
            // cancel.
            tableModel.getModel().getUiScheduler().schedule(highlightShowId, () -> {
                Set<SInspectorRadio> radios = radiosInCell(column, appearance);
                Set<SInspectorRadio> set = tableModel.getModel().highlightedRadiosProperty(tableModel.getBand());
                // The suspend counter is raised before the bulk change and lowered in finally, so
                // it returns to its old value even if the update throws.
                tableModel.getModel().suspendUpdatesCtr().set(tableModel.getModel().suspendUpdatesCtr().get() + 1);
                try {
                    // Replace the highlighted radios with the radios of the hovered cell
                    set.retainAll(radios);
                    // With highlighted {A, B} and hovered radios {B, C}, retainAll leaves {B} and
                    // addAll gives {B, C}; B stays in the set throughout.
                    set.addAll(radios);
                } finally {
                    tableModel.getModel().suspendUpdatesCtr().set(tableModel.getModel().suspendUpdatesCtr().get() - 1);
                }
            }, 200);
        });

        // Pressing toggles the selection. Pressing a cell whose radios already form the whole
        // selection clears it; any other press replaces the selection with that cell's radios. A
        // cell outside the radio and overlap columns gives an empty set, so the else branch leaves
        // the selection empty.
        table.addEventHandler(MouseEvent.MOUSE_PRESSED, (event) -> {
            TableCell<SInspectorChannel, ?> tableCell = getTableCellAncestor(event);
            SInspectorChannelTableRow tableRow = getTableRowAncestor(event);
            if (tableCell == null || tableRow == null) {
                return; // not clicked on a specific cell or row
            }
            TableColumn<SInspectorChannel, ?> column = tableCell.getTableColumn();
            SInspectorChannel appearance = tableRow.getChannel();
            if (appearance == null) {
                return;
            }
            Set<SInspectorRadio> radios = radiosInCell(column, appearance);
            Set<SInspectorRadio> set = tableModel.getModel().selectedRadiosProperty(tableModel.getBand());

            // The isEmpty check stops an empty cell from counting as a match when the selection is
            // also empty; the else branch then keeps the selection empty.
            if (!radios.isEmpty() && radios.equals(set)) {
                set.clear();
            } else {
                tableModel.getModel().suspendUpdatesCtr().set(tableModel.getModel().suspendUpdatesCtr().get() + 1);
                try {
                    // Same retain-then-add replacement as the hover task, guarded by the suspend
                    // counter in the same way.
                    set.retainAll(radios);
                    set.addAll(radios);
                } finally {
                    tableModel.getModel().suspendUpdatesCtr().set(tableModel.getModel().suspendUpdatesCtr().get() - 1);
                }
            }
        });

        // Cancelling first stops a pending hover task from highlighting radios again after the
        // highlights are cleared.
        table.addEventHandler(MouseEvent.MOUSE_EXITED, (event) -> {
            tableModel.getModel().getUiScheduler().cancel(highlightShowId);
            tableModel.getModel().highlightedRadiosProperty(tableModel.getBand()).clear();
        });

    }

    /**
     * Only the radio count and overlap columns map to radios: the channel's radios, or the radio
     * of each overlap. Any other column gives an empty set. A new HashSet is returned each call,
     * so callers can compare it with the model's sets without sharing them.
     */
    private Set<SInspectorRadio> radiosInCell(TableColumn<SInspectorChannel, ?> column, SInspectorChannel appearance) {
        Set<SInspectorRadio> radios = new HashSet<>();
        if (column == numberOfRadiosColumn) {
            radios.addAll(appearance.radiosProperty().get());
        } else if (column == channelOverlapColumn) {
            for (SInspectorChannelOverlap ol : appearance.channelOverlapProperty().get()) {
                radios.add(ol.getRadio());
            }
        }
        return radios;
    }

    /**
     * Walks up the parent chain from the event target to the nearest row. Returns null when the
     * target is not inside a row, for example on a header or on empty space below the rows.
     */
    SInspectorChannelTableRow getTableRowAncestor(MouseEvent event) {
        Node node = (Node) event.getTarget();
        while (node != null) {
            if (node instanceof SInspectorChannelTableRow) {
                return (SInspectorChannelTableRow) node;
            }
            node = node.getParent();
        }
        return null;
    }

    /**
     * Returns the nearest enclosing TableCell. The cast is unchecked and assumes every cell in
     * this table belongs to an SInspectorChannel column.
     */
    TableCell<SInspectorChannel, ?> getTableCellAncestor(MouseEvent event) {
        Node node = (Node) event.getTarget();
        while (node != null) {
            if (node instanceof TableCell<?, ?>) {
                return (TableCell<SInspectorChannel, ?>) node;
            }
            node = node.getParent();
        }
        return null;
    }

    /**
     * Builds a four-column grid. The first line is a summary spanning all four columns, the second
     * holds the column headings, and then there is one line per overlap. Auto-hide is turned off,
     * so the tooltip helper decides when it closes.
     */
    Tooltip buildChannelOverlapTooltip(Set<SInspectorChannelOverlap> overlaps, SInspectorChannel appearance) {
        Tooltip tooltip = new Tooltip();
        tooltip.setAutoHide(false);

        GridPane grid = new GridPane();
        grid.setHgap(4.0);
        grid.setVgap(4.0);

        int row = 0;
        String text = Messages.getString("SInspectorChannelTableView.NumberOfOverlappingChannels"); //$NON-NLS-1$
        // For three overlaps, the "${count}" placeholder in the localized text becomes "3".
        text = text.replace("${count}", Integer.toString(overlaps.size())); //$NON-NLS-1$
        // Placed at column 0 of the current row, spanning 4 columns and 1 row.
        grid.add(SInspectorUtils.createTootipText(style, text, true), 0, row, 4, 1);
        row++;

        grid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorChannelTableView.OverlapType"), true), 0, row);
        grid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorChannelTableView.OverlapRadio"), true), 1, row);
        grid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorChannelTableView.OverlapChannel"), true), 2, row);
        grid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorChannelTableView.OverlapPercentage"), true), 3, row);

        row++;
        // The overlaps are copied into a list so they can be sorted, first by overlap type and
        // then by radio name. Collections.sort is stable, so entries with equal type and name keep
        // the set's iteration order.
        List<SInspectorChannelOverlap> sortedOverlaps = new ArrayList<>(overlaps);
        Collections.sort(sortedOverlaps, new Comparator<SInspectorChannelOverlap>() {
            @Override
            public int compare(SInspectorChannelOverlap o1, SInspectorChannelOverlap o2) {
                int comp = o1.getOverlap().getType().compareTo(o2.getOverlap().getType());
                if (comp == 0) {
                    comp = o1.getRadio().getRadioName().compareTo(o2.getRadio().getRadioName());
                }
                return comp;
            }
        });
        for (SInspectorChannelOverlap overlap : sortedOverlaps) {
            grid.add(SInspectorUtils.createTootipText(style, overlap.getOverlap().getType().getDisplayName(), false), 0, row);
            grid.add(SInspectorUtils.createTootipText(style, overlap.getRadio().getRadioName(), false), 1, row);
            grid.add(SInspectorUtils.createTootipText(style, overlap.getRadio().getChannelDescription(), false), 2, row);
            // The raw overlap percentage is wrapped in a Percentage so it shows in the same format
            // as the utilization column.
            grid.add(SInspectorUtils.createTootipText(style, new Percentage(overlap.getOverlap().getPercentage()).toString(), false), 3, row);
            row++;
        }

        tooltip.setGraphic(grid);
        return tooltip;
    }

    public TableView<SInspectorChannel> getTable() {
        return table;
    }

}
