/*
 * Shows the radios relevant to the inspector's current frequency band as a tree: one node per map,
 * with the map's radios beneath it, inside an inspector section with a sortable column header and
 * a help message for empty results. Each refresh goes through updateContents, which picks the
 * radios from point-inspection measurements, from the marker model's relevant radios, or from
 * every Wi-Fi or BLE radio, applying the access point filter in each case. It then hands them to
 * updateRadioList, which updates the sort state, rebuilds the tree per map and copies the access
 * point service's radio group into the tree selection. Row clicks go the other way and write the
 * clicked or selected radios back into that radio group. The sort column, the reverse flag and the
 * radio-to-row map are shared between the list, the column headers and the selection sync.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.InspectorMarkerModel;
import com.sellenia.sitesurvey.heatmap.type.AbstractSignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalToNoiseHeatmapType;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.NonHiddenRadioPredicate;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.accesspoint.list.SelectedAccessPointsContextMenu;
import com.sellenia.sitesurvey.ui.heatmap.EffectiveNoiseType;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.sitesurvey.ui.lists.ListTreeCell;
import com.sellenia.sitesurvey.ui.lists.MapBasedListView;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorRadio;
import com.sellenia.sitesurvey.ui.survey.sinspector.RadioItemSorting;
import com.sellenia.sitesurvey.ui.survey.sinspector.RadioPowerValue;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ActionRegistry;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.MapService;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.support.ReportingHooks;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.repository.AtomicAwareRepositoryListener;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.capacity.NoiseFloorModel;
import com.sellenia.wifi.FrequencyBand;
import com.google.common.collect.ImmutableMap;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectorRadioListView extends MapBasedListView<RadioTreeItem> {
    private static final Logger LOG = LoggerFactory.getLogger(InspectorRadioListView.class);

    /**
     * Column index used when no header sort is active; it is the RSSI column in the comparator map
     * and in the header.
     */
    private static final int DEFAULT_SORT_COLUMN = 5;
    /**
     * Column index to name reported to analytics on each refresh; indices missing here are
     * reported as "Default".
     */
    private static final ImmutableMap<Integer, String> SORT_COLUMN_NAMES = ImmutableMap.of(
        1, "Name",
        2, "Tech",
        3, "Channel",
        4, "SNR",
        5, "RSSI");

    private final MapService mapService;
    private final InspectorMarkerModel markerModel;
    private final AccessPointEditor accessPointService;
    private final HeatmapSystem heatmapSystem;
    private final ReportingHooks analyticsService;
    private final BooleanProperty inspectingSurveyProperty;
    /**
     * Descending flag for the current sort column; the same property object is handed to every
     * comparator built in setupSortingComparators.
     */
    final BooleanProperty sortReverse = new SimpleBooleanProperty(false);
    /**
     * Radio to its current row, rebuilt by each updateRadioList, so group members that are not
     * listed have no entry and stay unselected.
     */
    private final Map<Radio, TreeItem<RadioTreeItem>> radioToTreeItemMap = new HashMap<>();

    private final TreeView<RadioTreeItem> treeView;
    private final InspectorSectionView inspectorView;
    private final GridPane radioTableHeaderContainer;
    private PointInspectionHeaderView inspectorHeaderView;
    private SelectedAccessPointsContextMenu selectedAccessPointsContextMenu;

    private VBox treeViewBox;
    private BorderPane helpTextContainer;

    private Label helpTextLabel;
    private Map<Integer, Comparator<Radio>> columnIndicesToComparators;
    private Set<HelpState> helpStates;
    private InspectorRadioListController radioListController;

    /**
     * Empty means no header sort, and the default column is used; otherwise it holds the 1–5
     * header index last chosen.
     */
    Optional<Integer> sortColumn = Optional.empty();
    /**
     * Screen point of the open context menu, set by a right click and cleared by a left click or
     * by any menu action.
     */
    private Point2D contextMenuLocation;
    private TreeItem<RadioTreeItem> rootItem;

    public InspectorRadioListView(SiteSurveyApplication application,
                                  InspectorModel inspectorModel,
                                  WindowContext windowContext,
                                  BooleanProperty inspectingSurveyProperty,
                                  ActionRegistry actionRegistry) {
        super(application.getMapRepository(), application.getActiveMapSelection());
        this.mapService = application.getMapService();
        this.markerModel = application.getInspectorMarkerModel();
        this.accessPointService = application.getAccessPointService();
        this.analyticsService = application.getAnalyticsService();
        this.heatmapSystem = application.getHeatmapSystem();
        this.inspectingSurveyProperty = inspectingSurveyProperty;

        // setupContentStructure must run first because it creates treeViewBox, inspectorHeaderView
        // and radioListController, which the tree view, the cell factory and the listeners below
        // all use.
        VBox pane = setupContentStructure(
            application.getTxPowerUnitSelection(), application.getLengthUnitSelection(),
            windowContext, actionRegistry, application.getProjectService()
        );
        this.inspectorView = createInspectorView(inspectorModel);
        inspectorView.setContent(pane);
        inspectorView.bindToViewSize(pane);

        // The header binds its width to the inspector view, so it can only be built after
        // inspectorView is assigned.
        this.radioTableHeaderContainer = initHeaderContainer();
        this.treeView = createTreeView();

        // The tree fills the box height minus a fixed 26, the remainder going to the column header
        // placed above it in the same box.
        LayoutUtil.bindPaneHeight(treeView, treeViewBox.heightProperty().subtract(26));
        radioListController.addRadioTableComponents(radioTableHeaderContainer, treeView);

        setupListeners(inspectorModel, application.getProjectService());
        setupSortingComparators();
    }

    @NotNull
    private InspectorSectionView createInspectorView(InspectorModel inspectorModel) {
        // Anonymous section whose clear() does nothing and whose band change collapses any open
        // radio details before rebuilding the list for the new band.
        return new InspectorSectionView(inspectorModel) {
            @Override
            public void clear() {
            }
            @Override
            protected void bandChanged() {
                hideRadioDetailsView();
                updateContents(Optional.empty());
            }
        };
    }

    public InspectorSectionView getInspectorView() {
        return inspectorView;
    }

    /**
     * Builds the root, the cells, the escape key handling and the context menu; the hidden and
     * null map items are created here before any list update looks them up.
     */
    private TreeView<RadioTreeItem> createTreeView() {
        rootItem = new TreeItem<>(new RadioTreeItem());
        TreeView<RadioTreeItem> treeView = new TreeView<>(rootItem);
        setupMapTreeView(treeView, SelectionMode.MULTIPLE);

        // Each cell gets the controller and the inspection flag, plus a callback that records a
        // map node's expanded state so rebuilds can restore it.
        treeView.setCellFactory(cellView ->
                new RadioTreeCell(radioListController, inspectingSurveyProperty,
                        (map, expanded) -> setMapExpanded(map, expanded)));
        createHiddenMapItem();
        createNullMapItem();
        treeView.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode() == KeyCode.ESCAPE) {
                radioListController.collapseRadioDetails();
            }
        });

        selectedAccessPointsContextMenu = new SelectedAccessPointsContextMenu(accessPointService);
        selectedAccessPointsContextMenu.setOnAction(actionEvent -> contextMenuLocation = null);

        return treeView;
    }

    @Override
    protected RadioTreeItem createListTreeItem(com.sellenia.survey.model.map.Map map) {
        return new RadioTreeItem(map);
    }

    /**
     * Syncs a row click into the access point service's radio group, which then pushes the change
     * back into the tree selection through its update listener; clicks on map rows or empty cells
     * do nothing.
     */
    @Override
    public void clickRow(MouseEvent event, ListTreeCell<RadioTreeItem> cell) {
        contextMenuLocation = null;

        RadioTreeCell radioTreeCell = (RadioTreeCell) cell;
        TreeItem<RadioTreeItem> treeItem = radioTreeCell.getTreeItem();
        RadioTreeItem radioTreeItem = treeItem != null ? treeItem.getValue() : null;

        Radio radio = radioTreeItem != null ? radioTreeItem.getRadio() : null;
        if (radio == null) {
            return;
        }

        // Turn on special action key functionality, which tweaks context menu contents
        boolean specialActionKeyDown = ShortcutKeyUtility.isSpecialActionKeyDown(event);

        boolean isRightClick = com.sellenia.ui.event.MouseEvent.isRightClick(event);
        boolean radioSelected = accessPointService.getRadioGroup().contains(radio);
        if (isRightClick) {
            // A right click on a radio already in the group keeps the whole group, so the menu
            // acts on every selected radio.
            if (!radioSelected) {
                // If right-clicking on unselected row, select only that.
                accessPointService.replaceRadioGroup(Collections.singletonList(radio));
            }

            contextMenuLocation = new Point2D(event.getScreenX(), event.getScreenY());
            selectedAccessPointsContextMenu.updateContents(radioTreeCell, specialActionKeyDown);
            selectedAccessPointsContextMenu.show(radioTreeCell,
                contextMenuLocation.getX(),
                contextMenuLocation.getY());
        }
        else {
            // Deselect/select according to current user selection
            List<Radio> selectedRadios = new ArrayList<>(toRadioList(treeView.getSelectionModel().getSelectedItems()));
            // A plain click on a radio that was already in the group takes it out, so clicking a
            // selected row toggles it off.
            if (radioSelected) {
                selectedRadios.remove(radio);
            }
            accessPointService.replaceRadioGroup(selectedRadios);
        }
    }

    /**
     * Map nodes and empty items are skipped, leaving only rows that hold a radio.
     */
    private List<Radio> toRadioList(Collection<TreeItem<RadioTreeItem>> radioTreeItems) {
        return radioTreeItems.stream()
            .filter(item -> item != null && item.getValue() != null && item.getValue().isRadio())
            .map(item -> item.getValue().getRadio())
            .toList();
    }

    @Override
    public void clickElsewhere() {
        accessPointService.clearRadioGroup();
    }

    /**
     * Lays out the header node over a box that later holds either the help text or the column
     * header plus tree, and creates the controller that manages rows inside that box.
     */
    private VBox setupContentStructure(PowerUnitSetting txPowerUnitSetting, LengthUnitSetting lengthUnitSelection,
                                       WindowContext windowContext, ActionRegistry actionRegistry, ProjectService projectService) {
        helpStates = new HashSet<>();

        helpTextLabel = createHelpTextLabel();
        helpTextContainer = createHelpTextContainer();
        VBox pane = new VBox();

        // Header and List View container
        inspectorHeaderView = new PointInspectionHeaderView(accessPointService, windowContext, actionRegistry, projectService);
        pane.getChildren().add(inspectorHeaderView.getNode());
        treeViewBox = new VBox();
        LayoutUtil.bindPaneWidth(treeViewBox, pane.widthProperty());
        // The tree box takes the pane height minus a fixed 43, the remainder being left for the
        // header node added above it.
        LayoutUtil.bindPaneHeight(treeViewBox, pane.heightProperty().subtract(43.0));
        pane.getChildren().add(treeViewBox);

        radioListController = new InspectorRadioListController(
            treeViewBox, analyticsService, markerModel, txPowerUnitSetting, lengthUnitSelection);

        return pane;
    }

    /**
     * Every data source that can change what is listed ends in updateContents with no new sort
     * column, so these refreshes keep the current sort.
     */
    private void setupListeners(InspectorModel inspectorModel, ProjectService projectService) {
        // When another map becomes active, only that map stays expanded; the change is applied
        // later on the JavaFX thread.
        mapService.getActiveMapSelection().addPushSelectionListener(
            activeMap -> Platform.runLater(
                () -> {
                    clearMapExpandedState();
                    setMapExpanded(activeMap, true);
                }));

        // Expands the map that is already active, since the push listener only reacts to later
        // changes.
        setMapExpanded(mapService.getActiveMapSelection().getSelectedObject(), true);

        markerModel.addInspectorRefreshUpdateListener(() -> updateContents(Optional.empty()));

        // Scan updates only matter while inspecting a survey point, because only then does
        // updateContents read the live measurements.
        inspectorModel.getScanningSignalsUpdatedEvent().addUpdateListener(
            () -> {
                if (inspectingSurveyProperty.get()) {
                    updateContents(Optional.empty());
                }
            });

        inspectorHeaderView.addFilterUpdateListener(() -> updateContents(Optional.empty()));

        // updateContents does nothing while the section is inactive, so activation triggers the
        // refresh that was skipped.
        inspectorView.activeProperty.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                updateContents(Optional.empty());
            }
        });

        accessPointService.getRadioGroup().addUpdateListener(this::updateSelectionsFromAccessPointService);
        // Filter and repository changes can come off the JavaFX thread, so their refreshes are
        // posted to it.
        accessPointService.addFilterListener((ChangeListener<Specification>) (observable, oldValue, newValue) -> JavaFXUtil.runLaterInJfxThread(() -> updateContents(Optional.empty())));
        accessPointService.getFilteredAccessPoints()
            .addListener(new AtomicAwareRepositoryListener(() -> JavaFXUtil.runLaterInJfxThread(() -> updateContents(Optional.empty()))));

        // The collapse is queued on the JavaFX thread while the closing action continues at once
        // without waiting for it.
        projectService.addProjectClosingHook(action -> {
            Platform.runLater(this::hideRadioDetailsView);
            action.run();
        });
    }

    /**
     * Keys match the sortable header indices 1 to 5 that RadioColumnHeader passes into
     * updateContents.
     */
    private void setupSortingComparators() {
        columnIndicesToComparators = new HashMap<>();
        columnIndicesToComparators.put(1, RadioItemSorting.apNameComparator(sortReverse));
        columnIndicesToComparators.put(2, RadioItemSorting.techComparator(sortReverse));
        columnIndicesToComparators.put(3, RadioItemSorting.channelComparator(sortReverse));
        columnIndicesToComparators.put(4, RadioItemSorting.snrComparator(markerModel, sortReverse));
        columnIndicesToComparators.put(5, RadioItemSorting.rssiComparator(markerModel, sortReverse));
    }

    private void clearHelpStates() {
        helpStates.clear();
    }

    private void addHelpState(HelpState helpState) {
        helpStates.add(helpState);
    }

    /**
     * When both states are set, the no-radios-on-band text wins; with no states the label is
     * blanked. Either way the tree and header are swapped out for the help container.
     */
    private void showHelpStateMessage() {
        if (!helpStates.isEmpty()) {
            if (helpStates.contains(HelpState.NO_RADIOS_ON_SELECTED_BAND_DISABLED_HIGHLIGHTS)) {
                helpTextLabel.setText(HelpState.NO_RADIOS_ON_SELECTED_BAND_DISABLED_HIGHLIGHTS.getHelpText());
            }
            else {
                helpTextLabel.setText(HelpState.LOCATION_DISABLED_HIGHLIGHTS.getHelpText());
            }
        }
        else {
            helpTextLabel.setText("");
        }

        treeViewBox.getChildren().setAll(helpTextContainer);
    }

    private Label createHelpTextLabel() {
        Label helpLabel = new Label();
        JavaFXStyle.styleLabel(helpLabel);
        return helpLabel;
    }

    private BorderPane createHelpTextContainer() {
        BorderPane container = new BorderPane();
        container.setCenter(helpTextLabel);
        VBox.setVgrow(container, Priority.ALWAYS);
        return container;
    }

    public void hideRadioDetailsView() {
        radioListController.collapseRadioDetails();
    }

    /**
     * Columns line up with the tree rows through the shared column constraints; column 0 is a 15
     * wide spacer and column 6 a blank header, neither of which sorts when clicked.
     */
    private GridPane initHeaderContainer() {
        GridPane header = new GridPane();
        header.getStyleClass().add("color-component");
        header.setAlignment(Pos.CENTER);
        header.prefWidthProperty().bind(inspectorView.getView().widthProperty());
        header.maxWidthProperty().bind(inspectorView.getView().widthProperty());
        RadioTreeBox.setRadioListGridPaneColumnConstraints(header);
        header.setPadding(new Insets(5, 0, 5, 0));

        RadioColumnHeader emptySpacerHeaderColOne = new RadioColumnHeader("", 0, false, false);
        emptySpacerHeaderColOne.setPrefWidth(15);
        header.add(emptySpacerHeaderColOne, 0, 0);
        header.add(createHeaderPane(Messages.getString("SInspectorRadioTableView.TooltipApName").toUpperCase(), 1, false, true), 1, 0);
        header.add(createHeaderPane("TECH", 2, true, true), 2, 0);
        header.add(createHeaderPane("CH", 3, true, true), 3, 0);
        header.add(createHeaderPane("SNR", 4, true, true), 4, 0);
        header.add(createHeaderPane("RSSI", 5, true, true), 5, 0);
        header.add(createHeaderPane("", 6, true, false), 6, 0);
        return header;
    }

    private RadioColumnHeader createHeaderPane(String name, int sortIndex, boolean sortCentered, boolean hover) {
        return new RadioColumnHeader(name, sortIndex, sortCentered, hover);
    }

    /**
     * Rebuilds the list when the inspector section is active; a present argument is a clicked
     * header index, which also changes the sort state.
     */
    void updateContents(Optional<Integer> newSortColumn) {
        if (!inspectorView.activeProperty().get()) {
            return;
        }
        clearHelpStates();
        radioListController.clearRadioToChannelMap();

        FrequencyBand selectedFrequencyBand = inspectorView.getCurrentFrequencyBand();
        HeatmapType selectedHeatmapType = heatmapSystem.getTypeSelection().getSelectedObject();
        boolean heatmapSupportsRelevantRadios = selectedHeatmapType.isRelevantAPsDefinedForGivenSlot();
        boolean isPointInspection = inspectingSurveyProperty.get();
        // A position counts as set only when it is neither null nor the NullPosition placeholder.
        boolean positionVisualizationIsSet = markerModel.getInspectPositionProperty().get() != null
            && !markerModel.getInspectPositionProperty().get().equals(NullPosition.INSTANCE);
        // The list is cut down to relevant radios only if the heatmap type defines them for a slot
        // and there is a point being inspected, either a survey point or a placed position marker.
        boolean displayOnlyRelevantAPs = heatmapSupportsRelevantRadios && (isPointInspection || positionVisualizationIsSet);
        Set<Radio> foundRadios = new HashSet<>();

        // In survey point inspection, radios come from the point's measurements on the current
        // band and, as a side effect, the marker model's RSSI, SNR and survey-relevant sets and
        // the controller's channel map are filled from them.
        if (isPointInspection) {
            // Extract relevant radios from point inspection data.
            for (InspectorRadio radio : inspectorView.model.radiosProperty(selectedFrequencyBand)) {
                InspectorRadioPointInspectionData pointData = new InspectorRadioPointInspectionData(
                    radio, heatmapSystem.getVisualizationOptionsModel().getEffectiveNoiseType());

                for (AccessPointMeasurement apm : pointData.getAPMs()) {
                    WifiRadio potentiallyRelevantRadio = accessPointService.getAccessPointRepository().findRadioFor(apm);
                    // A measured radio is kept only if it is known, not hidden, among the Wi-Fi
                    // radios and passes the filter; when limited to relevant radios it must also
                    // be relevant or be above the heatmap's cutout limit.
                    boolean isRadioToBeTaken = potentiallyRelevantRadio != null
                            && NonHiddenRadioPredicate.INSTANCE.test(potentiallyRelevantRadio)
                            && accessPointService.getWifiRadios().contains(potentiallyRelevantRadio)
                            && accessPointService.getRadioFilter().matches(potentiallyRelevantRadio)
                            && (!displayOnlyRelevantAPs
                            || markerModel.getRelevantRadios().contains(potentiallyRelevantRadio)
                            || surveyPointInspectionDataExceedsVisualizationBasedCutoutLimit(selectedHeatmapType, pointData));

                    if (isRadioToBeTaken) {
                        foundRadios.add(potentiallyRelevantRadio);
                        pointData.getRssi().ifPresent(rssi -> markerModel.getRelevantRadioToRSSIMap().put(potentiallyRelevantRadio, rssi));
                        pointData.getSNR().ifPresent(snr -> markerModel.getRelevantRadioToSNRMap().put(potentiallyRelevantRadio, snr));
                        radioListController.setChannelForRadio(potentiallyRelevantRadio, apm.getChannel().getPrimaryNumber());
                    }
                }
            }

            // Replaces the survey-relevant set as a whole and then notifies, so listeners see the
            // final set once.
            markerModel.getSurveyRelevantRadios().clear();
            markerModel.getSurveyRelevantRadios().addAll(foundRadios);
            markerModel.surveyRelevantRadiosUpdated();
        }

        // With relevance limiting and no survey point, the heatmap's relevant radios are used;
        // with a survey point the set gathered above is kept as is.
        if (displayOnlyRelevantAPs) {
            if (!isPointInspection) {
                // Apply the radio filter to the heatmap's relevant radios.
                foundRadios = markerModel.getRelevantRadios().stream().filter(radio ->
                        accessPointService.getRadioFilter().matches(radio)).collect(Collectors.toSet());
            }
        }
        else {
            // Without relevance limiting, any set gathered above is replaced: all BLE radios for a
            // Bluetooth heatmap, or else the filtered Wi-Fi radios on the selected band.
            foundRadios = selectedHeatmapType.isBluetoothHeatmap()
                ? new HashSet<>(accessPointService.getAllBleRadios())
                : accessPointService.getWifiRadios().stream()
                .filter(radio -> radio.getFrequencyBand().equals(selectedFrequencyBand)
                && accessPointService.getRadioFilter().matches(radio))
                .collect(Collectors.toSet());
        }

        if (foundRadios.isEmpty()) {
            addHelpState(HelpState.NO_RADIOS_ON_SELECTED_BAND_DISABLED_HIGHLIGHTS);
        }

        updateRadioList(foundRadios, newSortColumn);
    }

    /**
     * Updates the sort state and analytics, then either shows the help message or rebuilds one
     * tree node per map that has matching radios, sorted by the active comparator.
     */
    private void updateRadioList(Set<Radio> foundRadios, Optional<Integer> newSortColumn) {
        radioToTreeItemMap.clear();

        if (foundRadios.isEmpty()) {
            addHelpState(HelpState.LOCATION_DISABLED_HIGHLIGHTS);
        }

        // Clicking a header cycles its sort. For example, with no sort, clicking SNR (4) sorts
        // ascending; clicking 4 again sets descending; clicking 4 a third time clears the sort
        // back to the RSSI default; clicking another column at any point starts that column
        // ascending.
        if (newSortColumn.isPresent()) {
            if (sortColumn.isPresent()) {
                if (!newSortColumn.get().equals(sortColumn.get())) {
                    sortColumn = newSortColumn;
                    sortReverse.set(false);
                }
                else {
                    if (sortReverse.get()) {
                        sortColumn = Optional.empty();
                        sortReverse.set(false);
                    }
                    else {
                        sortReverse.set(true);
                    }
                }
            }
            else {
                sortColumn = newSortColumn;
                sortReverse.set(false);
            }
        }

        // Runs on every refresh, not only after a header click, reporting the current column name
        // or "Default".
        String category = AnalyticsToolUsage.RADIO_LIST_SORTING.getTypeAsString();
        String action = sortColumn.isPresent() ? SORT_COLUMN_NAMES.getOrDefault(sortColumn.get(), "Default") : "Default";
        analyticsService.onWarning(category);
        analyticsService.onPair(category, action);
        analyticsService.onInfo(category);

        radioTableHeaderContainer.getChildren().forEach(child -> {
            if (child instanceof RadioColumnHeader) {
                ((RadioColumnHeader) child).updateSortingIcon();
            }
        });
        // The count covers all found radios, including those that later fail the map or band
        // checks.
        inspectorHeaderView.updateHeaderSearchResultSize(foundRadios.size());

        // Returns before the tree is touched, so an empty result leaves the old rows in place
        // behind the help text.
        if (!helpStates.isEmpty()) {
            showHelpStateMessage();
            return;
        }

        helpTextLabel.setText("");
        rootItem.getChildren().clear();

        for (com.sellenia.survey.model.map.Map map : mapsOrdered()) {
            List<Radio> radios;
            // Hidden radios are grouped under the hidden map whatever their position; other radios
            // go under the map of their position.
            if (HIDDEN_MAP.equals(map)) {
                radios = foundRadios.stream()
                .filter(radio -> !NonHiddenRadioPredicate.INSTANCE.test(radio)
                    && radio.getFrequencyBand().equals(inspectorView.getCurrentFrequencyBand()))
                .collect(Collectors.toList());
            }
            else {
                radios = foundRadios.stream()
                .filter(radio -> NonHiddenRadioPredicate.INSTANCE.test(radio)
                    && radio.getPosition().getMap().equals(map)
                    && radio.getFrequencyBand().equals(inspectorView.getCurrentFrequencyBand()))
                .collect(Collectors.toList());
            }
            if (!radios.isEmpty()) {
                // Map nodes come from the inherited node index and are reused, so only maps with
                // matching radios are attached and their children replaced.
                TreeItem<RadioTreeItem> mapNode = mapNodeIndex.get(map);
                rootItem.getChildren().add(mapNode);

                radios.sort(columnIndicesToComparators.get(sortColumn.orElse(DEFAULT_SORT_COLUMN)));

                List<TreeItem<RadioTreeItem>> treeItems = new ArrayList<>();
                for (Radio radio : radios) {
                    TreeItem<RadioTreeItem> item = new TreeItem<>(new RadioTreeItem(radio));
                    radioToTreeItemMap.put(radio, item);
                    treeItems.add(item);
                }
                mapNode.getChildren().setAll(treeItems);
                // Only expands nodes; a node that is already expanded and no longer marked stays
                // expanded.
                if (isMapExpanded(map)) {
                    mapNode.setExpanded(true);
                }
            }
        }
        // The rows are all new, so the radio group selection is copied onto them again before the
        // tree is shown.
        updateSelectionsFromAccessPointService();

        // Swaps the help text out for the header and tree, reversing showHelpStateMessage.
        treeViewBox.getChildren().setAll(radioTableHeaderContainer, treeView);
    }

    /**
     * Makes the tree selection match the radio group exactly, starting from a cleared selection
     * and skipping members with no listed row.
     */
    public void updateSelectionsFromAccessPointService() {
        treeView.getSelectionModel().clearSelection();
        accessPointService.getRadioGroup().members().forEach(
            radio -> {
                TreeItem<RadioTreeItem> radioTreeItem = radioToTreeItemMap.get(radio);
                if (radioTreeItem != null) {
                    treeView.getSelectionModel().select(radioTreeItem);
                }
            }
        );
    }

    /* Returns true if the radio's RSSI or SNR, depending on the heatmap type, exceeds the visualization cutout limit. */
    private boolean surveyPointInspectionDataExceedsVisualizationBasedCutoutLimit(
        HeatmapType heatmapType, InspectorRadioPointInspectionData radioData) {
        // Comparisons are strict: for example an RSSI of -60 against a limit of -70 passes, but
        // -70 against -70 does not; with no value or no limit the check fails.
        if (heatmapType instanceof AbstractSignalStrengthHeatmapType) {
            Optional<Double> rssiCutoutLimit = markerModel.findRSSICutoutLimit();
            return radioData.getRssi().isPresent()
                && rssiCutoutLimit.isPresent()
                && radioData.getRssi().get() > rssiCutoutLimit.get();
        }

        if (heatmapType instanceof SignalToNoiseHeatmapType) {
            Optional<Double> snrCutoutLimit = markerModel.findSNRCutoutLimit();
            return radioData.getSNR().isPresent()
                && snrCutoutLimit.isPresent()
                && radioData.getSNR().get() > snrCutoutLimit.get();
        }
        return false;
    }

    /**
     * Orders map sections with the active map first, the others by locale collation of their
     * names, then the null map and the hidden map at the end. listAll's list is sorted in place,
     * so it must be modifiable.
     */
    private List<com.sellenia.survey.model.map.Map> mapsOrdered() {
        List<com.sellenia.survey.model.map.Map> allMaps = mapService.getMapRepository().listAll();
        allMaps.sort((map1, map2) -> {
            if (map1.equals(mapService.getActiveMapSelection().getSelectedObject())) {
                return -1;
            }
            if (map2.equals(mapService.getActiveMapSelection().getSelectedObject())) {
                return 1;
            }
            return Collator.getInstance().compare(map1.getName(), map2.getName());
        });

        allMaps.add(NullMap.INSTANCE);
        allMaps.add(HIDDEN_MAP);
        return allMaps;
    }

    /**
     * Reasons the list shows help text instead of rows; each text is looked up once, when the enum
     * is initialised.
     */
    enum HelpState {
        LOCATION_DISABLED_HIGHLIGHTS(Messages.getString("InspectorRadioListView.NoHighlightsForCurrentLocation")),NO_RADIOS_ON_SELECTED_BAND_DISABLED_HIGHLIGHTS(Messages.getString("InspectorRadioListView.NoRadiosFoundOnBand"));

        private final String helpText;

        HelpState(String helpText) {
            this.helpText = helpText;
        }

        public String getHelpText() {
            return helpText;
        }
    }

    /**
     * Sortable column header whose label click refreshes the list with its column index and whose
     * arrow shows that column's sort direction.
     */
    class RadioColumnHeader extends BorderPane {
        private final Label label;
        private final int columnNumber;
        private ImageView sortingIcon = new ImageView();

        public RadioColumnHeader(String name, int columnNumebr, boolean sortCentered, boolean hover) {
            super();
            this.columnNumber = columnNumebr;
            label = new Label(name);
            label.setContentDisplay(ContentDisplay.RIGHT);
            label.setAlignment(sortCentered ? Pos.CENTER : Pos.CENTER_LEFT);
            JavaFXStyle.styleLabel(label, "font-color-secondary-accent");

            if (hover) {
                label.setCursor(Cursor.HAND);
                // Uses the constructor argument, which equals columnNumber, so a click passes this
                // header's index into the sort cycle in updateRadioList.
                label.setOnMouseReleased((event -> {
                    updateContents(Optional.of(columnNumebr));
                }));
            }

            if (sortCentered) {
                setCenter(label);
            }
            else {
                setLeft(label);
            }
            updateSortingIcon();
            // Negative infinity is JavaFX's USE_PREF_SIZE, so the header's minimum and maximum
            // width follow its preferred width.
            setMinWidth(Double.NEGATIVE_INFINITY);
            setMaxWidth(Double.NEGATIVE_INFINITY);
        }

        /**
         * Called for every header after each sort change; only the sorted column shows an arrow,
         * up for ascending and down for reversed.
         */
        public void updateSortingIcon() {
            if (sortColumn.isPresent() && sortColumn.get() == columnNumber) {
                if (sortReverse.get()) {
                    sortingIcon = ThemeIcon.ARROW_DOWN.getImageView();
                }
                else {
                    sortingIcon = ThemeIcon.ARROW_UP.getImageView();
                }
                sortingIcon.setFitHeight(15);
                sortingIcon.setFitWidth(15);
                label.setGraphic(sortingIcon);
            }
            else {
                label.setGraphic(null);
            }
        }
    }

    /**
     * Point-inspection values for one inspector radio, rounded to whole dBm, plus a copy of its
     * measurements taken when built.
     */
    static class InspectorRadioPointInspectionData {
        private final Optional<Long> rssiDbm;
        private final Optional<Long> snrDbm;
        private final Set<AccessPointMeasurement> apms;

        public InspectorRadioPointInspectionData(InspectorRadio radio, EffectiveNoiseType noiseType) {
            RadioPowerValue rpv = radio.powerValueProperty().get();
            boolean radioPowerIsKnown = rpv.getPower().isKnown();
            double staticNoiseFloor = NoiseFloorModel.STATIC_NOISE_FLOOR.getNoiseFloor(
                radio.getRadio().getFrequencyBand(),
                radio.getChannel().getBandwidth());
            // RSSI and SNR both stay empty when the radio's power is unknown; otherwise power is
            // rounded, for example -67.4 dBm gives -67.
            rssiDbm = radioPowerIsKnown ? Optional.of(Math.round(rpv.getPower().dBmValue())) : Optional.empty();
            snrDbm = radioPowerIsKnown ? initSNR(staticNoiseFloor, rpv, noiseType) : Optional.empty();
            apms = new HashSet<>(radio.measurementsProperty().get());
        }

        /**
         * Measured noise is used when known: power -67.4 with noise -92.0 gives 24.6, rounded to
         * 25. Without it, a measured-noise setting gives no SNR, and any other setting subtracts
         * the static floor for the radio's band and channel width.
         */
        private Optional<Long> initSNR(double noiseFloor, RadioPowerValue rpv, EffectiveNoiseType noiseType) {
            if (rpv.getNoise().isKnown()) {
                return Optional.of(Math.round(rpv.getPower().dBmValue() - rpv.getNoise().dBmValue()));
            }

            if (noiseType.isMeasuredNoiseType()) {
                return Optional.empty();
            }

            return Optional.of(Math.round(rpv.getPower().dBmValue() - noiseFloor));
        }

        public Optional<Long> getRssi() {
            return rssiDbm;
        }

        public Optional<Long> getSNR() {
            return snrDbm;
        }

        public Set<AccessPointMeasurement> getAPMs() {
            return apms;
        }
    }
}
