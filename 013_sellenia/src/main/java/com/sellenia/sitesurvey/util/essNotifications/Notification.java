package com.sellenia.sitesurvey.util.essNotifications;

import javafx.animation.PauseTransition;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * A notification popup in the lower right corner of the screen, over the program's window: title,
 * text and a close button. It hides after five seconds unless {@link #hideAfter(Duration)} says
 * otherwise ({@link Duration#INDEFINITE}: until closed). The runnable set with
 * {@link #setRunWhenClosed(Runnable)} runs once when it is gone, also when no window could show it.
 * Must be built and shown on the JavaFX thread.
 */
public class Notification {

    private static final Duration DEFAULT_HIDE_AFTER = Duration.seconds(5);
    private static final double MARGIN = 10;

    private String title = "";
    private String text = "";
    private Duration hideAfter = DEFAULT_HIDE_AFTER;
    private Runnable runWhenClosed;
    private boolean closed;

    private Notification() {
    }

    public static Notification create() {
        return new Notification();
    }

    public Notification setTitle(String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    public Notification setText(String text) {
        this.text = text == null ? "" : text;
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
        Window owner = Window.getWindows().stream().filter(Window::isShowing).findFirst().orElse(null);
        if (owner == null) {
            closed();
            return;
        }
        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().add("notification-title");
        Label textLabel = new Label(text);
        textLabel.setWrapText(true);
        textLabel.setMaxWidth(300);
        textLabel.getStyleClass().add("notification-label");
        Button closeButton = new Button("\u00d7");
        BorderPane content = new BorderPane(new VBox(4, titleLabel, textLabel));
        content.setRight(closeButton);
        content.getStyleClass().addAll("notification-box", styleClass);
        content.setStyle("-fx-background-color: white; -fx-border-color: gray; -fx-padding: 8;");

        Popup popup = new Popup();
        popup.getContent().add(content);
        popup.setOnHidden(event -> closed());
        closeButton.setOnAction(event -> popup.hide());
        popup.show(owner);
        Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
        popup.setX(bounds.getMaxX() - popup.getWidth() - MARGIN);
        popup.setY(bounds.getMaxY() - popup.getHeight() - MARGIN);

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
