/*
 * Builds and shows a fixed-size splash window over an image. A version label sits in the
 * bottom-right corner, and the bottom-left shows the licensee name plus at most one support or
 * license expiry notice. show() records the start time and assembles the node tree on the calling
 * thread, then creates and shows the window on the JavaFX thread, tying the window's disposal to
 * closeEvent. hide(...) waits on a timer thread until the splash has been up for at least the
 * requested time and then fires closeEvent. show() must run before hide(), because hide reads the
 * showTime that show sets.
 */
package com.sellenia.ui.splashscreen;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.commons.string.StringUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class SplashScreenView {

    /**
     * Locale-dependent medium date-time style, used for every expiry date in the notices.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);
    private static final double SPLASH_SCREEN_WIDTH = 480;
    private static final double SPLASH_SCREEN_HEIGHT = 496;
    /**
     * Owner text longer than this many characters is shortened by formatLicenseOwnerInfo.
     */
    private static final int MAX_USER_INFO_LENGTH = 45;

    private static final double BORDER_PADDING = 25;
    private static final Font LABEL_FONT = ESSFont.REGULAR.getJFXFont(14);

    private final Image image;
    /**
     * Set by show() and used by hide() to measure how long the splash has been up; it stays zero
     * until show runs.
     */
    private long showTime;
    private final WindowContext parent;
    private String version = "";

    private final String licensedToFirstName;
    private final String licensedToLastName;
    private final String licensedToCompany;
    private final OffsetDateTime supportExpirationDate;
    private final OffsetDateTime licenseExpirationDate;
    private final boolean permanentLicense;

    /**
     * Package-private. show() adds a listener per window that disposes that window when the event
     * fires, and the listener is removed again once the window becomes invisible.
     */
    final UpdateSupport closeEvent = new UpdateSupport();

    public SplashScreenView(WindowContext parent,
                            Image image,
                            String version,
                            String licensedToFirstName,
                            String licensedToLastName,
                            String licensedToCompany,
                            OffsetDateTime supportExpirationDate,
                            OffsetDateTime licenseExpirationDate,
                            boolean permanentLicense) {
        this.parent = parent;
        this.image = image;
        // A null version keeps the empty default, so the version label gets empty text rather than
        // null.
        if (version != null) {
            this.version = version;
        }
        this.licensedToFirstName = licensedToFirstName;
        this.licensedToLastName = licensedToLastName;
        this.licensedToCompany = licensedToCompany;
        this.supportExpirationDate = supportExpirationDate;
        this.licenseExpirationDate = licenseExpirationDate;
        this.permanentLicense = permanentLicense;
    }

    public void show() {
        // Recorded before any layout work, so building time counts toward the minimum display time
        // enforced in hide().
        this.showTime = System.currentTimeMillis();

        StackPane pane = new StackPane();

        pane.resize(SPLASH_SCREEN_WIDTH, SPLASH_SCREEN_HEIGHT);

        // Each buffer stays empty unless its date case applies, and later the first non-empty one
        // decides which single notice is shown.
        StringBuilder supportExpiredText = new StringBuilder();
        StringBuilder supportExpiresSoonText = new StringBuilder();
        StringBuilder supportLinkText = new StringBuilder();
        StringBuilder licenseExpiredText = new StringBuilder();
        StringBuilder licenseExpiresSoonText = new StringBuilder();
        StringBuilder licenseExpirationText = new StringBuilder();

        // Support notices apply only to permanent licenses that have a support date. If now is
        // past the date, the text is "expired". If now is more than 90 days before the date,
        // nothing is shown. Otherwise, within the last 90 days, the code builds the expires-soon
        // text plus a separate link line; for example, support ending 30 days from now takes that
        // last branch.
        if(supportExpirationDate!= null && permanentLicense) {
            if (OffsetDateTime.now().isAfter(supportExpirationDate)) {
                supportExpiredText.append(Messages.getString("SplashScreenView.SupportExpiredTitle"));
                supportExpiredText.append("\n");
                supportExpiredText.append(MessageFormatter.format(Messages.getString("SplashScreenView.SupportExpiredDate"), DATE_FORMAT.format(supportExpirationDate)));
                supportExpiredText.append("\n");
                supportExpiredText.append(Messages.getString("SplashScreenView.SupportExpiredLink"));
                supportExpiredText.append("\n")
                        .append("\n");
            } else if (OffsetDateTime.now().isBefore(supportExpirationDate.minusDays(90))) {
                // do nothing
            } else {
                supportExpiresSoonText.append(Messages.getString("SplashScreenView.SupportExpiresSoon"));
                supportExpiresSoonText.append("\n");
                supportExpiresSoonText.append(MessageFormatter.format(Messages.getString("SplashScreenView.SupportExpirationDate"), DATE_FORMAT.format(supportExpirationDate)));
                supportExpiresSoonText.append("\n");
                supportLinkText.append(Messages.getString("SplashScreenView.SupportExpiredLink"));
                supportLinkText.append("\n")
                        .append("\n");
            }
        }

        // License dates take one of three branches. A past date gives the expired text. A date
        // more than 7 days ahead gives the plain expiration date. A date within the final 7 days
        // gives expires-soon. For example, an expiry 10 days ahead shows the plain date, while 3
        // days ahead shows expires-soon.
        if (licenseExpirationDate != null) {
            if (OffsetDateTime.now().isAfter(licenseExpirationDate)) {
                licenseExpiredText.append(Messages.getString("SplashScreenView.LicenseExpiredTitle"));
                licenseExpiredText.append("\n");
                licenseExpiredText.append(MessageFormatter.format(Messages.getString("SplashScreenView.LicenseExpiredDate"), DATE_FORMAT.format(licenseExpirationDate)));
                licenseExpiredText.append("\n")
                        .append("\n");
            } else if (OffsetDateTime.now().isBefore(licenseExpirationDate.minusDays(7))) {
                licenseExpirationText.append(MessageFormatter.format(Messages.getString("SplashScreenView.LicenseExpirationDate"), DATE_FORMAT.format(licenseExpirationDate)));
                licenseExpirationText.append("\n")
                    .append("\n");
            } else {
                licenseExpiresSoonText.append(Messages.getString("SplashScreenView.LicenseExpiresSoon"));
                licenseExpiresSoonText.append("\n");
                licenseExpiresSoonText.append(MessageFormatter.format(Messages.getString("SplashScreenView.LicenseExpiredDate"), DATE_FORMAT.format(licenseExpirationDate)));
                licenseExpiresSoonText.append("\n")
                        .append("\n");
            }
        }

        VBox box = new VBox();
        box.setAlignment(Pos.BOTTOM_LEFT);
        box.setPadding(new Insets(BORDER_PADDING));

        Label licensedToLabel = createLabel(Messages.getString("SplashScreenView.LicensedTo"), Color.web("#A7A9AC"));
        Label ownerLabel = createLabel(
            formatLicenseOwnerInfo(licensedToFirstName, licensedToLastName, licensedToCompany),
            Color.WHITE);

        // Only the first non-empty notice in this order is added: support expired, support
        // expiring soon (with its link line), license expired, license expiring soon, then the
        // plain license expiration date. So expired support on a permanent license hides any
        // license notice.
        if (!supportExpiredText.toString().isEmpty()) {
            Label warningLabel = createLabel(supportExpiredText.toString(), Color.RED);
            box.getChildren().add(warningLabel);
        } else if (!supportExpiresSoonText.toString().isEmpty()){
            Label warningLabel = createLabel(supportExpiresSoonText.toString(), Color.GRAY);
            box.getChildren().add(warningLabel);

            Label linkLabel = createLabel(supportLinkText.toString(), Color.web("#00BFFF"));
            box.getChildren().add(linkLabel);
        } else if (!licenseExpiredText.toString().isEmpty()) {
            Label warningLabel = createLabel(licenseExpiredText.toString(), Color.RED);
            box.getChildren().add(warningLabel);
        } else if (!licenseExpiresSoonText.toString().isEmpty()){
            Label warningLabel = createLabel(licenseExpiresSoonText.toString(), Color.GRAY);
            box.getChildren().add(warningLabel);
        } else if (!licenseExpirationText.toString().isEmpty()) {
            Label warningLabel = createLabel(licenseExpirationText.toString(), Color.GRAY);
            box.getChildren().add(warningLabel);
        }

        // Added after the notice, so in the bottom-aligned box the notice sits above the "licensed
        // to" lines.
        box.getChildren().addAll(licensedToLabel, ownerLabel);

        Label versionLabel = createLabel(this.version, Color.WHITE);
        versionLabel.setPadding(new Insets(BORDER_PADDING));

        // The image is scaled to exactly the splash size, since ImageView does not preserve ratio
        // by default.
        ImageView view = new ImageView(this.image);
        view.setFitWidth(SPLASH_SCREEN_WIDTH);
        view.setFitHeight(SPLASH_SCREEN_HEIGHT);

        // StackPane paints children in insertion order, so the image lies behind both label
        // groups.
        pane.getChildren().add(view);
        pane.getChildren().add(versionLabel);
        pane.getChildren().add(box);

        StackPane.setAlignment(box, Pos.BOTTOM_LEFT);
        StackPane.setAlignment(versionLabel, Pos.BOTTOM_RIGHT);

        // Window creation and showing run on the JavaFX thread, while the pane was built on
        // whichever thread called show().
        JavaFXUtil.runLaterInJfxThread(() -> {

            WindowContext windowContext = this.parent.createWindow(Optional.empty(), false, false);

            // Disposal is posted back to the JavaFX thread because closeEvent is fired from
            // hide()'s timer thread.
            UpdateListener listener = () -> JavaFXUtil.runLaterInJfxThread(windowContext::dispose);
            closeEvent.addUpdateListener(listener);

            // Dropping the listener once the window is hidden stops closeEvent from keeping a
            // reference to the closed window.
            windowContext.visible().addListener((observable, oldValue, newValue) -> {
                if (!newValue) {
                    this.closeEvent.removeUpdateListener(listener);
                }
            });

            windowContext.getIcons().addAll(IconManager.getApplicationIconsJfx());

            windowContext.setRootNode(pane, true);

            windowContext.setWidth(SPLASH_SCREEN_WIDTH);
            windowContext.setHeight(SPLASH_SCREEN_HEIGHT);
            windowContext.setLocationRelativeToParent();
            windowContext.show(Optional.empty());
        });
    }

    /**
     * Shared label factory that applies the 14-point regular font and the given text color.
     */
    private static Label createLabel(String text, Color color) {
        Label label = new Label(text);
        label.setFont(LABEL_FONT);
        label.setTextFill(color);
        return label;
    }

    /**
     * Keeps the splash up at least initializationTime ms after show(). For example, with 3000 and
     * the splash shown 1200 ms ago, the delay is 1800. If it was shown 4000 ms ago, max clamps the
     * delay to 0 and it closes at once. The result is narrowed from long to int.
     */
    public void hide(long initializationTime) {
        int hideDelay = (int) Math.max(0, initializationTime - (System.currentTimeMillis() - this.showTime));

        // A new Timer is created on each call, and its own background thread runs the task after
        // the delay.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

                           @Override
                           public void run() {
                               // Runs on the timer thread, so listeners must switch to the JavaFX
                               // thread themselves, as the one added in show() does.
                               closeEvent.stateUpdated();
                           }
                       },
                hideDelay);
    }

    /**
     * Joins the non-null parts as "First Last, Company", adding a separator only when text already
     * precedes it. For example, a null first name, last name "Doe" and company "Co" give "Doe,
     * Co". All three null give an empty string. Results over 45 characters go through
     * StringUtils.ellipsize in START mode.
     */
    private static String formatLicenseOwnerInfo(String firstName, String lastName, String company) {
            StringBuilder text = new StringBuilder();
            if (firstName != null) {
                text.append(firstName);
            }
            if (lastName != null) {
                if (text.length() != 0) {
                    text.append(" ");
                }
                text.append(lastName);
            }
            if (company != null) {
                if (text.length() != 0) {
                    text.append(", ");
                }
                text.append(company);
            }
             String info = text.toString();
            if (info.length() > MAX_USER_INFO_LENGTH) {
                info = StringUtils.ellipsize(info, MAX_USER_INFO_LENGTH, StringUtils.EllipsizeMode.START);
            }
            return info;

    }
}
