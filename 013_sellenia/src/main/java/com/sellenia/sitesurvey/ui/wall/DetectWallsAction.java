/*
 * Runs cloud-based automatic wall detection for the selected map and replaces that map's wall
 * points with the result. The action first checks that a map is selected, that its scale is
 * defined and that a user is logged in. It then reads the user's processing consent from the user
 * account service, asking for it and storing it if it has not been given. DetectWallsCallable,
 * wrapped in a FutureTask, uploads the map image, creates a job and polls it on a dedicated thread
 * while a ProgressDialog shows progress; cancelling the dialog sets the shared abort flag. The
 * downloaded segments are applied through one AtomicOperationCommand recorded on the AWT thread.
 * Failures appear in a JavaFX dialog whose details section can be expanded.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.ImageFormat;
import com.sellenia.accesspoint.WallDetectionInput;
import com.sellenia.accesspoint.WallService;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.rssidataalgorithms.wallsegmenation.wallpixeldetection.WallPixelDetectionProgressAbortHandler;
import com.sellenia.rssidataalgorithms.wallsegmenation.wallpixeldetection.WallPixelDetectionProgressHandler;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.VisualizationState;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.wall.automaticwalldetectionutils.AutomaticWallDetectionResult;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.survey.image.DefaultSvgImageResource;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.ui.util.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;

import okhttp3.Response;

import org.apache.log4j.Logger;

import static javafx.scene.control.Alert.AlertType.INFORMATION;
import static javafx.scene.control.Alert.AlertType.NONE;
import static javafx.scene.control.ButtonBar.ButtonData.CANCEL_CLOSE;
import static javafx.scene.control.ButtonBar.ButtonData.OK_DONE;

public class DetectWallsAction extends DisableableAction {
    
    /**
     * Layout values for the error dialog content built in createContentNode.
     */
    private static final Insets VBOX_INSETS = new Insets(20);
    private static final double VBOX_SPACING = 10;
    private static final double CONTENT_WIDTH = 430;

    /**
     * Window that owns the alerts and the progress dialog, and the parent for the error dialog
     * builder.
     */
    private final WindowContext parent;
    private final WallService wallService;
    private final MapPresentationModel mapPresentationModel;
    /**
     * Lets setWalls pause automatic heatmap refresh while walls are added in bulk.
     */
    private final Optional<HeatmapSystem> heatmapSystem;
    private final CommandHistory commandExecutor;
    private final VisualizationState visualizationState;
    /**
     * Set on the JavaFX thread each time an error is shown, and read by the details toggle so it
     * can repack the dialog it belongs to.
     */
    private ContextDialog<ContextDialogController> errorDialog;
    private final CloudService cloudService;
    private final AnalyticsHandler analyticsService;
    /**
     * Name of the wall type given to every detected segment; getAIWallType falls back to the first
     * repository type when no type with this name is found.
     */
    private static final String AI_WALL_TYPE = "Unknown";
    /**
     * The logged-in user's UUID is appended to this prefix to read and write the
     * processing-consent flag.
     */
    private final String USER_API_URL = CloudServiceHelper.EKAUSER_BASE_URL + "users/";

    private static final Logger LOGGER = Logger.getLogger(DetectWallsAction.class);
    /**
     * Analytics identifier passed to each analytics callback this action submits.
     */
    private final String tool = AnalyticsToolUsage.AI_WALL_DETECTION.getTypeAsString();

    public DetectWallsAction(
            WallService wallService,
            CloudService cloudService,
            MapPresentationModel mapPresentationModel,
            CommandHistory commandExecutor,
            VisualizationState visualizationState,
            HeatmapSystem heatmapSystem,
            WindowContext parent, 
            AnalyticsHandler analyticsService, 
            DisableableActionHelper disableableActionHelper) {
        // The label comes from the message bundle, and the application-locked property is handed
        // to the superclass together with it.
        super(getActionLabelString(), disableableActionHelper.applicationLockedProperty());
        this.wallService = wallService;
        this.cloudService = cloudService;
        this.mapPresentationModel = mapPresentationModel;
        this.commandExecutor = commandExecutor;
        this.visualizationState = visualizationState;
        // Optional.of throws NullPointerException for null, so callers must supply a heatmap
        // system.
        this.heatmapSystem = Optional.of(heatmapSystem);
        this.parent = parent;
        this.analyticsService = analyticsService;
    }

    private void doAction() {
        requireConsentAndRunWallDetection();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each event runs the whole flow on the thread that delivers it, including the blocking
        // HTTP request for consent.
        return actionEvent -> doAction();
    }

    private void requireConsentAndRunWallDetection() {
        // The checks run in this order, and the first failing one shows an information dialog and
        // stops. No selection is recognised by identity against the NullMap sentinel.
        if (mapPresentationModel.getActiveMapSelection().getSelectedObject() == NullMap.INSTANCE) {
            showInformationMissingDialog(parent, Messages.getString("DetectWallsActionNoMapSelected.Content"));
            return;
        }

        // The scale must be defined because runWallDetection derives the job's scale value from
        // it.
        if (!mapPresentationModel.getActiveMapSelection()
                .getSelectedObject()
                .getScale().isDefined()) {
            showInformationMissingDialog(parent, Messages.getString("DetectWallsActionScaleNotSetDescription.Content"));
            return;
        }

        // A logged-in user is needed because both the consent requests and the detection requests
        // use the user id and access token.
        if (cloudService.loggedInUserProperty().get() == null) {
            showInformationMissingDialog(parent, Messages.getString("DetectWallsActionNotLoggedInDescription.Content"));
            return;
        }

        boolean consent;
        // Any failure while fetching consent, such as a network or parsing error, is logged and
        // shown as an error instead of being treated as a refusal.
        try {
            consent = getConsentForWallDetection();
        }
        catch (Exception e) {
            LOGGER.error("Error occurred during wall-detection process", e);
            createAndShowErrorDialog(parent, e);
            return;
        }

        // When consent is already stored, detection starts without a prompt. Otherwise the user is
        // asked for consent.
        if (consent) {
            runWallDetection();
        }
        else {
            VBox content = new VBox();

            Label description = new Label();
            // Three localized paragraphs, separated by blank lines, explain the processing the
            // user is agreeing to.
            description.setText(
                    Messages.getString("DetectWallsActionConsentDescriptionPart1.Content") + System.lineSeparator()
                            + System.lineSeparator()
                            + Messages.getString("DetectWallsActionConsentDescriptionPart2.Content")
                            + System.lineSeparator()
                            + System.lineSeparator()
                            + Messages.getString("DetectWallsActionConsentDescriptionPart3.Content"));
            description.setPrefSize(500, 130);
            description.setWrapText(true);

            content.setPadding(new Insets(10));
            content.setPrefSize(500, 155);
            content.getChildren().addAll(description);
            content.setAlignment(Pos.CENTER_LEFT);

            ButtonType continueButtonType = new ButtonType(
                    Messages.getString("ProblemDetectorUI.ContinueButtonText"),
                    OK_DONE);
            ButtonType cancelButtonType = new ButtonType(
                    Messages.getString("CancelAction.Name"),
                    CANCEL_CLOSE);

            // Custom alert with Cancel and Continue buttons, owned by the parent window so it
            // stays modal over it.
            Alert alert = UIUtil.createAlertWithNode(
                    NONE,
                    Optional.of(Messages.getString("CloudLogin.Notice.Title")),
                    content,
                    500,
                    150,
                    cancelButtonType,
                    continueButtonType);
            alert.initOwner(parent.getScene().getWindow());

            Optional<ButtonType> result = alert.showAndWait();
            // Only the Continue button, whose data is OK_DONE, goes ahead. Cancel leaves the
            // stored consent unchanged and does nothing more.
            if (result.get().getButtonData() == OK_DONE) {
                try {
                    // Consent is persisted before detection starts so later runs skip the prompt.
                    // If storing fails, the error is shown and detection does not start.
                    storeConsentForWallDetection();
                }
                catch (Exception e) {
                    LOGGER.error("Error occurred during wall-detection process", e);
                    createAndShowErrorDialog(parent, e);
                    return;
                }

                runWallDetection();
            }
        }
    }

    /**
     * Prepares the input on the calling thread and then hands the network work to a background
     * thread. It returns as soon as that thread starts, not when detection finishes.
     */
    private void runWallDetection() {
        try {
        // Analytics calls are submitted to AnalyticsExecutor so they do not block the UI flow.
        AnalyticsExecutor.getInstance().submit(() ->
                analyticsService.onSelectionChanged(tool));

            // The value sent as the job's scale is the reciprocal of toPixelsPerMeter(). For
            // example, a scale returning 50 gives 0.02.
            double pixelsPerMeter = 1/mapPresentationModel
                    .getActiveMapSelection()
                    .getSelectedObject()
                    .getScale().toPixelsPerMeter();
            Map map = mapPresentationModel.getActiveMapSelection().getSelectedObject();
            // The image type defaults to RASTER and becomes SVG only for a
            // DefaultSvgImageResource. Its name is sent as the job's image_type.
            ImageFormat format = ImageFormat.RASTER;
            if(map.getImageResource() instanceof  DefaultSvgImageResource)
                format = ImageFormat.SVG;
            // The whole image is read into memory here, before any thread starts. An IOException
            // while reading is caught below, and no thread is then created.
            WallDetectionInput userInput = new WallDetectionInput(
                    IOUtils.readToByteArray(map.getImageResource().openInputStream()),
                    format,
                    pixelsPerMeter);

            // The progress dialog is attached later, inside the worker thread. Until then,
            // progress updates are dropped.
            ClientWallPixelDetectionProgressHandler progressHandler = new ClientWallPixelDetectionProgressHandler(
                    map.getName());
            // Shared by the callable's polling loop, the FutureTask cancel override, and the catch
            // block that tells a user abort apart from a real failure.
            WallPixelDetectionProgressAbortHandler abortHandler = new WallPixelDetectionProgressAbortHandler();

            final DetectWallsCallable callable = new DetectWallsCallable(
                    userInput,
                    progressHandler,
                    abortHandler,
                    cloudService);
            // cancel is overridden so that cancelling the task also sets the abort flag. Because
            // the dialog calls cancel(false), the thread is not interrupted, and the callable
            // notices the abort only after its current status request.
            final FutureTask<List<AutomaticWallDetectionResult.JsonSegments>> futureTask =
                    new FutureTask<List<AutomaticWallDetectionResult.JsonSegments>>(callable) {
                        @Override
                        public boolean cancel(boolean mayInterruptIfRunning) {
                            callable.cancel();
                            return super.cancel(mayInterruptIfRunning);
                        }
                    };

            // Runs on the dedicated thread. It runs the task there synchronously, so get() returns
            // at once with the result or throws. Failures come wrapped in ExecutionException, and
            // a cancelled task throws CancellationException.
            Runnable r = () -> {
                ProgressDialog progressDialog = new ProgressDialog(parent,
                        Messages.getString("DetectWallProgressBarProcessing.Name"),
                        Messages.getString("DetectWallProgressBarProcessing.Name"),
                        () -> futureTask.cancel(false));
                progressHandler.setProgressDialog(progressDialog);

                try {
                    progressDialog.start(Optional.empty(), Optional.empty());
                    // An initial 0-of-100 update is shown while the upload, the first step of the
                    // callable, is running.
                    progressDialog.update(0, 100, 0, "Uploading image");

                    futureTask.run();
                    List<AutomaticWallDetectionResult.JsonSegments> resultFromService = futureTask.get();

                    // The dialog is closed before the walls are applied. The finally block ends it
                    // again on every path, including failures.
                    progressDialog.end();

                    // Gson returns null for an empty body, and in that case the map's existing
                    // walls are left untouched.
                    if (resultFromService != null) {
                        // All erasing and adding in setWalls happens inside one command, recorded
                        // quietly in the command history on the AWT thread.
                        AtomicOperationCommand setWallsCommand = new AtomicOperationCommand(() -> setWalls(resultFromService, map));
                        SwingUtilitiesSellenia.runInAwtThread(() -> commandExecutor.executeAndRecordQuietly(setWallsCommand));
                    }
                    // The completion analytics event is submitted whenever get() returns, even
                    // when the result was null.
                    AnalyticsExecutor.getInstance().submit(() -> {
                        analyticsService.onProjectSaved(tool,
                                null, null, null,null,null,null);
                    });
                }
                catch (Exception e) {
                    // After a user abort, the CancellationException or the WallDetectionException
                    // with a null message is only logged at info level, with no dialog shown.
                    if (!abortHandler.isAborted()) {
                        LOGGER.error("Error occurred during wall-detection process", e);
                        createAndShowErrorDialog(parent, e);
                    }
                    else {
                        LOGGER.info("User aborted wall-detection process");
                    }
                }
                finally {
                    progressDialog.end();
                }
            };

            Thread wallDetectionThread = new Thread(r, "Automatic wall detection");
            wallDetectionThread.start();
        }
        catch (IOException e) {
            createAndShowErrorDialog(parent, e);
        }
        finally {
            // This runs right after the thread starts or the read fails, so the event is sent
            // before detection completes.
            AnalyticsExecutor.getInstance().submit(() ->
                    analyticsService.onLabelChanged(tool));
        }
    }

    /**
     * Fetches the user record by UUID with the current access token and reads its
     * processingConsent field. A JSON null counts as no consent; otherwise the boolean is returned
     * as stored.
     */
    private boolean getConsentForWallDetection() throws Exception {
        UUID userId = cloudService.loggedInUserIdProperty().get();

        Response response = null;
        try{
            response = CloudServiceHelper.getJson(USER_API_URL + userId.toString(), cloudService.getAccessToken());
            JsonObject result = JsonHelper.fromJson(response.body().charStream(), JsonObject.class);
            JsonElement consent = result.get("processingConsent");
            if(consent.isJsonNull())
                return false;

            return consent.getAsBoolean();
        }
        finally {
            // The response body is closed whether parsing succeeded or threw. If getJson itself
            // threw, response is still null and there is nothing to close.
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * Sends a PUT with the body {"processingConsent": true} to the same user URL. This method only
     * ever grants consent.
     */
    private void storeConsentForWallDetection() throws Exception {
        UUID userId = cloudService.loggedInUserIdProperty().get();

        final String processingConsent = "processingConsent";
        final String consentJsonString = "{" +
                "\"" + processingConsent + "\"" + ": " + Boolean.toString(true) +
                '}';

        CloudServiceHelper.putJson(USER_API_URL + userId.toString(), consentJsonString, cloudService.getAccessToken());
    }

    /**
     * Replaces this map's wall points with the detected segments. Heatmap auto-refresh is off
     * during the bulk adds and is turned back on in finally, even if an add throws. The
     * visualization is invalidated once at the end, but only when no exception occurred.
     */
    private void setWalls(List<AutomaticWallDetectionResult.JsonSegments> resultFromService, Map map) {
        try {
            heatmapSystem.ifPresent(system -> system.setAutomaticRefreshEnabled(false));
            // Only points whose position belongs to this map are removed, so walls on other maps
            // stay untouched.
            eraseWalls(map);
            // Endpoints are shared by coordinates. For example, segments (0,0)-(10,0) and
            // (10,0)-(10,5) produce three SegmentPoints and two WallSegments, joined at (10,0).
            java.util.Map<Point, SegmentPoint> pointToPointMap = new HashMap<>();

            // Looked up once, so every segment in this run gets the same type.
            WallType aiWallType = getAIWallType();

            for(AutomaticWallDetectionResult.JsonSegments cluster : resultFromService){
                for(AutomaticWallDetectionResult.JsonWallSegment jsonWallSegment: cluster.getSegments()) {
                    Point absolutePoint1 = new Point(jsonWallSegment.getX1(), jsonWallSegment.getY1());
                    Point absolutePoint2 = new Point(jsonWallSegment.getX2(), jsonWallSegment.getY2());

                    // A segment is kept only if both endpoints are within the map image bounds. If
                    // one endpoint is outside, the whole segment is skipped, and no point is
                    // created for the endpoint that lies inside.
                    if(map.includesWithinMapImageBounds(map.createPosition(absolutePoint1))
                            && map.includesWithinMapImageBounds(map.createPosition(absolutePoint2))) {
                        if(!pointToPointMap.containsKey(absolutePoint1)) {
                            // The service coordinates are passed unchanged to
                            // createPositionWithoutTransform. The new point is registered in the
                            // repository only the first time its coordinates appear.
                            Position pos1 = mapPresentationModel.createPositionWithoutTransform(jsonWallSegment.getX1(),
                                    jsonWallSegment.getY1(), map);
                            pointToPointMap.put(absolutePoint1, new SegmentPoint(pos1));
                            wallService.getWallPointRepository().add(pointToPointMap.get(absolutePoint1));
                        }

                        if(!pointToPointMap.containsKey(absolutePoint2)) {
                            Position pos2 = mapPresentationModel.createPositionWithoutTransform(jsonWallSegment.getX2(),
                                    jsonWallSegment.getY2(), map);
                            pointToPointMap.put(absolutePoint2, new SegmentPoint(pos2));
                            wallService.getWallPointRepository().add(pointToPointMap.get(absolutePoint2));
                        }

                        // Both endpoints are certain to be in the map at this point, so the
                        // segment never gets a null point.
                        WallSegment wallSegment = new WallSegment(
                                pointToPointMap.get(absolutePoint1),
                                pointToPointMap.get(absolutePoint2),
                                aiWallType);

                        wallService.getWallSegmentRepository().add(wallSegment);
                    }
                }
            }

        }
        finally {
            heatmapSystem.ifPresent(system -> system.setAutomaticRefreshEnabled(true));
        }

        visualizationState.visualizationOptionsHaveChangedAndPosSysNeedsInvalidation();
    }

    private void eraseWalls(Map map) {
        // Matching points are collected into a list first, so the repository is not changed while
        // its stream is still being read.
        List<SegmentPoint> wallsToRemove = wallService.getWallPointRepository().stream().filter(p -> pointOnMap(p, map))
                .collect(Collectors.toList());

        wallService.getWallPointRepository().removeAll(wallsToRemove);
    }

    private boolean pointOnMap(SegmentPoint p, Map map) {
        // Points without a map never match. Maps are matched by id equality, not by object
        // identity.
        return p.getPosition().getMap() != null && p.getPosition().getMap().getId().equals(map.getId());
    }

    /**
     * Tries the named type first. If the lookup throws IOException or returns null, it uses the
     * first type in the repository, so at least one wall type must exist or findFirst().get()
     * throws.
     */
    private WallType getAIWallType() {
        WallType wallType;
        try {
            wallType = wallService.findWallType(AI_WALL_TYPE);
        }
        catch (IOException e) {
            wallType = wallService.getWallTypeRepository().stream().findFirst().get();
        }

        if (wallType == null) {
            wallType = wallService.getWallTypeRepository().stream().findFirst().get();
        }

        return wallType;
    }

    private void showInformationMissingDialog(WindowContext parent, String descriptionText) {
        // Shown through runLaterInJfxThread because callers may be on any thread. showAndWait
        // blocks only the queued runnable.
        JavaFXUtil.runLaterInJfxThread(() -> {
            Alert dialog = UIUtil.createAlert(INFORMATION, Optional.empty(), descriptionText);
            dialog.initOwner(parent.getScene().getWindow());
            dialog.showAndWait();
        });
    }

    private void createAndShowErrorDialog(WindowContext parent, Throwable exception) {
        // The dialog is built and shown on the JavaFX thread and stored in the field, so the
        // details toggle created in createContentNode can repack it.
        JavaFXUtil.runLaterInJfxThread(() -> {
            errorDialog =
                    new ContextDialogBuilder(parent).setContentNode(createContentNode(exception))
                            .setDialogTitle(Messages.getString("DetectWallsActionErrorDialogTitle.Name"))
                            .build();

            errorDialog.show();
        });
    }

    /**
     * Initially holds only a title and a toggle. Selecting the toggle adds a scroll pane with the
     * exception message, and deselecting it removes the pane.
     */
    private VBox createContentNode(Throwable exception) {
        VBox contentNode = new VBox();
        contentNode.setPrefWidth(CONTENT_WIDTH);
        contentNode.setPadding(VBOX_INSETS);
        contentNode.setSpacing(VBOX_SPACING);

        Label title = new Label(Messages.getString("DetectWallsActionErrorTitleLabel.Name"));

        TextArea detailsTextArea = new TextArea();
        detailsTextArea.setWrapText(true);
        // The message can be null, for example for a WallDetectionException created on abort, and
        // the text area then shows nothing.
        detailsTextArea.setText(exception.getMessage());

        ScrollPane detailsScrollPane = new ScrollPane(detailsTextArea);
        detailsScrollPane.setFitToWidth(true);
        detailsScrollPane.autosize();

        ToggleButton detailsButton = new ToggleButton(Messages.getString("DetectWallsActionErrorDetailsButton.Name"));
        detailsButton.setOnAction(event -> {
            if (detailsButton.isSelected()) {
                contentNode.getChildren().add(detailsScrollPane);
            }
            else {
                contentNode.getChildren().remove(detailsScrollPane);
            }

            // Repacking resizes the dialog to fit the content after the details pane is added or
            // removed.
            errorDialog.getDialog().pack();
        });

        contentNode.getChildren().addAll(title, detailsButton);

        return contentNode;
    }

    private static String getActionLabelString() {
        return Messages.getString("DetectWallsAction.Name");
    }

    /**
     * Passes progress pushed by the callable on to the ProgressDialog. The two polling-style
     * methods return fixed values, so progress reaches the dialog only through updateProgress.
     */
    static class ClientWallPixelDetectionProgressHandler implements WallPixelDetectionProgressHandler {
        private String mapName;
        private ProgressDialog progressDialog;

        ClientWallPixelDetectionProgressHandler(String mapName) {
            this.mapName = mapName;
        }

        public void setProgressDialog(final ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        public double getUpdatedProgress() {
            return 0;
        }

        public boolean newProgressUpdateAvailable() {
            return false;
        }

        @Override
        public void updateProgress(final double percentageComplete, String message) {
            // Updates are ignored until setProgressDialog has been called.
            if (progressDialog != null) {
                // The dialog works on a 0 to 100 range, and the percentage is truncated, so 37.9
                // is shown as 37.
                this.progressDialog.update(0, 100,
                        (int) percentageComplete,
                        message);
            }
        }
    }

    /**
     * Uploads the map image, creates a wall-detection job and polls its status until it succeeds or fails.
     * Reports progress through a WallPixelDetectionProgressHandler and stops polling once the
     * WallPixelDetectionProgressAbortHandler has been aborted. Uses the CloudService for access tokens.
     */
    public static class DetectWallsCallable implements Callable<List<AutomaticWallDetectionResult.JsonSegments>> {

        private WallDetectionInput userInput;
        private WallPixelDetectionProgressHandler progressHandler;
        private WallPixelDetectionProgressAbortHandler abortHandler;
        private CloudService cloudService;

        /**
         * Paths appended to the wall-detection base URL. The trailing slash of GET_WALLS_URL lets
         * the output id be appended directly.
         */
        private static final String UPLOAD_IMAGE_URL = "/binary";
        private static final String DETECT_WALLS_URL = "/rest/jobs";
        private static final String GET_WALLS_URL = "/binary/";

        /**
         * Job states the polling loop reacts to. Any other status simply keeps polling, subject to
         * the abort check.
         */
        private static final String STATUS_ACCEPTED = "ACCEPTED";
        private static final String STATUS_SUCCESS = "SUCCEEDED";
        private static final String STATUS_FAILED = "FAILED";
        private static final String STATUS_FAILED_MESSAGE = "Server side error occurred";

        DetectWallsCallable(
                final WallDetectionInput userInput,
                final WallPixelDetectionProgressHandler progressHandler,
                final WallPixelDetectionProgressAbortHandler abortHandler, CloudService cloudService) {
            this.userInput = userInput;
            this.progressHandler = progressHandler;
            this.abortHandler = abortHandler;
            this.cloudService = cloudService;
        }

        @Override
        public List<AutomaticWallDetectionResult.JsonSegments> call() throws Exception {
            final byte[] imageData = userInput.getImageData();

            Response responseOfUploadImage = CloudServiceHelper.uploadImageWallDetection(
                    CloudServiceHelper.EKAPI_WALL_DETECTION_URL + UPLOAD_IMAGE_URL, cloudService.getAccessToken(), imageData);
            // The upload response supplies both the userId and the numeric id of the uploaded
            // artifact that the job request refers to.
            String response = responseOfUploadImage.body().string();

            progressHandler.updateProgress(0, "PENDING");

            // The uploaded artifact's id becomes input_artifact_id, the image format name becomes
            // image_type, and the reciprocal scale computed by the action becomes scale.
            final String request = generateCreateJobRequestJson(parseUserId(response), "mvp poc job", parseJobId(response),
                    this.userInput.getImageFormat().toString(), this.userInput.getScale());
            // The job-creation response is kept as a string, and each loop iteration reads the
            // status URL from its _links.self.href.
            String detectWallsResponse = CloudServiceHelper.postJson(CloudServiceHelper.EKAPI_WALL_DETECTION_URL + DETECT_WALLS_URL,
                    request, cloudService.getAccessToken());

            String responseForGettingWallsId = "";
            // Polls every 500 ms. ACCEPTED reports the server's progress scaled by 0.75, so 40 is
            // shown as 30. SUCCEEDED leaves the loop, and FAILED throws.
            while (true) {
                final String requestForStatusCall = generateDetectWallsStatusRequestUrl(detectWallsResponse);

                Response statusResponse = CloudServiceHelper.getJson(requestForStatusCall, cloudService.getAccessToken());
                String statusResponseString = statusResponse.body().string();

                final String status = parseStatus(statusResponseString);
                if (status.equals(STATUS_ACCEPTED)) {
                    final double progress = parseProgress(statusResponseString);
                    progressHandler.updateProgress(progress * 0.75, "PROCESSING");
                }
                else if (status.equals(STATUS_SUCCESS)) {
                    responseForGettingWallsId = statusResponseString;
                    break;
                }
                else if (status.equals(STATUS_FAILED)) {
                    throw new WallDetectionException(STATUS_FAILED_MESSAGE);
                }

                // The abort check comes after the status handling, so a job that reports SUCCEEDED
                // on the same poll still returns its walls.
                if (abortHandler.isAborted()) {
                    throw new WallDetectionException(null);
                }
                // cancel(false) never interrupts this thread, so this sleep ends normally and
                // aborts are seen only through the flag.
                Thread.sleep(500);
            }

            // Progress jumps to 100 before the result is downloaded from the id taken from
            // specification.output_wall_json_id.
            progressHandler.updateProgress(100, "DOWNLOADING WALLS");
            String resultOfgetJson = CloudServiceHelper.getJson(CloudServiceHelper.EKAPI_WALL_DETECTION_URL + GET_WALLS_URL +
                    generateGetWallsRequestId(responseForGettingWallsId), cloudService.getAccessToken()).body().string();

            return parseWallSegments(resultOfgetJson);
        }

        /**
         * Only sets the flag. call() stops at its next abort check, not immediately.
         */
        public void cancel() {
            abortHandler.abort();
        }

        /**
         * Builds the job JSON by string concatenation. For example, it gives {"userId" : "u1",
         * "name" : "...", "specification" : {"input_artifact_id" : 7, "scale" : 0.02, "image_type"
         * : "SVG"}}, with the number written via Double.toString.
         */
        private String generateCreateJobRequestJson(String userId, String jobName, int inputArtifactId, String imageType, double imageSize) {
            final String userIdString = "\"userId\"";
            final String userIdValue = "\"" + userId + "\"";
            final String jobNameString = "\"name\"";
            final String jobNameValue = "\"" + jobName + "\"";
            final String specificationString = "\"specification\"";
            final String inputArtifactIdString = "\"input_artifact_id\"";
            final String imageSizeString = "\"scale\"";
            final String imageTypeString = "\"image_type\"";
            final String imageTypeValue = "\"" + imageType + "\"";

            return "{" +
                    userIdString + " : " + userIdValue + ", " +
                    jobNameString + " : " + jobNameValue + ", " +
                    specificationString + " : {" +
                    inputArtifactIdString + " : " + inputArtifactId + ", " +
                    imageSizeString + " : " + imageSize + ", " +
                    imageTypeString + " : " + imageTypeValue + "}}";
        }

        private String generateDetectWallsStatusRequestUrl(String detectWallsResp) {
            return parseJobUrl(detectWallsResp);
        }

        private String generateGetWallsRequestId(String responseForGettingWallsId) {
            return parseWallsId(responseForGettingWallsId);
        }

        /**
         * Reads the response as a map of strings and parses the "id" entry as an int. A
         * non-numeric id throws NumberFormatException.
         */
        private static int parseJobId(final String jsonStringResponse) {
            final Gson gson = new Gson();
            final java.util.Map responseMap = gson.fromJson(jsonStringResponse, new TypeToken<java.util.Map<String, String>>() {
            }.getType());
            return Integer.parseInt((String) responseMap.get("id"));
        }

        private static String parseUserId(final String jsonStringResponse) {
            final Gson gson = new Gson();
            final java.util.Map responseMap = gson.fromJson(jsonStringResponse, new TypeToken<java.util.Map<String, String>>() {
            }.getType());
            return (String) responseMap.get("userId");
        }

        /**
         * Follows the path _links.self.href in the job-creation response to get the URL polled for
         * status.
         */
        private static String parseJobUrl(final String jsonStringResponse) {
            final JsonParser parser = new JsonParser();
            return parser.parse(jsonStringResponse).getAsJsonObject()
                    .get("_links").getAsJsonObject()
                    .get("self").getAsJsonObject()
                    .get("href").getAsString();
        }

        private static String parseStatus(final String jsonStringResponse) {
            final JsonParser parser = new JsonParser();
            return parser.parse(jsonStringResponse).getAsJsonObject()
                    .get("status").getAsString();
        }

        /**
         * The progress is read as a string from specification.progress and then parsed as a
         * double.
         */
        private static double parseProgress(final String jsonStringResponse) {
            final JsonParser parser = new JsonParser();
            return Double.parseDouble(parser.parse(jsonStringResponse).getAsJsonObject()
                    .get("specification").getAsJsonObject()
                    .get("progress").getAsString());
        }

        private static String parseWallsId(final String jsonStringResponse) {
            final JsonParser parser = new JsonParser();
            return parser.parse(jsonStringResponse).getAsJsonObject()
                    .get("specification").getAsJsonObject()
                    .get("output_wall_json_id").getAsString();
        }

        /**
         * Deserialises the downloaded body into a list of JsonSegments, one entry per cluster,
         * each holding its wall segments.
         */
        private static List<AutomaticWallDetectionResult.JsonSegments> parseWallSegments(final String jsonStringResponse) {
            final Gson gson = new Gson();
            return gson.fromJson(jsonStringResponse,
                    new TypeToken<ArrayList<AutomaticWallDetectionResult.JsonSegments>>() {
                    }.getType());
        }
    }

    /**
     * Thrown when the wall-detection job fails on the server or is aborted.
     */
    public static class WallDetectionException extends Exception {
        /**
         * The message is null when the exception signals a user abort, and STATUS_FAILED_MESSAGE
         * when the server reports FAILED.
         */
        WallDetectionException(String message) {
            super(message);
        }
    }

}
