/*
 * Controller for the welcome screen loaded from FXML. It fills labels and buttons with localized
 * text, builds a promotional button, and fills three lists: walkthroughs, links, and up to four
 * recent projects. Most entries are wrapped so that a click first runs the proceedToApplication
 * runnable and then performs the wrapped action with a null event. The recent-projects list is
 * rebuilt whenever ProjectSystemUI reports a change to recently used files. The FXML loader
 * injects the annotated fields before calling initialize, so they are usable from initialize
 * onward.
 */
package com.sellenia.ui.welcome;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.ui.help.WikiHelpGuideAction;
import com.sellenia.sitesurvey.ui.project.ProjectSystemUI;
import com.sellenia.sitesurvey.ui.walkthrough.action.AnalyzeNetworkWalkthroughAction;
import com.sellenia.sitesurvey.ui.walkthrough.action.DesignNetworkWalkthroughAction;
import com.sellenia.sitesurvey.ui.walkthrough.action.MeasureNetworkWalkthroughAction;
import com.sellenia.sitesurvey.ui.walkthrough.action.TroubleshootNetworkWalkthroughAction;
import com.sellenia.ui.whatsnew.WhatsNewView;
import com.sellenia.support.ProductConfig;
import com.sellenia.support.ActionRegistry;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.UserSessionMonitor;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;

import org.controlsfx.control.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LandingScreenController {

	private static final Logger LOGGER = LoggerFactory.getLogger(LandingScreenController.class);
	
	/**
	 * Resolved once per controller instance, from the current theme icon and message bundle.
	 */
	private final Image BACKGROUND = ThemeIcon.LANDING_SCREEN.getImage();
	private final String WELCOME_TEXT = Messages.getString("LandingScreenController.Welcome");
	private final String NEW_PROJECT = Messages.getString("LandingScreenController.NewProject");
	private final String OPEN_LOCAL = Messages.getString("LandingScreenController.OpenLocal");
	private final String OPEN_CLOUD = Messages.getString("LandingScreenController.OpenCloud");
	/**
	 * Section titles are uppercased here, so their message entries can be stored in normal case.
	 */
	private final String START_FROM = Messages.getString("LandingScreenController.StartFrom").toUpperCase();
	private final String RECENT_PROJECTS = Messages.getString("LandingScreenController.RecentProjects").toUpperCase();
	private final String LINKS = Messages.getString("LandingScreenController.Links").toUpperCase();
	private final String EXAMPLE_PROJECTS = Messages.getString("LandingScreenController.ExampleProjects");
	private final String KEYBOARD_SHORTCUTS = Messages.getString("LandingScreenController.KeyboardShortcuts");
	private final String GET_ECSE_CERTIFIED = Messages.getString("LandingScreenController.GetECSECertified");

	private final String AD_NEW_TEXT = Messages.getString("Advertisement.newExclaim");
	private final String EXPLORE_PREFIX_TEXT = Messages.getString("Advertisement.explorePrefix");
	/**
	 * A fixed literal, unlike the neighbouring localized texts.
	 */
	private final String AIPO_TEXT = "AI Pro Online";
	private final String AIPO_DESCRIPTION_TEXT = Messages.getString("Advertisement.aipoDescription");

	private final ProjectSystemUI projectSystemUI;
	private final Runnable proceedToApplication;
	private final ActionRegistry actionMapService;
	private final SystemFlags systemFlags;
	private final UserSessionMonitor userSessionMonitor;
	private final ReportingHooks analyticsService;

	@FXML
	private ImageView bgImage;
	@FXML
	private Label eyebrowText;
	@FXML
	private Button btnAdvertLink;
	@FXML
	private Button btnNewProject;
	@FXML
	private Button btnOpenLocal;
	@FXML
	private Button btnOpenCloud;
	@FXML
	private Label startFromTitle;
	@FXML
	private Label recentProjectsTitle;
	@FXML
	private Label linksTitle;
	@FXML
	public VBox startFromList;
	@FXML
	private VBox recentProjectsList;
	@FXML
	public VBox linksList;

	@FXML
	private Label crossLabel;

	/**
	 * Built by LandingScreenView's controller factory, which passes its own close method as
	 * proceedToApplication.
	 */
	public LandingScreenController(final ProjectSystemUI projectSystemUI,
			final Runnable proceedToApplication,
			final ActionRegistry actionMapService,
			final SystemFlags systemFlags,
			final UserSessionMonitor userSessionMonitor,
			final ReportingHooks analyticsService){
		this.projectSystemUI = projectSystemUI;
		this.proceedToApplication = proceedToApplication;
		this.actionMapService = actionMapService;
		this.systemFlags = systemFlags;
		this.userSessionMonitor = userSessionMonitor;
		this.analyticsService = analyticsService;
	}
	
	@FXML
	public void initialize() {
		bgImage.setImage(BACKGROUND);

		Shape shape = UIUtil.createCrossLabelShape(null);
		crossLabel.setGraphic(shape);

		eyebrowText.setText(WELCOME_TEXT);
		styleAdvertButton();
		btnNewProject.setText(NEW_PROJECT);
		btnOpenLocal.setText(OPEN_LOCAL);
		btnOpenCloud.setText(OPEN_CLOUD);

		startFromTitle.setText(START_FROM);
		recentProjectsTitle.setText(RECENT_PROJECTS);
		linksTitle.setText(LINKS);

		// The order of this list is the order in which the walkthrough labels appear under the
		// start-from title.
		final List<Class<?>> walkthroughActions = List.of(
				DesignNetworkWalkthroughAction.class,
				MeasureNetworkWalkthroughAction.class,
				AnalyzeNetworkWalkthroughAction.class,
				TroubleshootNetworkWalkthroughAction.class);
		
		for(Class<?> action : walkthroughActions){
			// Each class is looked up in the registry; the wrapper reuses that action's text and
			// delegates to it after proceeding.
			Action walthroughAction = actionMapService.getAction(action);
			addLabelWithAction(startFromList, new Action(walthroughAction.getText(), event -> {
				proceedToApplication();
				walthroughAction.handle(null);
			}));
		}
		
		// Example projects are opened only after proceeding to the application.
		addLabelWithAction(linksList, new Action(EXAMPLE_PROJECTS, event -> {
			proceedToApplication();
			projectSystemUI.getProjectUIService().openSelectedExampleFile();
		}));
		// The What's New and help entries are added without a wrapper, so clicking them does not
		// call proceedToApplication.
		addLabelWithAction(linksList, new WhatsNewView(systemFlags, userSessionMonitor).createAction());
		addLabelWithAction(linksList, new WikiHelpGuideAction(KEYBOARD_SHORTCUTS, ProductConfig.INSTANCE.getKeyboardShortcutsUrl(), Optional.empty()));
		addLabelWithAction(linksList, new WikiHelpGuideAction(GET_ECSE_CERTIFIED, ProductConfig.INSTANCE.getTrainingUrl(), Optional.empty()));

		// Fills the list once now, then registers a listener so later changes to the recent files
		// rebuild it.
		resetRecentlyUsedProjectsActions();
		projectSystemUI.addRecentlyUsedEsxFilesListener(this::resetRecentlyUsedProjectsActions);
	}

	private void styleAdvertButton(){
		// The text is cleared so the graphic built below is the button's only content.
		btnAdvertLink.setText(null);
		btnAdvertLink.getStyleClass().add("ad-button");

		// Layout: a bold red "new" text, followed by a row holding the explore prefix, the bold
		// product name, and " - " plus the description.
		HBox adBox = new HBox();
		adBox.setAlignment(Pos.CENTER_LEFT);
		adBox.getStyleClass().add("ad-box");
		btnAdvertLink.setGraphic(adBox);

		Text adNew = new Text(AD_NEW_TEXT);
		adNew.getStyleClass().addAll("text-red", "font-weight-bold");
		adBox.getChildren().add(adNew);

		HBox textBox = new HBox();
		textBox.setAlignment(Pos.CENTER_LEFT);
		adBox.getChildren().add(textBox);

		Text explore = new Text(EXPLORE_PREFIX_TEXT + " ");
		explore.getStyleClass().add("text-white");
		textBox.getChildren().add(explore);

		Text aipo = new Text(AIPO_TEXT);
		aipo.getStyleClass().addAll("text-white", "font-weight-bold");
		textBox.getChildren().add(aipo);

		Text description = new Text(" - " + AIPO_DESCRIPTION_TEXT);
		description.getStyleClass().add("text-white");
		textBox.getChildren().add(description);
	}

	/**
	 * Each entry is a hand-cursor Label, not a button. Any mouse click calls the action's handle
	 * with a null event, so the wrapped handlers receive null.
	 */
	private void addLabelWithAction(VBox vbox, Action action) {
		Label label = new Label(action.getText());
		label.getStyleClass().addAll("high-contrast");
		label.setCursor(Cursor.HAND);
		vbox.getChildren().add(label);
		label.setOnMouseClicked(e -> action.handle(null));
	}

	/**
	 * Also usable from the FXML as an event handler. It runs the runnable given at construction,
	 * which LandingScreenView supplies as its close method.
	 */
	@FXML
	private void proceedToApplication(){
		proceedToApplication.run();
	}

	@FXML
	private void openLocal(ActionEvent event) {
		proceedToApplication();
		// Proceeds first, then asks the project UI service to open a file, passing false.
		projectSystemUI.getProjectUIService().openSelectedFile(false);
	}

	@FXML
	private void openCloud(ActionEvent event) {
		proceedToApplication();
		// Unlike the label actions, this forwards the real ActionEvent to the cloud storage
		// action.
		projectSystemUI.getCloudStorageAction().handle(event);
	}

	@FXML
	private void openAdvertLink(ActionEvent event) {
		// The analytics hook may be null; the click is then not tracked, but the link still opens.
		if(this.analyticsService != null){
			this.analyticsService.onToolAction(AnalyticsToolUsage.AIPO_PROMOTION, ActionType.CLICK);
		}
		final URI uri = ProductConfig.INSTANCE.getAipoUri();
		try {
			// An IOException from opening the browser is logged, and the screen is left as it is.
			Desktop.getDesktop().browse(uri);
		} catch (IOException e) {
			LOGGER.error("Unable to open " + uri, e);
		}
	}

	private void resetRecentlyUsedProjectsActions() {
		// Cleared first, so each rebuild replaces the entries instead of appending to them.
		recentProjectsList.getChildren().clear();
		for (Action action : projectSystemUI.createOpenRecentlyUsedProjectsActions(false)) {
			// At most four entries: once four labels exist, the remaining actions are skipped. Six
			// recent projects, for example, show the first four in the order returned.
			if(recentProjectsList.getChildren().size() < 4){
				addLabelWithAction(recentProjectsList, new Action(action.getText(), event -> {
					proceedToApplication();
					action.handle(null);
				}));
			}
		}
	}
}
