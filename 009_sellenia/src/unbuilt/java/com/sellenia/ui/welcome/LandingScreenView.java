/*
 * Shows the welcome screen as a ContextDialog built from LandingScreenView.fxml. Its
 * LandingScreenController receives this view's close method as the proceed callback. show stores a
 * callback, builds a new dialog, strips its top and bottom areas and marks the view active. close
 * clears the flag, disposes the dialog and runs the stored callback. The active state is exposed
 * as a read-only property for observers.
 */
package com.sellenia.ui.welcome;

import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.project.ProjectSystemUI;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.support.ActionRegistry;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.UserSessionMonitor;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.scene.layout.BorderPane;

public class LandingScreenView {

	private static final String WELCOME_FXML = "LandingScreenView.fxml";

	private final WindowContext parent;
	private final ProjectSystemUI projectSystemUI;
	private final ActionRegistry actionMapService;
	private final SystemFlags systemFlags;
	private final UserSessionMonitor userSessionMonitor;
	private final ReportingHooks analyticsService;

	private final ReadOnlyBooleanWrapper landingScreenActive = new ReadOnlyBooleanWrapper(false);

	private ContextDialog<LandingScreenController> landingScreen;
	private Runnable runWhenClosed;

	public LandingScreenView(final WindowContext parent,
			final ProjectSystemUI projectSystemUI,
			final ActionRegistry actionMapService,
			final SystemFlags systemFlags,
			final UserSessionMonitor userSessionMonitor,
			final ReportingHooks analyticsService){
		this.parent = parent;
		this.projectSystemUI = projectSystemUI;
		this.actionMapService = actionMapService;
		this.systemFlags = systemFlags;
		this.userSessionMonitor = userSessionMonitor;
		this.analyticsService = analyticsService;
	}

	public void show(Runnable runWhenClosed){
		this.runWhenClosed = runWhenClosed;
		// A new dialog and controller are built on every call. The default close action is
		// suppressed and replaced with a no-op, so leaving the screen goes through the
		// controller's proceed callback, which is close.
		landingScreen = new ContextDialogBuilder(parent)
				.setFxmlName(getClass().getResource(WELCOME_FXML))
				.setControllerFactory(constructor -> new LandingScreenController(
						projectSystemUI,
						this::close,
						actionMapService,
						systemFlags,
						userSessionMonitor,
						analyticsService))
				.dontAssignDefaultCloseAction()
				.setCloseDialogAction(() -> { })
				.build();

		/*
		 * Clear the top and bottom areas of the dialog's BorderPane
		 */
		final BorderPane borderPane = landingScreen.getParentController().getBorderPane();
		// Clearing the top and bottom leaves only the FXML content in the border pane.
		borderPane.setTop(null);
		borderPane.setBottom(null);
        landingScreen.show();
		landingScreenActive.set(true);
	}
	
	public void close() {
		landingScreenActive.set(false);
		// Requires show to have run first. The callback runs after disposal and is skipped when
		// show was given null.
		landingScreen.dispose();
		if(runWhenClosed != null){
            runWhenClosed.run();
        }
	}

    public ReadOnlyBooleanProperty isActive(){
		return this.landingScreenActive.getReadOnlyProperty();
	}
}
