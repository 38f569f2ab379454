/*
 * Builds the JavaFX views for editing attenuative element types. The first is a toolbar row
 * holding a type combo box and, when a settings panel controller is given, a Settings link. The
 * second is a full settings panel loaded from FXML into a scroll pane. Every view built by one
 * instance shares its typeComboBoxModel, which receives the current selection on each build.
 * Clicking the link builds a fresh panel, hands it to the SettingsPanelController and sends three
 * analytics events. Subclasses supply the model, the selection update, the locale provider, and
 * the flags for advanced settings and thickness.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaTypeSettingsView;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.wall.WallTypeSettingsView;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.Optional;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AttenuativeElementTypeSettingsView<T, E> {

    /**
     * Both resources are resolved once, at class initialisation. The FXML is looked up through the
     * controller class, which is in this package, so the relative name resolves beside the
     * stylesheet.
     */
    private static final String ATTENUATIVE_ELEMENTS_VIEW_STYLESHEET =
            AttenuativeElementTypeSettingsView.class.getResource("AttenuativeElementSettingsView.css")
                    .toExternalForm();
    private static final URL ATTENUATIVE_ELEMENT_SETTINGS_VIEW_FXML_URL =
            AttenuativeElementTypeSettingsController.class.getResource("AttenuativeElementSettingsView.fxml");
    /**
     * Keyed by exact runtime class. showSettings looks up getClass(), so only these two views get
     * their own action name; any other subclass, even one extending WallTypeSettingsView, reports
     * "Settings".
     */
    private static final Map<Class, String> ANALYTICS_ACTIONS = ImmutableMap.of(WallTypeSettingsView.class,
            "Wall Settings", AttenuationAreaTypeSettingsView.class, "Attenuation Area Settings");

    private final Logger LOGGER = LoggerFactory.getLogger(AttenuativeElementTypeSettingsView.class);

    /**
     * One model per view instance, shared by every toolbar and settings panel this instance
     * builds. Each build pushes the current selection into it.
     */
    protected final AttenuativeElementTypeComboBoxModel<T, E> typeComboBoxModel;
    private final ReportingHooks analyticsService;
    private final ListResourceBundle localeResourceBundle;


    public AttenuativeElementTypeSettingsView(
            ReportingHooks analyticsService,
            CommandHistory commandHistory,
            BaseObjectSelection<T> selection) {
        this.analyticsService = analyticsService;
        // Both factory calls run inside the base constructor, before any subclass field is
        // assigned, so overrides may rely only on their parameters and on static state.
        this.typeComboBoxModel =  createTypeComboBoxModel(commandHistory, selection);
        AttenuativeElementSettingsLocaleProvider localeProvider = createLocaleProvider();
        this.localeResourceBundle = localeProvider.getAsResourceBundle();
    }

    /**
     * Builds the toolbar for no selection: an empty list and a callback that ignores updates.
     */
    public Node createToolbarViewWithoutSelection(CommandHistory commandHistory,
                                                  Optional<SettingsPanelController> settingsPanelController) {
        return createToolbarViewWithSelection(commandHistory,
                settingsPanelController,
                Collections.emptyList(),
                () -> {
                    // Do nothing here
                });
    }

    public Node createToolbarViewWithSelection(CommandHistory commandHistory,
                                               Optional<SettingsPanelController> settingsPanelController,
                                               List<E> selectedElements,
                                               UpdateListener updateSelectionModelCallback) {

        // Lets the subclass take in the passed elements and callback before any widget of this row
        // exists.
        updateSelectionModel(selectedElements, updateSelectionModelCallback);

        HBox hbox = new HBox(10.0);
        hbox.setAlignment(Pos.CENTER_LEFT);

        AttenuativeElementTypeComboBox typeComboBox = new AttenuativeElementTypeComboBox<>(typeComboBoxModel);
        hbox.getChildren().add(typeComboBox);
        // The combo box is unbound from the shared model only when the row leaves the scene graph,
        // that is, when the old parent is set and the new one is null. Moving the row straight to
        // another parent keeps the binding.
        hbox.parentProperty().addListener((observableValue, oldParent, newParent) -> {
            if (newParent == null && oldParent != null) {
                // We have been removed from the view hierarchy
                typeComboBox.unbindFromModel(typeComboBoxModel);
            }
        });
        // The Settings link is added only when a settings panel controller is supplied; without
        // one, the row holds just the combo box.
        settingsPanelController.ifPresent(settingsController -> {
            Hyperlink settingsShowButton = createSettingsShowButton(commandHistory,
                                                                    selectedElements,
                                                                    updateSelectionModelCallback,
                                                                    settingsController);
            // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the link keeps its preferred
            // width instead of being squeezed when the row is narrow. The right padding of 10
            // separates it from what follows.
            settingsShowButton.setMinWidth(Double.NEGATIVE_INFINITY);
            settingsShowButton.setStyle("-fx-padding: 0 10 0 0");
            hbox.getChildren().add(settingsShowButton);
        });

        return hbox;
    }

    private Hyperlink createSettingsShowButton(CommandHistory commandHistory,
                                               List<E> selectedElements,
                                               UpdateListener updateSelectionModelListener,
                                               SettingsPanelController settingsController) {
        Hyperlink settingsShowButton = UIUtil.plainHyperlink(Messages.getString("AttenuationParameter.Settings"));
        settingsShowButton.setOnMouseClicked(ev ->
                showSettings(ev,
                             commandHistory,
                             selectedElements,
                             updateSelectionModelListener,
                             settingsController));

        // Building the toolbar also syncs the panel. If the panel is already showing, its content
        // is rebuilt for the new selection with advanced settings hidden; otherwise the panel is
        // closed.
        if (settingsController.isShowing()) {
            Node settingsNode = createSettingsViewWithSelection(commandHistory,
                                                                settingsController.closeSettingsNodeListener(),
                                                                false,
                                                                selectedElements,
                                                                updateSelectionModelListener);
            settingsController.showSettingsNode(settingsNode);
        } else {
            settingsController.closeSettings();
        }
        return settingsShowButton;
    }

    private void showSettings(MouseEvent ev,
                              CommandHistory commandHistory,
                              List<E> selectedElements,
                              UpdateListener updateSelectionModelListener,
                              SettingsPanelController settingsController) {
        boolean isSpecialKeyDown = ShortcutKeyUtility.isSpecialActionKeyDown(ev);
        // Advanced settings show only when the subclass allows them and the special action key is
        // held during the click. Either condition alone gives the normal view.
        boolean advancedVisible = isAdvancedSettingsAllowed() && isSpecialKeyDown;
        Node settingsNode = createSettingsViewWithSelection(commandHistory,
                settingsController.closeSettingsNodeListener(),
                advancedVisible,
                selectedElements,
                updateSelectionModelListener);
        settingsController.showSettingsNode(settingsNode);
        String typeAsString = AnalyticsToolUsage.ATTENUATIVE_ELEMENT.getTypeAsString();
        // For example, a WallTypeSettingsView reports the action "Wall Settings". All three
        // reporting calls use the same attenuative-element type string.
        String actionName = ANALYTICS_ACTIONS.getOrDefault(getClass(), "Settings");
        analyticsService.onWarning(typeAsString);
        analyticsService.onPair(typeAsString, actionName);
        analyticsService.onInfo(typeAsString);
    }

    public Node createSettingsViewWithoutSelection(CommandHistory commandHistory,
                                                   UpdateListener listener,
                                                   boolean advancedSettingsVisible) {
        // With an empty selection, the same listener serves as both the close listener and the
        // selection callback.
        return createSettingsViewWithSelection(commandHistory,
                listener,
                advancedSettingsVisible,
                Collections.emptyList(),
                listener);
    }
    public Node createSettingsViewWithSelection(CommandHistory commandHistory,
                                                UpdateListener listener,
                                                boolean advancedSettingsVisible,
                                                List<E> selectedElements,
                                                UpdateListener updateSelectionModelCallback) {
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.getStylesheets().add(ATTENUATIVE_ELEMENTS_VIEW_STYLESHEET);
        scrollPane.getStyleClass().add("rootPane");
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(ATTENUATIVE_ELEMENT_SETTINGS_VIEW_FXML_URL);
            // The subclass's locale bundle is given to the loader as its resources for the
            // localised text in the FXML.
            loader.setResources(localeResourceBundle);
            VBox vbox = loader.load();
            AttenuativeElementTypeSettingsController controller = loader.getController();
            scrollPane.setContent(vbox);
            // The content's preferred size tracks the scroll pane's own width and height, so the
            // panel fills the pane as it resizes.
            scrollPane.widthProperty().addListener((obs, oldWidth, newWidth) -> vbox.setPrefWidth(newWidth.doubleValue()));
            scrollPane.heightProperty().addListener((obs, oldHeight, newHeight) -> vbox.setPrefHeight(newHeight.doubleValue()));
            // The selection goes into the shared model before the controller is wired to it, so
            // setup starts from the current selection.
            typeComboBoxModel.updateSelection(selectedElements, updateSelectionModelCallback);
            controller.setupTypeComboBoxModel(typeComboBoxModel);
            controller.addCloseListener(listener);
            // Attenuation-area mode is only ever switched on here. Each panel comes from a fresh
            // FXML load, so no earlier panel's mode carries over.
            if (!isThicknessEnabled()) {
                controller.setToAttenuationAreaMode();
            }
            controller.setAdvancedSettingsVisible(advancedSettingsVisible);
        } catch (IOException e) {
            LOGGER.error("Could not load AttenuativeElementSettingsView.fxml");
            throw new RuntimeException(e);
        }
        return scrollPane;
    }

    /**
     * Called once, from the constructor; the returned model is reused for every view this instance
     * builds.
     */
    protected abstract AttenuativeElementTypeComboBoxModel<T, E> createTypeComboBoxModel(CommandHistory commandHistory,
                                                                                         BaseObjectSelection<T> selection);

    protected abstract void updateSelectionModel(List<E> selectedElements,
                                                 UpdateListener updateCallback);

    /**
     * Gates the advanced settings that open when the Settings link is clicked with the special
     * action key held.
     */
    protected abstract boolean isAdvancedSettingsAllowed();

    /**
     * When false, the settings view is switched to attenuation area mode.
     */
    protected abstract boolean isThicknessEnabled();

    /**
     * Called once, from the constructor; its bundle is kept and given to every FXML load.
     */
    protected abstract AttenuativeElementSettingsLocaleProvider createLocaleProvider();

}
