/*
 * Shows the licence text in a dialog with a checkbox, and the agree (right) button is enabled only
 * while the box is ticked. Both the cancel button and the window's close action go to the
 * controller's cancel, which disposes the dialog. Agreeing records acceptance through the
 * controller and then disposes the dialog here. The text is read from disk each time the dialog is
 * built.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.dialog.WindowContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

public class EulaDisplayView {
	private static final Logger LOG = Logger.getLogger(EulaDisplayView.class);
	/**
	 * Used as the minimum size, so the text area never shrinks below 620 by 440.
	 */
	private static final int LICENSE_TEXT_AREA_PREF_HEIGHT = 440;
	private static final int LICENSE_TEXT_AREA_PREF_WIDTH = 620;
	/**
	 * Relative path; the doubled slash is collapsed when Paths parses it.
	 */
	private static final String LICENSE_TEXT = "doc//License.txt";
	private final EulaDisplayController eulaDisplayController;

	private final WindowContext mainWindow;

	private ContextDialog<ContextDialogController> contextDialog;

	private BorderPane pane;

	public EulaDisplayView(WindowContext mainWindow, EulaDisplayController eulaDisplayController) {
		this.mainWindow = mainWindow;
		this.eulaDisplayController = eulaDisplayController;
	}

	/**
	 * contextDialog must be assigned before updateAgreeButtonState, which dereferences it. Passing
	 * false after show makes the agree button start disabled.
	 */
	public void showDialog(Runnable dialogClosedCallback) {
		contextDialog = initDialog();
		contextDialog.show(Optional.of(dialogClosedCallback));
		updateAgreeButtonState(false);
		contextDialog.getDialog().setLocationRelativeToParent();
		contextDialog.getDialog().disposeWhenClosed();
	}

	/**
	 * Called with the checkbox state: ticked enables the right button, unticked disables it.
	 */
	private void updateAgreeButtonState(Boolean isAgreed) {
		contextDialog.getParentController().disableRightButton(!isAgreed);
	}


	private ContextDialog<ContextDialogController> initDialog() {
		pane = createPane();
		return new ContextDialog.ContextDialogBuilder(mainWindow)
				.setCloseDialogAction(() -> eulaDisplayController.cancel())
				.setContentNode(pane)
				.setDialogTitle(Messages.getString("EulaDisplayView.Title"))
				.setLeftButtonAction(() -> eulaDisplayController.cancel())
				.setLeftButtonText(Messages.getString("CancelAction.Name"))
				.setRightButtonAction(() -> agreeAndDispose())
				.build();
	}

	private void agreeAndDispose() {
		eulaDisplayController.agreeEula();
		contextDialog.dispose();
	}

	public void dispose() {
		contextDialog.dispose();
	}

	private BorderPane createPane() {

		Label eulaUpdated = new Label(Messages.getString("EulaDisplayView.EulaUpdated"));

		CheckBox checkBox = new CheckBox(Messages.getString("EulaAgreementPage.CheckBox"));
		checkBox.getStyleClass().add("form-checkbox");
		// Ties the agree button to each toggle of the box, so agreement needs an explicit tick.
		checkBox.setOnAction(event -> updateAgreeButtonState(checkBox.isSelected()));

		BorderPane pane = new BorderPane();

		TextArea eulaTextArea = createLicenseTextArea();

		VBox center = new VBox();

		VBox.setMargin(eulaUpdated, new Insets(10, 0, 0, 20));
		VBox.setMargin(eulaTextArea, new Insets(10, 20, 0, 20));
		VBox.setMargin(checkBox, new Insets(10, 0, 10, 20));
		center.getChildren().addAll(eulaUpdated, eulaTextArea, checkBox);

		pane.setCenter(center);

		return pane;
	}

	private TextArea createLicenseTextArea() {
		TextArea eulaTextArea = new TextArea();
		eulaTextArea.setEditable(false);
		eulaTextArea.setWrapText(true);
		eulaTextArea.setMinSize(LICENSE_TEXT_AREA_PREF_WIDTH, LICENSE_TEXT_AREA_PREF_HEIGHT);

		try {
			List<String> readAllLines = new ArrayList<>();
			// Release builds resolve the path against the working directory; for example, a
			// working directory of /opt/app gives /opt/app/doc/License.txt.
			if(!Version.getInstance().isDevelopmentVersion()) {
				readAllLines = Files.readAllLines(Paths.get(Paths.get(LICENSE_TEXT).toAbsolutePath().toString()));
			} else {
				// development builds read the license from the build structure next to the working directory
				readAllLines = Files.readAllLines(Paths.get(Paths.get("").toAbsolutePath().getParent().toString(), "survey.build", "structure", "Sellenia", LICENSE_TEXT));
			}
			// The file's lines are rejoined with newline separators.
			eulaTextArea.setText(StringUtils.join(readAllLines, "\n"));
		} catch (IOException e) {
			// When reading fails, the error is logged and the empty text area is still returned,
			// so the dialog opens without licence text.
			LOG.error("Unable to read EULA file " + e);
		}
		return eulaTextArea;
	}

}
