/*
 * Builds the heatmap toolbar, a StackPane that stacks a normal-mode left box, a live-mode left box
 * and a right-aligned box. The constructor creates the normal box (visualization type, map,
 * network filter and band options), the live box (SSID filter and band options) and the right box,
 * then calls refreshWorkSpaceComponents once for the initial state. It also wires the workspace
 * model, the legend bar, the inspected survey and survey inspector updates to call
 * refreshWorkSpaceComponents again. That method, on the JavaFX thread, keeps only the left box
 * that fits the live flag and puts at most one workspace component on the right. The live SSID
 * filter sends the InspectorModel's SSID set into a searchable combo box, and the user's choice
 * back into the model's filtered SSIDs. While the crop tool is active the toolbar is hidden and
 * the map selection is disabled.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.MiniViewsManager;
import com.sellenia.sitesurvey.ui.combobox.EditableComboBox;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.sitesurvey.ui.heatmap.combobox.HeatmapComboBox;
import com.sellenia.sitesurvey.ui.heatmap.combobox.HeatmapComboBoxItem;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendView;
import com.sellenia.sitesurvey.ui.map.MapsSelectionComboBoxController;
import com.sellenia.sitesurvey.ui.map.MapsSelectionComboBoxController.MapComboBoxEntry;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.sitesurvey.ui.map.scaleinfo.ScaleInfoComponentFactory;
import com.sellenia.sitesurvey.ui.problem.VisualizationAdviceController;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorStyle;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.ui.javafx.AnimationUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.collections.SetChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class HeatmapOptionsToolbarController {
    /**
     * Used as the minimum width of titled option headers, the width of the map combo box and the
     * preferred width of the heatmap type combo box, so those columns line up.
     */
    public static final double LEFT_SIDE_OPTION_WIDTH = 170;
    /**
     * Left padding only; the right side of the toolbar uses a fixed 10.
     */
    private static final double TOOLBAR_SIDE_PADDING = 20;
    /**
     * Gap between a title label and its control, and between items in the right-side boxes.
     */
    private static final double CONTROLLER_SPACING = 6;
    private final HeatmapSystem heatmapSystem;
    private final StartWithEmptyVisualizationSelection startEmptyVisualizationSelection;
    private final HeatmapOptionsPopupController optionsController;
    private final ToggleButton heatmapOptionsButton;
    private final AccessPointEditor accessPointService;
    private final WorkspaceModel workSpaceModel;

    private final SurveyInspector surveyInspector;
    private final SystemSettings systemSettings;
    private final Menu contextMenu;
    private final QuickBandSelectionModel quickBandSelectionModel;

    /**
     * Every child is layered in this one StackPane. Per-child alignment, not an HBox layout, keeps
     * the left boxes on the left and the right box on the right.
     */
    final StackPane optionsToolbar;
    private final MiniViewsManager miniViewsManager;
    private LegendView legendView;
    private AnchorPane legend;
    /**
     * After the first refresh, only one of leftBox and liveLeftBox stays a toolbar child. The
     * other is removed, then re-added when the live flag flips.
     */
    private HBox leftBox; // normal view leftbox
    private HBox liveLeftBox;
    /**
     * Holds the SSID options and current choice for the live filter combo box; both SSID listeners
     * read and write it.
     */
    private BaseObjectSelection<String> liveSsidFilterSelection;
    private HBox workSpaceComponentBox;
    private HBox inspectControlsBox;
    private HBox dialogComponentBox;
    /**
     * Stays null until addInspectDialogPopoutControl is called, and refresh treats null as nothing
     * to show.
     */
    private HBox popoutDialogControl;
    private HBox adapterOptionsBox;
    private EditableComboBox<MapComboBoxEntry> mapSelectionComboBox;

    public HeatmapOptionsToolbarController(Menu contextMenu,
                                           SiteSurveyApplication application,
                                           HeatmapOptionsPopupController optionsController,
                                           HeatmapSystem heatmapSystem,
                                           StartWithEmptyVisualizationSelection startEmptyVisualizationSelection,
                                           AccessPointEditor accessPointService,
                                           WorkspaceModel workSpaceModel,
                                           SurveyInspector surveyInspector,
                                           MiniViewsManager miniViewsManager,
                                           SystemSettings systemSettings,
                                           QuickBandSelectionModel quickBandSelectionModel,
                                           InspectorModel model,
                                           ToolContext context) {
        this.contextMenu = contextMenu;
        this.heatmapSystem = heatmapSystem;
        this.startEmptyVisualizationSelection = startEmptyVisualizationSelection;
        this.optionsController = optionsController;
        // The same button from the popup controller is placed last in the right box, and the
        // dialog box is inserted just before it.
        heatmapOptionsButton = this.optionsController.getOptionsButton();
        this.accessPointService = accessPointService;
        this.workSpaceModel = workSpaceModel;
        this.surveyInspector = surveyInspector;
        this.miniViewsManager = miniViewsManager;
        this.systemSettings = systemSettings;
        this.quickBandSelectionModel = quickBandSelectionModel;

        optionsToolbar = createToolbar();
        // Must be assigned before the addLeftSideOption calls below, because each of them appends
        // to leftBox.
        leftBox = createLeftSideOptions();
        addLeftSideOption(Messages.getString("HeatmapOptions.Visualization"),
                createHeatmapTypeSelectionComponent(),
                createVisualizationAdviceComponent());
        addLeftSideOption(Messages.getString("DefaultRequirementsView.map"),
                createMapSelectionPane(application),
                createScaleInfoComponent(application));
        addLeftSideOption(Messages.getString("MergeNetworkColumn.Title"),
                createMeasurementFilterOption(application));
        addLeftSideOption(Messages.getString("DeviceProfileView.BandSelectionLabel"),
                createQuickBandSelectionView());
        optionsToolbar.getChildren().add(leftBox);

        // Must exist before createNetworkFilterBox binds the combo box data to it, and before the
        // SSID listeners registered further down.
        liveSsidFilterSelection = new BaseObjectSelection<>();
        liveLeftBox = createLeftSideOptions();
        liveLeftBox.getChildren().add(createNetworkFilterBox());
        liveLeftBox.getChildren().add(createLiveQuickBandSelectionBox());
        optionsToolbar.getChildren().add(liveLeftBox);

        // createRightSideOptions also runs setupWorkSpaceComponents, which assigns legendView.
        // That is why the legend listener below can only be added after this line.
        HBox rightBox = createRightSideOptions();
        StackPane.setAlignment(rightBox, Pos.CENTER_RIGHT);
        optionsToolbar.getChildren().add(rightBox);

        // These four triggers each re-run the refresh, so the mode, legend, inspected survey or
        // inspector selection can change the visible components.
        this.optionsController.getWorkSpaceModel().addListener(workSpace -> refreshWorkSpaceComponents());
        legendView.getLegendBarProperty().addListener((observable, oldValue, newValue) -> refreshWorkSpaceComponents());
        surveyInspector.getMarkerModel().getInspectingSurveyProperty().addListener((observable, oldValue, newValue) -> refreshWorkSpaceComponents());

        this.surveyInspector.addUpdateListener(() -> {
            refreshWorkSpaceComponents();
        });

        addSsidListener(model);
        addSsidSelectionListener(model);
        addCropToolListener(context);

        // Until this runs, both left boxes are toolbar children; the refresh removes the one that
        // does not match the current mode.
        refreshWorkSpaceComponents();
    }

    /**
     * Builds a second QuickBandSelectionView for live mode. Because createQuickBandSelectionView
     * registers each new view with the proxy, the view created here (after the normal one) is the
     * one the proxy ends up holding.
     */
    private VBox createLiveQuickBandSelectionBox() {
        VBox quickBandSelectionBox = new VBox(CONTROLLER_SPACING);
        quickBandSelectionBox.setPickOnBounds(false);
        quickBandSelectionBox.setAlignment(Pos.CENTER_LEFT);
        quickBandSelectionBox.getChildren().add(createOptionTitleLabel(Messages.getString("DeviceProfileView.BandSelectionLabel")));
        quickBandSelectionBox.getChildren().add(createQuickBandSelectionView());
        return quickBandSelectionBox;
    }

    private VBox createNetworkFilterBox() {
        // The searchable combo box data reads its options and selection from
        // liveSsidFilterSelection and is bound to the system settings under the "liveSsidFilter"
        // key.
        ObjectSelectionSearchableComboBoxData data =
                new ObjectSelectionSearchableComboBoxData<>(liveSsidFilterSelection,
                        systemSettings,
                        "liveSsidFilter",
                        0);
        SearchableComboBox comboBox = SearchableComboBox.create(new SearchableComboBoxModel<>(data), 0, 0);
        comboBox.setComboBoxWideDefault();
        // Capping max width at the preferred width stops the VBox from stretching the combo box
        // across the toolbar.
        comboBox.getNode().setMaxWidth(comboBox.getNode().getPrefWidth());
        StackPane.setAlignment(comboBox.getNode(), Pos.CENTER_LEFT);
        VBox filterBox = new VBox(CONTROLLER_SPACING);
        filterBox.setPickOnBounds(false);
        filterBox.setAlignment(Pos.CENTER_LEFT);
        filterBox.getChildren().add(createOptionTitleLabel(Messages.getString("MergeNetworkColumn.Title")));
        filterBox.getChildren().add(comboBox.getNode());
        return filterBox;
    }

    private void addSsidListener(InspectorModel model) {
        String showAll = Messages.getString("SurveyInspectorSsidFilterComponent.ShowAll");
        // Rebuilds the option list on every change to the model's SSID set, not just on the
        // changed element.
        model.ssidsProperty().addListener((SetChangeListener<String>) c -> {
            // Puts the show-all entry first, then sorts the rest case-insensitively with the
            // default locale's collator. For example, {"beta", "Alpha", ""} becomes [show-all,
            // Alpha, beta] once the empty string is removed. Entries the comparator calls equal,
            // such as "Net" and "net", collapse into one element of the TreeSet.
            Comparator<String> comparator = (value1, value2) -> {
                if (value1.equals(showAll)) {
                    return -1;
                }
                if (value2.equals(showAll)) {
                    return 1;
                }

                Collator collator = Collator.getInstance();
                return collator.compare(value1.toLowerCase(), value2.toLowerCase());
            };
            Set<String> ssids = new TreeSet<>(comparator);
            ssids.addAll(model.ssidsProperty());
            // SSIDs with an empty name are not offered as filter choices.
            ssids.remove("");
            ssids.add(showAll);
            // The previous choice survives a rebuild only if it is still an option. Otherwise, and
            // when nothing was chosen, the selection falls back to show-all.
            String selectedSSIDs = liveSsidFilterSelection.getSelectedObject();
            String selectedSsidOrShowAll = showAll;
            if (selectedSSIDs != null && ssids.contains(selectedSSIDs)) {
                selectedSsidOrShowAll = selectedSSIDs;
            }
            // Options are replaced before select, so the value being selected is always one of the
            // new options.
            liveSsidFilterSelection.setOptions(ssids.stream().collect(Collectors.toList()));
            liveSsidFilterSelection.select(selectedSsidOrShowAll);
        });
    }

    private void addSsidSelectionListener(InspectorModel model) {
        String showAll = Messages.getString("SurveyInspectorSsidFilterComponent.ShowAll");
        // Turns the combo box choice into the model's filter: show-all writes an empty set, any
        // other SSID writes a one-element set. A null selection leaves the current filter
        // unchanged.
        liveSsidFilterSelection.addSelectionUpdateListener(() -> {
            String ssid = liveSsidFilterSelection.getSelectedObject();
            if (ssid != null) {
                boolean showAllSelected = ssid.equals(showAll);
                model.filteredSsidsProperty().set(showAllSelected ? Collections.emptySet() : Set.of(ssid));
            }
        });
    }

    private StackPane createToolbar() {
        StackPane toolbar = new StackPane();
        toolbar.getStyleClass().addAll("toolbar", "rounded-toolbar", "color-default");
        // 80 matches the fixed height given to the right-side component boxes.
        toolbar.setPrefHeight(80d);
        toolbar.setPadding(new Insets(0d, 10d, 0d, TOOLBAR_SIDE_PADDING));
        return toolbar;
    }

    private HBox createLeftSideOptions() {
        HBox box = new HBox(25d);
        box.setAlignment(Pos.CENTER_LEFT);
        // With picking on bounds off, the empty parts of this box let clicks pass to the stacked
        // siblings underneath. The left and right boxes overlap in the StackPane, so without this
        // the box on top would swallow clicks.
        box.setPickOnBounds(false);
        StackPane.setAlignment(box, Pos.CENTER_LEFT);
        return box;
    }

    /**
     * Each option is a VBox with a header BorderPane (title on the left, any extra nodes on the
     * right) above the main control. It is always appended to leftBox, never to liveLeftBox. An
     * empty title skips the minimum width, so the header can shrink.
     */
    private VBox addLeftSideOption(String title, Region region, Node... nodes) {
        VBox vBox = new VBox(CONTROLLER_SPACING);
        vBox.setAlignment(Pos.CENTER_LEFT);
        Label titleLabel = createOptionTitleLabel(title);
        BorderPane pane = new BorderPane();
        if(!title.isEmpty()) {
            pane.setMinWidth(LEFT_SIDE_OPTION_WIDTH);
        }
        pane.setLeft(titleLabel);
        if (nodes.length > 0) {
            HBox rightBox = new HBox(CONTROLLER_SPACING);
            rightBox.getChildren().addAll(List.of(nodes));
            pane.setRight(rightBox);
        }
        vBox.getChildren().addAll(pane, region);
        leftBox.getChildren().add(vBox);
        return vBox;
    }

    private Label createOptionTitleLabel(String title) {
        Label titleLabel = new Label(title.toUpperCase());
        // Dropping the default "label" style class keeps the standard label styling from
        // overriding the accent classes added next.
        titleLabel.getStyleClass().remove("label");
        titleLabel.getStyleClass().addAll("font-color-primary-accent", "font-size 12");
        titleLabel.setFont(InspectorStyle.MEDIUM_FONT);
        return titleLabel;
    }

    private HBox createQuickBandSelectionView() {
        HBox quickBandBox = new HBox(6);
        quickBandBox.setPickOnBounds(false);
        VBox box = new VBox(6);
        box.setMaxWidth(300);
        box.setPickOnBounds(false);
        quickBandBox.getChildren().add(box);
        QuickBandSelectionView view = new QuickBandSelectionView(quickBandSelectionModel, heatmapSystem, workSpaceModel, accessPointService);
        // Each call replaces the proxy's instance, so the most recently built view is the one
        // reachable through the proxy.
        QuickBandSelectionViewProxy.setInstance(view);
        box.getChildren().add(view.getComponent());
        return quickBandBox;
    }

    private HBox createRightSideOptions() {
        HBox rightBox = new HBox(CONTROLLER_SPACING);
        rightBox.setAlignment(Pos.CENTER_RIGHT);
        rightBox.setPickOnBounds(false);

        // The listener below keeps this box in rightBox only while it has children, and always at
        // index 0 (leftmost). It starts empty, so it is not added here.
        workSpaceComponentBox = createRightSideComponentsBox();
        setupWorkSpaceComponents();
        workSpaceComponentBox.getChildren().addListener((ListChangeListener<Node>) c -> {
            if (workSpaceComponentBox.getChildren().isEmpty()) {
                rightBox.getChildren().remove(workSpaceComponentBox);
            } else {
                if (!rightBox.getChildren().contains(workSpaceComponentBox)) {
                    rightBox.getChildren().add(0, workSpaceComponentBox);
                }
            }
        });

        dialogComponentBox = createRightSideComponentsBox();

        // The dialog box is inserted at the index of the options button. That needs the button to
        // already be in rightBox, which it is once the line after this listener has run, before
        // any refresh fills the box. The resulting order is workspace component, dialog controls,
        // options button.
        dialogComponentBox.getChildren().addListener((ListChangeListener<Node>) c -> {
            if (dialogComponentBox.getChildren().isEmpty()) {
                rightBox.getChildren().remove(dialogComponentBox);
            } else {
                if (!rightBox.getChildren().contains(dialogComponentBox)) {
                    int index = rightBox.getChildren().indexOf(heatmapOptionsButton);
                    rightBox.getChildren().add(index, dialogComponentBox);
                }
            }
        });

        rightBox.getChildren().add(heatmapOptionsButton);
        return rightBox;
    }

    public Pane getToolbar() {
        return optionsToolbar;
    }

    private void setupWorkSpaceComponents() {
        this.legendView = optionsController.getLegendView();
        this.legend = legendView.getLegend();
        this.inspectControlsBox = createRightSideComponentsBox();
        this.adapterOptionsBox = createRightSideComponentsBox();
        // Shown on the right only in survey mode, through the adapter-options branch of the
        // refresh.
        this.adapterOptionsBox.getChildren().addAll(miniViewsManager.getMiniViewsPane());
    }

    private HBox createRightSideComponentsBox() {
        HBox box = new HBox(CONTROLLER_SPACING);
        box.setAlignment(Pos.CENTER_RIGHT);
        box.setPickOnBounds(false);
        // NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE value, so the minimum and maximum height are
        // both pinned to the preferred 80.
        box.setMinHeight(Double.NEGATIVE_INFINITY);
        box.setMaxHeight(Double.NEGATIVE_INFINITY);
        box.setPrefHeight(80d);
        return box;
    }

    private HBox createMapSelectionPane(SiteSurveyApplication application) {
        SiteSurveyDomain domain = application.getDomain();
        MapsSelectionComboBoxController mapsSelectionController = new MapsSelectionComboBoxController(
                domain.getMapRepository(),
                application.getActiveMapSelection(),
                application.getCommandExecutor()
        );
        mapSelectionComboBox = mapsSelectionController.getComboBox();
        mapSelectionComboBox.setOpenUpwards(true);
        mapSelectionComboBox.setWidth(LEFT_SIDE_OPTION_WIDTH);
        HBox mapSelectionBox = new HBox(5);
        mapSelectionBox.setAlignment(Pos.CENTER);
        // While the crop tool is the active tool, the map selection is disabled and ignores the
        // mouse, so the map cannot change during cropping. The setDisableExcludingTooltip helper
        // is used for the disabling.
        application.getToolSystem().getToolContext().addActiveToolUpdateListener(() -> {
            Tool activeTool = application.getToolSystem().getToolContext().getTool();
            if(activeTool instanceof CropTool) {
                UIUtil.setDisableExcludingTooltip(mapSelectionBox, true);
                mapSelectionBox.setMouseTransparent(true);
            } else {
                UIUtil.setDisableExcludingTooltip(mapSelectionBox, false);
                mapSelectionBox.setMouseTransparent(false);
            }
        });
        mapSelectionBox.getChildren().add(mapSelectionComboBox.getRootPane());
        mapSelectionBox.getChildren().add(createMapOptionsButton());
        return mapSelectionBox;
    }

    private Node createMapOptionsButton() {
        Button button = new Button();
        button.getStyleClass().remove("button");
        button.setGraphic(ThemeIcon.ACTION.getImageView(24));
        ContextMenu menu = new ContextMenu();
        // Takes the Menu's items as they are at this call; items added to contextMenu later do not
        // appear in this popup.
        menu.getItems().setAll(contextMenu.getItems());
        // The button toggles the popup: a second click hides it instead of reopening it.
        button.setOnAction(event -> {
            if (menu.isShowing()) {
                menu.hide();
            } else {
                menu.show(button, Side.BOTTOM, 0, 0);
            }
        });
        return button;
    }

    private Node createScaleInfoComponent(SiteSurveyApplication application) {
        return ScaleInfoComponentFactory.createComponent(application.getActiveMapSelection(), application.getMapRepository());
    }

    private Region createMeasurementFilterOption(SiteSurveyApplication application) {
        return new MeasurementSelectionView(application.getMeasurementSelectionModel(),
                application.getAnalyticsService(),
                application.getSystemSettings()).getView();
    }

    private void refreshWorkSpaceComponents() {
        // The mode flags are read on the calling thread, and the lambda below only uses these
        // captured values on the JavaFX thread.
        boolean isLive = workSpaceModel.isLive();
        // && binds tighter than ||, so inspect mode counts only when there is no active selection.
        // Design and live modes always count.
        boolean showVisualizationControls =
                workSpaceModel.isDesign() ||
                isLive ||
                workSpaceModel.isInspect() && !surveyInspector.hasActiveSelection();
        boolean isInspectMode = workSpaceModel.isInspect();
        boolean hasActiveSelection = isInspectMode && surveyInspector.hasActiveSelection();
        boolean showAdapterOptions = workSpaceModel.isSurvey();
        JavaFXUtil.runLaterInJfxThread(() -> {
            // show hide left box
            HBox hideBox = isLive ? leftBox : liveLeftBox;
            // The box for the other mode fades out and is removed from the toolbar once the
            // animation finishes.
            AnimationUtil.hideShowAnimate(hideBox, false, () -> optionsToolbar.getChildren().remove(hideBox));

            Node showBox = isLive ? liveLeftBox : leftBox;
            // A box that is already shown is left alone. A missing one is added at opacity 0 so it
            // can fade in instead of popping in.
            if (!optionsToolbar.getChildren().contains(showBox)) {
                showBox.setOpacity(0);
                optionsToolbar.getChildren().add(showBox);
                AnimationUtil.hideShowAnimate(showBox, true);
            }
            // show hide heatmap options button
            AnimationUtil.hideShowAnimate(heatmapOptionsButton, true);
            // show hide right box controls
            Optional<Node> workSpaceComponent = Optional.empty();
            // Priority is visualization legend, then inspect controls, then adapter options. For
            // example, inspect mode with a selection gives showVisualizationControls false and
            // hasActiveSelection true, so inspectControlsBox is chosen. Live mode always shows the
            // spectrum legend. Other visualization modes show the legend only when it is not
            // empty, and otherwise show nothing.
            if (showVisualizationControls) {
                if (!legendView.isLegendEmpty()) {
                    if (isLive) {
                        workSpaceComponent = Optional.of(optionsController.getSpectrumLegendView());
                    } else {
                        workSpaceComponent = Optional.of(legend);
                    }
                } else {
                    if (isLive) {
                        workSpaceComponent = Optional.of(optionsController.getSpectrumLegendView());
                    }
                }
            } else if (hasActiveSelection) {
                workSpaceComponent = Optional.of(inspectControlsBox);
            } else if (showAdapterOptions) {
                workSpaceComponent = Optional.of(adapterOptionsBox);
            }
            Node component = workSpaceComponent.isPresent() ? workSpaceComponent.get() : null;
            // The box is cleared and re-animated only when the chosen component changes or there
            // is none, so repeated refreshes do not make the same legend flicker. Clearing to
            // empty also makes the rightBox listener remove the box.
            if (component == null || !workSpaceComponentBox.getChildren().contains(component)) {
                workSpaceComponentBox.setOpacity(0);
                workSpaceComponentBox.getChildren().clear();
                if (component != null) {
                    workSpaceComponentBox.getChildren().add(component);
                    AnimationUtil.hideShowAnimate(workSpaceComponentBox, true);
                }
            }
            // The popout control appears only in inspect mode and only after a caller has supplied
            // it. In every other case it is removed.
            if (isInspectMode && popoutDialogControl != null) {
                if (!dialogComponentBox.getChildren().contains(popoutDialogControl)) {
                    dialogComponentBox.getChildren().add(popoutDialogControl);
                }
            } else {
                dialogComponentBox.getChildren().remove(popoutDialogControl);
            }
        });
    }

    private Pane createVisualizationAdviceComponent() {
        VisualizationAdviceController controller =
                new VisualizationAdviceController(heatmapSystem.getVisualizationProblemReporter());
        return controller.getAdvicePane();
    }

    /**
     * When the start-empty setting is on, the empty heatmap type is selected before the combo box
     * is built, so the combo box opens on that type.
     */
    private HeatmapTypeSelection getHeatmapTypeSelection() {
        if (startEmptyVisualizationSelection.isStartWithEmptyVisualizationEnabled()) {
            heatmapSystem.selectEmptyHeatmapType();
        }
        return heatmapSystem.getTypeSelection();
    }

    private ComboBox<HeatmapComboBoxItem> createHeatmapTypeSelectionComponent() {
        ComboBox<HeatmapComboBoxItem> typeComboBox = new HeatmapComboBox(getHeatmapTypeSelection(), heatmapSystem.getHeatmapTypeList().getHeatmapTypeGroups());
        typeComboBox.setPrefWidth(LEFT_SIDE_OPTION_WIDTH);
        return typeComboBox;
    }

    private void addCropToolListener(ToolContext context) {
        // Tracks the previous tool so the toolbar is hidden when the crop tool becomes active and
        // shown again when it is left. Switching between two non-crop tools triggers no animation.
        context.addActiveToolUpdateListener(new UpdateListener() {
            private Tool previousTool;

            @Override
            public void stateUpdated() {
                Tool tool = context.getTool();
                boolean cropToolActive = tool instanceof CropTool;
                if (cropToolActive || (previousTool != null && previousTool instanceof CropTool)) {
                    AnimationUtil.hideShowAnimate(optionsToolbar, !cropToolActive);
                }
                previousTool = tool;
            }
        });
    }

    /**
     * Callers fill this box; it is shown only in inspect mode while the inspector has an active
     * selection.
     */
    public HBox getInspectControlsBox() {
        return inspectControlsBox;
    }

    /**
     * Only stores the control. It appears at the next refresh, which this method does not start.
     */
    public void addInspectDialogPopoutControl(HBox popoutDialogControl) {
        this.popoutDialogControl = popoutDialogControl;
    }
    /**
     * Assigned while the constructor builds the map option, so it is non-null once construction
     * finishes.
     */
    public EditableComboBox<MapComboBoxEntry> getMapSelectionComboBox() {
        return mapSelectionComboBox;
    }
}
