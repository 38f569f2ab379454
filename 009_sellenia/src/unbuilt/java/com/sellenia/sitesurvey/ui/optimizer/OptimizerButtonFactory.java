/*
 * Builds the optimizer toolbar button and the dialogs it opens, all driven by recommendations
 * fetched from an insight service for the open project. The button is shown only while the
 * workspace is in inspect mode. Its icon and click action depend on the edition license, whether
 * the project is stored in the cloud, and the worst severity among the cached recommendations.
 * Both change listeners read the project id and the converted access point measurements on the
 * calling thread. They fetch through populateData in a background task, then rerun setButtonState
 * on the JavaFX thread to rebuild the icon, the recommendation dialog and the click handler.
 * projectId and recommendations form the cached state written by populateData and clearData and
 * read by the UI code, and createOptimizerButton must run before any dialog is shown because
 * dialog placement reads the button's height.
 */
package com.sellenia.sitesurvey.ui.optimizer;

import com.sellenia.client.CloudStorageException;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.project.ProjectStorageHandle;
import com.sellenia.sitesurvey.project.ProjectStorageType;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.converter.AccessPointMeasurementDomainToModelConverter;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.optimizer.insightapi.InsightRecommendationDto;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.support.ProductConfig;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.ConnectViewResources;
import com.sellenia.support.CreateAccountView;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptimizerButtonFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(OptimizerButtonFactory.class);
    private static final String OPTIMIZER_DIALOG_TITLE = Messages.getString("OptimizerDialog.InsightsRecommendationsTitle");
    private static final String OPTIMIZER_DIALOG_UPLOAD_DESC = Messages.getString("OptimizerDialog.UploadDesc");
    private static final String OPTIMIZER_DIALOG_NO_RECS_DESC = Messages.getString("OptimizerDialog.NoRecsDesc");
    private static final String OPTIMIZER_DIALOG_YOUR_NETWORK_TITLE = Messages.getString("OptimizerDialog.YourNetworkTitle");
    private static final String OPTIMIZER_DIALOG_ALL_GOOD = Messages.getString("OptimizerDialog.AllGood");
    private static final String CLOUD_STORAGE_NO_CONNECT = Messages.getString("CloudStorage.NoConnect");
    /**
     * The placeholder is replaced by the project id, so id "abc" yields CLOUD_URL +
     * "/projects/abc/optimizer".
     */
    private static final String INSIGHTS_RECS_PATH = "/projects/{projectId}/optimizer";
    private static final String OPTIMIZER_ANALYTICS_TOOL_NAME = AnalyticsToolUsage.OPTIMIZER.getTypeAsString();

    private final SiteSurveyApplication siteSurveyApplication;
    private final InsightApiService insightApiService;
    private final AccessPointEditor accessPointService;
    private final ReportingHooks analyticsService;
    private final NonBaseEntityIdCache<AccessPointMeasurement> accessPointMeasurementIdCache;
    private final AccessPointMeasurementDomainToModelConverter accessPointMeasurementDomainToModelConverter;

    /**
     * Starts empty and is reset to empty rather than null, so an empty list means no
     * recommendations for both the icon and the click handler.
     */
    private List<InsightRecommendationDto> recommendations = Collections.emptyList();
    /**
     * Id of the project whose recommendations were last requested, or null after clearData.
     * populateData skips the fetch while it equals the current project id.
     */
    private String projectId;

    private final WindowContext mainWindow;
    private final Pane parent;

    /**
     * Assigned by createOptimizerButton and read by topRightAlignDialog for its height.
     */
    private Button optimizerButton;

    private ContextDialog<ContextDialogController> uploadDialog;
    private ContextDialog<ContextDialogController> noRecommendationsDialog;
    private ContextDialog<CreateAccountView> upgradeDialog;
    /**
     * Rebuilt on every setButtonState call because its content and link depend on the current
     * recommendations and projectId. The other three dialogs are built once in the constructor.
     */
    private ContextDialog<ContextDialogController> recommendationDialog;

    public OptimizerButtonFactory(SiteSurveyApplication app, WindowContext mainWindowContext, Pane parent) {
        this.siteSurveyApplication = app;
        this.mainWindow = mainWindowContext;
        this.parent = parent;
        this.accessPointService = app.getAccessPointService();
        this.accessPointMeasurementIdCache = app.getDomain().getAccessPointMeasurementIdCache();
        this.analyticsService = app.getAnalyticsService();
        accessPointMeasurementDomainToModelConverter = new AccessPointMeasurementDomainToModelConverter();
        insightApiService = new InsightApiService(app.getCloudService());

        // These three dialogs have fixed content, so they are created once and reused for every
        // click.
        noRecommendationsDialog = generateSimpleDescDialog(mainWindowContext, OPTIMIZER_DIALOG_NO_RECS_DESC);
        uploadDialog = generateSimpleDescDialog(mainWindowContext, OPTIMIZER_DIALOG_UPLOAD_DESC);
        upgradeDialog = generateUpgradeDialog(mainWindowContext);
    }

    /**
     * Sets the initial state before registering the listeners. Each call creates a new button,
     * replaces the optimizerButton field, and registers two more listeners.
     */
    public Button createOptimizerButton() {
        optimizerButton = new Button();
        setButtonState(optimizerButton);
        listenToWorkspaceChange(optimizerButton);
        listenToProjectChange(optimizerButton);
        return optimizerButton;
    }

    /**
     * Clears the cache first, so switching projects always triggers a fresh fetch. Outside inspect
     * mode the cache is cleared but the button is not refreshed here.
     */
    private void listenToProjectChange(Button optimizerButton) {
        siteSurveyApplication.getProjectService().addProjectStorageChangeListener(() -> {
            clearData();
            if (siteSurveyApplication.getWorkSpaceController().getWorkspaceModel().isInspect()) {
                boolean cloudProject = isCloudProject();
                String projectId = getProjectId();
                List<com.sellenia.ess.model.AccessPointMeasurement> accessPointMeasurements = getAccessPointMeasurements();
                // Project id and measurements were captured above, on the calling thread. The
                // remote request runs in the common pool so the UI is not blocked.
                CompletableFuture.runAsync(() -> {
                    if (cloudProject) {
                        populateData(true, projectId, accessPointMeasurements);
                    } else {
                        clearData();
                    }
                    // Button and scene graph changes must happen on the JavaFX thread, so the
                    // refresh is posted back there after the fetch finishes.
                    JavaFXUtil.runLaterInJfxThread(() -> setButtonState(optimizerButton));
                });
            }
        });
    }

    /**
     * Unlike the project listener, this one does not clear the cache. Re-entering inspect mode on
     * the same project therefore reuses the stored recommendations, because populateData returns
     * early.
     */
    private void listenToWorkspaceChange(Button optimizerButton) {
        WorkspaceModel workSpace = siteSurveyApplication.getWorkSpaceController().getWorkspaceModel();
        workSpace.addListener(val -> {
            if (workSpace.isInspect()) {
                boolean cloudProject = isCloudProject();
                String projectId = getProjectId();
                List<com.sellenia.ess.model.AccessPointMeasurement> accessPointMeasurements = getAccessPointMeasurements();
                CompletableFuture.runAsync(() -> {
                    populateData(cloudProject, projectId, accessPointMeasurements);
                    JavaFXUtil.runLaterInJfxThread(() -> setButtonState(optimizerButton));
                });
            }
            // Runs right away so the button is added or removed without waiting for the fetch. The
            // posted call refreshes it again once recommendations arrive.
            setButtonState(optimizerButton);
        });
    }

    /**
     * Both listeners capture their inputs on the calling thread and call this from a background
     * task. The recommendations are fetched only for a cloud project whose id differs from the
     * cached one, so repeated workspace changes on the same project cost no extra request. The
     * instance lock shared with setButtonState is held only around the cached state, not during
     * the remote call.
     */
    private void populateData(boolean isCloudProject, String projectId,
            List<com.sellenia.ess.model.AccessPointMeasurement> accessPointMeasurements) {
        synchronized (this) {
            if (!isCloudProject || Objects.equals(this.projectId, projectId)) {
                return;
            }
            this.projectId = projectId;
        }
        try {
            List<InsightRecommendationDto> fetched = insightApiService.listRecommendations(projectId, accessPointMeasurements);
            synchronized (this) {
                // Rechecks the id because clearData or another populateData may have changed it
                // during the fetch. Example: a fetch for A is running, the project switches to B
                // and projectId becomes B. A's result then arrives, B differs from A, and the
                // result is dropped.
                if (Objects.equals(this.projectId, projectId)) {
                    this.recommendations = fetched;
                }
            }
        } catch (CloudStorageException | IOException e) {
            // projectId stays set after a failure and recommendations keep their previous value,
            // so the same project is not fetched again until clearData resets the id.
            LOGGER.warn("Could not get recommendations");
        }
    }

    /**
     * Holds the same lock as populateData while reading the cached state. A NullPointerException
     * while building the recommendation dialog leaves the previous dialog in place.
     */
    private synchronized void setButtonState(Button optimizerButton) {
        try {
            recommendationDialog = generateRecommendationDialog(mainWindow);
        } catch (NullPointerException e) {
            LOGGER.debug("Could not generate recommendation dialog");
        }
        optimizerButton.setGraphic(determineGraphic());
        setStyle(optimizerButton);

        if (!siteSurveyApplication.getWorkSpaceController().getWorkspaceModel().isInspect()) {
            parent.getChildren().remove(optimizerButton);
        } else {
            // The contains check prevents adding the same node twice, which JavaFX rejects as a
            // duplicate child.
            if (!parent.getChildren().contains(optimizerButton)) {
                parent.getChildren().add(optimizerButton);
            }

            if (userHasConnectLicense()) {
                // setOnMouseClicked replaces any earlier handler. The dialog choice is made at
                // click time from the current storage type and recommendations.
                optimizerButton.setOnMouseClicked(event -> {
                    if (isCloudProject()) {
                        if (recommendations == null || recommendations.isEmpty()) {
                            showDialog(noRecommendationsDialog);
                        } else {
                            showDialog(recommendationDialog);
                        }
                    } else {
                        showDialog(uploadDialog);
                    }
                });
            } else {
                optimizerButton.setOnMouseClicked(event -> showDialog(upgradeDialog));
            }
        }
    }

    /**
     * Three analytics events are recorded for each open. The dialog is repositioned after show,
     * using its width at that point.
     */
    private void showDialog(ContextDialog contextDialog) {
        analyticsService.onWarning(OPTIMIZER_ANALYTICS_TOOL_NAME);
        analyticsService.onPair(OPTIMIZER_ANALYTICS_TOOL_NAME, ActionType.OPEN.getTypeAsString());
        analyticsService.onInfo(OPTIMIZER_ANALYTICS_TOOL_NAME);
        contextDialog.show();
        topRightAlignDialog(contextDialog.getDialog());
    }

    private void topRightAlignDialog(WindowContext windowContext) {
        // With main x=100, width=1200 and dialog width=400, x = 100+1200-400-15 = 885, so the
        // right edge sits 15 px inside the main window. Y is capped at main y + button height +
        // 50, for example 0+40+50 = 90.
        windowContext.setX(mainWindow.getX() + mainWindow.getWidth() - windowContext.getWidth() - 15);
        windowContext.setY(Math.min(windowContext.getY(), mainWindow.getY() + optimizerButton.getHeight() + 50));
    }

    /**
     * Checks run in order: not inspecting or unlicensed gives the disabled icon. A local project
     * gives the enabled icon, whose click asks for upload. A cloud project without recommendations
     * is disabled. Otherwise the icon follows the worst severity, and UNKNOWN falls back to
     * enabled.
     */
    private Node determineGraphic() {
        if (!siteSurveyApplication.getWorkSpaceController().getWorkspaceModel().isInspect()) {
            return ThemeIcon.OPTIMIZER_DISABLED.getImageView();
        }
        if (!userHasConnectLicense()) {
            return ThemeIcon.OPTIMIZER_DISABLED.getImageView();
        }
        if (!isCloudProject()) {
            return ThemeIcon.OPTIMIZER_ENABLED.getImageView();
        }
        if (recommendations == null || recommendations.isEmpty()) {
            return ThemeIcon.OPTIMIZER_DISABLED.getImageView();
        }

        ImageView v;
        switch (determineProjectState()) {
            case LOW:
                v = ThemeIcon.OPTIMIZER_STATE_OK.getImageView();
                break;
            case MEDIUM:
                v = ThemeIcon.OPTIMIZER_STATE_PATCHY.getImageView();
                break;
            case HIGH:
                v = ThemeIcon.OPTIMIZER_STATE_BAD.getImageView();
                break;
            default:
                v = ThemeIcon.OPTIMIZER_ENABLED.getImageView();
        }
        return v;
    }

    private boolean userHasConnectLicense() {
        return FeatureManager.getInstance().isConnectEdition();
    }

    private void setStyle(Button optimizerButton) {
        // Resizes whenever the graphic is replaced, so each new icon is scaled to the toolbar
        // size.
        optimizerButton.graphicProperty().addListener((observableValue, node, t1) -> setToolbarIconSize(optimizerButton));
        setToolbarIconSize(optimizerButton);
        optimizerButton.getStyleClass().add("button-toolbar");
    }

    private void setToolbarIconSize(Button optimizerButton) {
        // The graphic is cast to ImageView, which holds because determineGraphic returns only icon
        // image views. It is scaled to a 30 by 30 square.
        double size = 30D;
        ((ImageView) optimizerButton.getGraphic()).setFitHeight(size);
        ((ImageView) optimizerButton.getGraphic()).setFitWidth(size);
    }

    private boolean isCloudProject() {
        // Reads the current storage handle from the project service property at each call, so the
        // answer follows project switches.
        return ProjectStorageType.CLOUD ==
                ((ProjectStorageHandle) siteSurveyApplication.getProjectService()
                        .projectStorageHandleProperty().get()).getStorageType();
    }

    private RecommendationLevel determineProjectState() {
        // Worst severity wins: [LOW, MEDIUM, UNKNOWN] gives MEDIUM. An empty list or only
        // unparsable severities give UNKNOWN.
        List<RecommendationLevel> severities = recommendations.stream()
                .map(r -> RecommendationLevel.fromText(r.severity)).toList();
        if (severities.contains(RecommendationLevel.HIGH)) {
            return RecommendationLevel.HIGH;
        }
        if (severities.contains(RecommendationLevel.MEDIUM)) {
            return RecommendationLevel.MEDIUM;
        }
        if (severities.contains(RecommendationLevel.LOW)) {
            return RecommendationLevel.LOW;
        }
        return RecommendationLevel.UNKNOWN;
    }

    /**
     * The url is null, so this dialog is not clickable and has no link.
     */
    private ContextDialog<ContextDialogController> generateSimpleDescDialog(WindowContext mainWindowContext, String simpleDesc) {
        VBox vbox = new VBox(10);
        Label label = new Label(simpleDesc);
        vbox.getChildren().add(label);
        return generateDialog(mainWindowContext, vbox, null);
    }

    private ContextDialog<CreateAccountView> generateUpgradeDialog(WindowContext mainWindowContext) {
        // Loads the non-connect view from FXML, with a fresh CreateAccountView as its controller.
        return new ContextDialog.ContextDialogBuilder<CreateAccountView>(mainWindowContext)
                .setFxmlName(ConnectViewResources.class.getResource("NonConnectView.fxml"))
                .setDialogTitle(Messages.getString(CLOUD_STORAGE_NO_CONNECT))
                .setControllerFactory((cls) -> new CreateAccountView())
                .build();
    }

    /**
     * Clicking the content opens the cloud page for the cached projectId, or the base cloud URL
     * when none is cached.
     */
    private ContextDialog<ContextDialogController> generateRecommendationDialog(WindowContext mainWindowContext) {
        return generateDialog(mainWindowContext, generateRecommendationContent(),
                generateInsightsRecommendationsUrl(projectId));
    }

    private VBox generateRecommendationContent() {
        // When the worst severity is LOW, a single all-good entry replaces the detailed list.
        if (determineProjectState() == RecommendationLevel.LOW) {
            return generateRecommendation(RecommendationLevel.LOW, OPTIMIZER_DIALOG_YOUR_NETWORK_TITLE,
                    OPTIMIZER_DIALOG_ALL_GOOD);
        }
        return generateRecommendationCategoryContent(recommendations);
    }

    private VBox generateRecommendationCategoryContent(List<InsightRecommendationDto> recommendationsDto) {
        // Groups entries by category and orders the groups by categorySortOrder. Within a group,
        // input order is kept. Categories that share rank 100 have no order defined by this code.
        // A null category makes groupingBy throw NullPointerException, which setButtonState
        // catches.
        List<VBox> content = recommendationsDto.stream()
                .collect(Collectors.groupingBy(InsightRecommendationDto::getCategory))
                .entrySet().stream()
                .sorted(Comparator.comparingInt(entry -> categorySortOrder(entry.getKey())))
                .map(entry -> generateRecommendationCategoryContent(
                        entry.getKey(),
                        entry.getValue().stream()
                                .map(e -> generateRecommendation(
                                        RecommendationLevel.fromText(e.severity),
                                        e.recommendationType,
                                        e.recommendationText))
                                .toList()))
                .toList();

        VBox vbox = new VBox(25);
        content.forEach(vb -> vbox.getChildren().add(vb));
        vbox.setPadding(new Insets(5, 0, 10, 0));

        return vbox;
    }

    /**
     * Builds one category block: a styled header followed by its entries. A null list gives a
     * header only.
     */
    private VBox generateRecommendationCategoryContent(String category, List<VBox> recommendations) {
        VBox vbox = new VBox(5);
        Label label = new Label(category);
        JavaFXStyle.styleLabel(label, "dialog-secondary-header");
        vbox.getChildren().add(label);
        if (recommendations != null) {
            recommendations.forEach(r -> vbox.getChildren().add(r));
        }
        return vbox;
    }

    /**
     * Each entry shows its type label above a row made of a 5 px coloured severity bar and the
     * text, which wraps at 300 px.
     */
    private VBox generateRecommendation(RecommendationLevel severity, String recommendationType, String recommendationText) {
        VBox vbox = new VBox(5);
        Label label = new Label(recommendationType);
        vbox.getChildren().add(label);

        HBox hbox1 = new HBox();
        hbox1.setPadding(new Insets(0, 0, 5, 0));

        HBox dot = new HBox();
        dot.setMinWidth(5);
        dot.setMaxWidth(5);
        // getRecColor returns either a theme colour lookup name or a literal grey, and both are
        // valid as a CSS background colour.
        dot.setStyle(String.format("-fx-background-color: %s;", getRecColor(severity)));
        dot.getStyleClass().addAll("rounded");

        hbox1.getChildren().add(dot);

        HBox hbox2 = new HBox();
        hbox2.setPadding(new Insets(0, 0, 0, 5));
        Label label2 = new Label(recommendationText);

        hbox2.getChildren().add(label2);
        label2.setMaxWidth(300);
        label2.setWrapText(true);
        hbox1.getChildren().add(hbox2);
        vbox.getChildren().add(hbox1);
        return vbox;
    }

    /**
     * Wraps the content in a padded, centred box and builds a footer-less dialog with the shared
     * title.
     */
    private ContextDialog<ContextDialogController> generateDialog(WindowContext mainWindowContext, VBox content, String url) {
        content.getStyleClass().add("info-box");
        content.setAlignment(Pos.CENTER);
        HBox hbox = new HBox(content);
        hbox.setPadding(new Insets(0, 10, 0, 10));
        hbox.setAlignment(Pos.CENTER);

        // When a url is given, clicking anywhere in the box records analytics and opens the url in
        // the default browser on the Swing event thread. Failures are only logged.
        if (url != null) {
            hbox.setOnMouseClicked((event) -> {
                analyticsService.onWarning(OPTIMIZER_ANALYTICS_TOOL_NAME);
                analyticsService.onPair(OPTIMIZER_ANALYTICS_TOOL_NAME, ActionType.URL.getTypeAsString());
                analyticsService.onInfo(OPTIMIZER_ANALYTICS_TOOL_NAME);

                SwingUtilitiesSellenia.invokeLater(() -> {
                    try {
                        Desktop.getDesktop().browse(new URI(url));
                    } catch (IOException | URISyntaxException e) {
                        LOGGER.debug("Couuld not open recommendations in browser");
                    }
                });
            });
            content.setStyle("""
                            -fx-cursor: hand;
                            """);
        }
        ContextDialog<ContextDialogController> dialog = new ContextDialog.ContextDialogBuilder<>(mainWindowContext)
                .setDialogTitle(OPTIMIZER_DIALOG_TITLE)
                .setNoFooter()
                .build();

        dialog.getParentController().setContent(hbox);
        return dialog;
    }

    /**
     * A null id falls back to the base cloud URL.
     */
    private String generateInsightsRecommendationsUrl(String projectId) {
        if (projectId == null) {
            return ProductConfig.CLOUD_URL;
        }
        return ProductConfig.CLOUD_URL + INSIGHTS_RECS_PATH.replace("{projectId}", projectId);
    }

    /**
     * Maps LOW, MEDIUM and HIGH to the theme's pass, warn and fail colours. UNKNOWN gets a fixed
     * grey.
     */
    private String getRecColor(RecommendationLevel severity) {
        String r;
        switch (severity) {
            case LOW:
                r = "-text-color-pass";
                break;
            case MEDIUM:
                r = "-text-color-warn2";
                break;
            case HIGH:
                r = "-text-color-fail";
                break;
            default:
                r = "#777777";
                break;
        }
        return r;
    }

    /**
     * Returns the parseable id of the open project. It is used both as the cache key and in the
     * recommendations URL.
     */
    private String getProjectId() {
        return siteSurveyApplication.getProjectService().getCurrentProjectInformation().getId().toParseableString();
    }

    /**
     * Takes no lock. Resetting projectId to null makes the next populateData fetch again, even for
     * the same project.
     */
    private void clearData() {
        projectId = null;
        recommendations = Collections.emptyList();
    }

    /**
     * Converts the relevant measurements to the model type. Measurements that fail conversion come
     * back as null and are dropped.
     */
    private List<com.sellenia.ess.model.AccessPointMeasurement> getAccessPointMeasurements() {
        return filterRelevantApms().stream()
                .map(this::convert)
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Keeps access points that are not hidden, not Bluetooth, have at least one measured radio and
     * match the current measurement filter. It then flattens their measurements into one list.
     */
    private List<AccessPointMeasurement> filterRelevantApms() {
        return accessPointService.getAccessPointRepository().listAll().stream()
                .filter(ap -> !ap.isHiddenAccessPoint()
                        && !ap.isBluetooth()
                        && ap.measuredRadios().findAny().isPresent()
                        && ap.containsMatchingMeasurements(accessPointService.getMeasurementFilter()))
                .map(ap -> ap.accessPointMeasurements().toList())
                .flatMap(Collection::stream)
                .toList();
    }

    private com.sellenia.ess.model.AccessPointMeasurement convert(AccessPointMeasurement apm) {
        try {
            // getOrCreateIdFor supplies the id for this measurement. An
            // InvalidProjectFormatException returns null, which the caller filters out.
            return accessPointMeasurementDomainToModelConverter.convertApm(
                    accessPointMeasurementIdCache.getOrCreateIdFor(apm), apm);
        } catch (InvalidProjectFormatException e) {
            return null;
        }
    }

    private int categorySortOrder(String category) {
        // Matching ignores case, so "Security" ranks 4. Unlisted categories rank 100 and sort
        // after the known ones.
        return switch (category.toLowerCase()) {
            case "coverage" -> 1;
            case "performance" -> 2;
            case "mobility" -> 3;
            case "security" -> 4;
            case "spectrum" -> 5;
            default -> 100;
        };
    }

    /**
     * Constant order is not used for ranking. determineProjectState checks HIGH, MEDIUM and LOW
     * explicitly.
     */
    enum RecommendationLevel {
        LOW,
        MEDIUM,
        HIGH,
        UNKNOWN;

        /**
         * Uppercases before lookup, so "high" gives HIGH. Null becomes "", and "" or an unknown
         * word such as "critical" makes valueOf throw, which yields UNKNOWN.
         */
        public static RecommendationLevel fromText(String s) {
            try {
                return RecommendationLevel.valueOf(Objects.requireNonNullElse(s, "").toUpperCase());
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }
}
