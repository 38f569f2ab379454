/*
 * Shows pop-up notifications and builds the widgets that make up a notification box. Every
 * create*Notification method only queues work through JavaFXUtil.runLaterInJfxThread, so the
 * Notification is built and shown inside that runnable rather than on the caller's thread. The
 * static initializer registers the warning method with ProjectJsonParser when this class is first
 * initialized, so parser warnings become warning pop-ups. The pane, ribbon and label builders are
 * independent: the pane already holds a ribbon, and callers add a label or other content after it.
 */
package com.sellenia.sitesurvey.util.essNotifications;

import com.sellenia.sitesurvey.project.json.ProjectJsonParser;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

public class NotificationsUtil {

    public static final String BULLET_POINT = "\u2022";
    /**
     * Box geometry: fixed height 50, spacing 10 between children, ribbon width 5.
     */
    private static final double NOTIFICATION_PANE_HEIGHT = 50d;
    private static final double NOTIFICATION_PANE_SPACING = 10d;
    private static final double NOTIFICATION_RIBBON_WIDTH = 5;

    static {
        // Registration happens only during class initialization, so it takes effect once some code
        // has loaded this class; the consumer receives a title and a text.
        ProjectJsonParser.setupNotificationConsume(NotificationsUtil::createWarningNotification);
    }

    public static void createWarningNotification(String title, String text) {
        // The caller only queues the work; the title and text are captured and used later on the
        // JavaFX thread.
        JavaFXUtil.runLaterInJfxThread(() -> Notification.create().setTitle(title).setText(text).showWarning());
    }

    public static void createInfoNotification(String title, String text) {
        JavaFXUtil.runLaterInJfxThread(() -> Notification.create().setTitle(title).setText(text).showInformation());
    }

    public static void createErrorNotification(String title, String text) {
        JavaFXUtil.runLaterInJfxThread(() -> Notification.create().setTitle(title).setText(text).showError()); 
    }

    /**
     * Priority picks the show style: DEFAULT plain, INFO information, WARNING and ERROR warning,
     * URGENT and SURVEY_STOPPED error. A null priority makes the switch throw NullPointerException
     * inside the queued runnable, not in the caller.
     */
    public static void createEssNotification(EssNotification noti, Runnable actionWhenClosed) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            Notification notification = Notification.create().setTitle(noti.getTitle()).setText(noti.getMessage());
            // Sticky notifications get an indefinite hide delay; others keep whatever default
            // Notification uses.
            if(noti.isSticky()) {
                notification.hideAfter(Duration.INDEFINITE);
            }
            // A null callback is skipped, so nothing is registered for closing.
            if(actionWhenClosed != null) {
                notification.setRunWhenClosed(actionWhenClosed);
            }
            switch(noti.getPriority()) {
                case DEFAULT:
                    notification.show();
                    break;
                case INFO:
                    notification.showInformation();
                    break;
                case WARNING:
                    notification.showWarning();
                    break;
                case ERROR:
                    notification.showWarning();
                    break;
                case URGENT:
                    notification.showError();
                    break;
                case SURVEY_STOPPED:
                    notification.showError();
                    break;
            }
        });
    }

    /**
     * Minimum and maximum are pinned to the preferred size, so the box keeps exactly the given
     * width and a height of 50 in any layout; for example, width 300 gives a 300 by 50 box whose
     * first child is the ribbon.
     */
    public static HBox createNotificationsPane(double width) {
        HBox notificationPane = new HBox(NOTIFICATION_PANE_SPACING);
        notificationPane.setAlignment(Pos.CENTER_LEFT);
        notificationPane.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        notificationPane.setPrefSize(width, NOTIFICATION_PANE_HEIGHT);
        notificationPane.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        notificationPane.getStyleClass().add("notification-box");
        Pane leftRibbon = createNotificationsLeftRibbon();
        notificationPane.getChildren().add(leftRibbon);
        return notificationPane;
    }

    public static Pane createNotificationsLeftRibbon() {
        Pane result = new Pane();
        result.getStyleClass().add("notification-left-ribbon");
        // Setting the minimum as well as the preferred width keeps the ribbon from shrinking below
        // 5 when the box is crowded.
        result.setMinWidth(NOTIFICATION_RIBBON_WIDTH);
        result.setPrefWidth(NOTIFICATION_RIBBON_WIDTH);
        return result;
    }


    /**
     * Returns an empty wrapping label; the caller sets its text.
     */
    public static Label createNotificationsLabel() {
        Label result = new Label();
        result.setTextAlignment(TextAlignment.LEFT);
        result.setWrapText(true);
        result.getStyleClass().add("notification-label");
        return result;
    }
}
