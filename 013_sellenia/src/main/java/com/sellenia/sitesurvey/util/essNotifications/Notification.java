/*
 * Builds a notification with fluent setters and shows it as a Popup attached to a window, placed
 * in the lower right corner of the primary screen's visual area. show picks the owner and builds a
 * BorderPane holding the text column and a close button. Hiding the popup, by the button or the
 * timer, calls closed, which runs the close callback at most once through the closed flag. show
 * reads the fields when it runs, so the setters must come before it.
 */
package com.sellenia.sitesurvey.util.essNotifications;

import javafx.animation.PauseTransition;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * A notification popup in the lower right corner of the screen, over its owner window (else the
 * first window showing): title, graphic, text and a close button, light or dark. It hides after
 * five seconds unless {@link #hideAfter(Duration)} says otherwise ({@link Duration#INDEFINITE}: until
 * closed). The runnable set with {@link #setRunWhenClosed(Runnable)} runs once when it is gone, also
 * when no window could show it.
 * Must be built and shown on the JavaFX thread.
 */
public class Notification {

    private static final Duration DEFAULT_HIDE_AFTER = Duration.seconds(5);
    private static final double MARGIN = 10;

    private String title = "";
    private String text = "";
    private Duration hideAfter = DEFAULT_HIDE_AFTER;
    private Runnable runWhenClosed;
    private Window owner;
    private Node graphic;
    private boolean dark;
    /**
     * Set by the first call to closed, so runWhenClosed does not run again if closed is reached
     * more than once.
     */
    private boolean closed;

    private Notification() {
    }

    public static Notification create() {
        return new Notification();
    }

    public Notification setTitle(String title) {
        // Null is stored as an empty string, so show can test text.isEmpty() without a null check.
        this.title = title == null ? "" : title;
        return this;
    }

    public Notification setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public Notification owner(Window owner) {
        this.owner = owner;
        return this;
    }

    public Notification setGraphic(Node graphic) {
        this.graphic = graphic;
        return this;
    }

    public Notification darkStyle() {
        this.dark = true;
        return this;
    }

    public Notification hideAfter(Duration duration) {
        this.hideAfter = duration;
        return this;
    }

    public Notification setRunWhenClosed(Runnable runWhenClosed) {
        this.runWhenClosed = runWhenClosed;
        return this;
    }

    public void show() {
        show("notification");
    }

    public void showInformation() {
        show("notification-information");
    }

    public void showWarning() {
        show("notification-warning");
    }

    public void showError() {
        show("notification-error");
    }

    private void show(String styleClass) {
        // Without an explicit owner, the first showing window in Window.getWindows order is used.
        Window owner = this.owner != null ? this.owner
                : Window.getWindows().stream().filter(Window::isShowing).findFirst().orElse(null);
        // Nothing can be shown, but closed still runs, so a caller that waits on runWhenClosed
        // still hears of it.
        if (owner == null) {
            closed();
            return;
        }
        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().add("notification-title");
        VBox body = new VBox(4, titleLabel);
        if (graphic != null) {
            body.getChildren().add(graphic);
        }
        // An empty text adds no label, so a notification with only a title has no blank line.
        if (!text.isEmpty()) {
            Label textLabel = new Label(text);
            textLabel.setWrapText(true);
            textLabel.setMaxWidth(300);
            textLabel.getStyleClass().add("notification-label");
            body.getChildren().add(textLabel);
        }
        Button closeButton = new Button("\u00d7");
        BorderPane content = new BorderPane(body);
        content.setRight(closeButton);
        content.getStyleClass().addAll("notification-box", styleClass);
        content.setStyle(dark
                ? "-fx-background-color: #333333; -fx-border-color: black; -fx-padding: 8;"
                : "-fx-background-color: white; -fx-border-color: gray; -fx-padding: 8;");
        if (dark) {
            body.setStyle("-fx-text-fill: white;");
            titleLabel.setStyle("-fx-text-fill: white;");
        }

        Popup popup = new Popup();
        popup.getContent().add(content);
        popup.setOnHidden(event -> closed());
        closeButton.setOnAction(event -> popup.hide());
        // The position is computed after show, once the popup has been sized; e.g. on a 1920x1040
        // visual area a 320x80 popup lands at x = 1920-320-10 = 1590 and y = 1040-80-10 = 950.
        popup.show(owner);
        // The primary screen's visual bounds are used whichever screen the owner is on.
        Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
        popup.setX(bounds.getMaxX() - popup.getWidth() - MARGIN);
        popup.setY(bounds.getMaxY() - popup.getHeight() - MARGIN);

        // A null duration or INDEFINITE starts no timer, so the popup stays until its close button
        // hides it.
        if (hideAfter != null && !hideAfter.isIndefinite()) {
            PauseTransition delay = new PauseTransition(hideAfter);
            delay.setOnFinished(event -> popup.hide());
            delay.play();
        }
    }

    private void closed() {
        if (!closed) {
            closed = true;
            if (runWhenClosed != null) {
                runWhenClosed.run();
            }
        }
    }
}
