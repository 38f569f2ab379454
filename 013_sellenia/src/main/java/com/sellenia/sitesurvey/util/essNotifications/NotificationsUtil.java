/*
 * Shows JavaFX pop-up notifications from any thread and builds the styled boxes used to list
 * notifications inline. Each create method first reads what it needs on the calling thread. It
 * then hands a lambda to JavaFXUtil.runLaterInJfxThread, where a Notification is built through its
 * fluent setters and shown in the chosen style. The static initializer starts the JavaFX toolkit
 * when the class loads, so calls from Swing code work before any JavaFX window exists. The pane
 * helpers return plain nodes whose look comes from the style classes they add.
 */
package com.sellenia.sitesurvey.util.essNotifications;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Window;
import javafx.util.Duration;

public class NotificationsUtil {
	public static final String BULLET_POINT = "\u2022";
	/**
	 * Minimum pane height, gap between the pane's children and ribbon width, in pixels, used by
	 * createNotificationsPane and createNotificationsLeftRibbon.
	 */
	private static final double NOTIFICATION_PANE_HEIGHT = 50.0;
	private static final double NOTIFICATION_PANE_SPACING = 10.0;
	private static final double NOTIFICATION_RIBBON_WIDTH = 5.0;

	static {
		// Keep the JavaFX runtime alive when its last window closes and make
		// sure the toolkit is started.
		Platform.setImplicitExit(false);
		// Platform.runLater throws IllegalStateException until the toolkit has been initialized,
		// and constructing a JFXPanel is what initializes it.
		new JFXPanel();
	}

	/**
	 * Overload without a window context, so the notification is shown with no owner window.
	 */
	public static void createWarningNotification(String title, String text) {
		createWarningNotification(title, text, null);
	}

	public static void createWarningNotification(String title, String text, WindowContext windowContext) {
		// The owner is resolved on the calling thread before the deferred lambda runs, so the
		// lambda captures a fixed Window or null.
		Window owner = getOwnerWindow(windowContext);
		JavaFXUtil.runLaterInJfxThread(() -> {
			Notification.create().owner(owner).setTitle(title).setText(text).showWarning();
		});
	}

	public static void createInfoNotification(String title, String text, WindowContext windowContext) {
		Window owner = getOwnerWindow(windowContext);
		JavaFXUtil.runLaterInJfxThread(() -> {
			Notification.create().owner(owner).setTitle(title).setText(text).showInformation();
		});
	}

	public static void createErrorNotification(String title, String text, WindowContext windowContext) {
		Window owner = getOwnerWindow(windowContext);
		JavaFXUtil.runLaterInJfxThread(() -> {
			Notification.create().owner(owner).setTitle(title).setText(text).showError();
		});
	}

	/**
	 * Returns the window of the context's scene, or null when no context is given or the scene is
	 * not yet in a window; a null owner leaves the notification unowned.
	 */
	private static Window getOwnerWindow(WindowContext windowContext) {
		if (windowContext != null && windowContext.getScene().getWindow() != null)
			return windowContext.getScene().getWindow();
		else
			return null;
	}

	/**
	 * Sticky notifications get an indefinite hide delay instead of timing out, and a non-null
	 * closeRunnable is registered to run when the notification closes.
	 */
	public static void createEssNotification(final EssNotification essNotification, Runnable closeRunnable) {
		JavaFXUtil.runLaterInJfxThread(() -> {
			Notification innerNotification = Notification.create().setTitle(essNotification.getTitle())
					.setText(essNotification.getMessage());
			if (essNotification.isSticky()) {
				innerNotification.hideAfter(Duration.INDEFINITE);
			}
			if (closeRunnable != null) {
				innerNotification.setRunWhenClosed(closeRunnable);
			}
			// SURVEY_STOPPED and URGENT use the error style, WARNING and ERROR use the warning
			// style, INFO uses the information style and DEFAULT uses the plain style.
			switch (essNotification.getPriority()) {
			case SURVEY_STOPPED:
				innerNotification.showError();
				break;
			case DEFAULT:
				innerNotification.show();
				break;
			case INFO:
				innerNotification.showInformation();
				break;
			case WARNING:
				innerNotification.showWarning();
				break;
			case ERROR:
				innerNotification.showWarning();
				break;
			case URGENT:
				innerNotification.showError();
				break;
			}
		});
	}

	/**
	 * The whole body is a 300 by 100 wrapping label that carries the alert icon 10 pixels to the
	 * left of the text, shown in the dark style.
	 */
	public static void createNotificationWithGraphic(String title, String text) {
		JavaFXUtil.runLaterInJfxThread(() -> {
			Label label = new Label();
			label.setPrefWidth(300);
			label.setPrefHeight(100);
			label.setText(text);
			label.setWrapText(true);
			label.setGraphic(new ImageView(IconManager.getIconAsJfxImage("alert_64x64.png")));
			label.setGraphicTextGap(10);
			label.setPadding(new Insets(10, 10, 0, 10));

			Notification.create().setTitle(title)
					.darkStyle().setGraphic(label)
					.show();
		});

	}

	/**
	 * Builds a row of the given width, at least 50 pixels high, whose first child is the left
	 * ribbon; nodes added later, such as a label from createNotificationsLabel, sit 10 pixels to
	 * its right and are vertically centred.
	 */
	public static HBox createNotificationsPane(double width) {
		final HBox notificationsPane = new HBox(NOTIFICATION_PANE_SPACING);
		notificationsPane.setAlignment(Pos.CENTER_LEFT);
		notificationsPane.setMinSize(width, NOTIFICATION_PANE_HEIGHT);
		notificationsPane.setPrefWidth(width);
		notificationsPane.getStyleClass().add("notification-box");
		final Pane ribbon = NotificationsUtil.createNotificationsLeftRibbon();
		notificationsPane.getChildren().add(ribbon);
		return notificationsPane;
	}

	public static Pane createNotificationsLeftRibbon() {
		final Pane ribbon = new Pane();
		ribbon.getStyleClass().add("notification-left-ribbon");
		ribbon.setPrefWidth(NOTIFICATION_RIBBON_WIDTH);
		return ribbon;
	}

	public static Label createNotificationsLabel() {
		final Label label = new Label();
		label.setTextAlignment(TextAlignment.LEFT);
		label.setWrapText(true);
		label.getStyleClass().add("notification-label");
		return label;
	}
}
