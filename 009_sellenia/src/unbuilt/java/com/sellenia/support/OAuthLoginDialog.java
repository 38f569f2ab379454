/*
 * Drives a browser login with PKCE through a JavaFX information dialog. startLogin builds the
 * dialog and the callback handler and shows a prompt. The dialog's right button calls
 * openLoginPage, which starts LoginCallbackServer, derives a code challenge from a fresh verifier
 * and opens the authorize URL. The server's result comes back through the handler. The handler
 * exchanges the code for tokens and either finishes via completeLogin or shows a failure panel,
 * whose retry button runs openLoginPage again. onDialogClosed stops the server, then either
 * disposes the dialog after success or runs the caller's close action.
 */
package com.sellenia.support;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.project.AuthenticationDebugCode;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.sitesurvey.ui.progress.ProgressSpinner;
import com.sellenia.sitesurvey.ui.project.AuthRespObject;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.splashscreen.SplashScreenView;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Optional;
import java.util.Random;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.animation.Timeline;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import okhttp3.FormBody;

import org.apache.commons.text.CharacterPredicates;
import org.apache.commons.text.RandomStringGenerator;
import org.apache.http.client.utils.URIBuilder;

public class OAuthLoginDialog {

    private static final String loginTitle = Messages.getString("Login.Title")
            .toUpperCase();
    private static final String pendingInfo = Messages
            .getString("Login.InfoPending");
    private static final String openText = Messages.getString("Login.Open");
    private static final String ongoingInfo = Messages
            .getString("Login.InfoOngoing");
    private static final String failedInfo = Messages
            .getString("Login.InfoFailed");
    private static final String retryText = Messages.getString("Login.Retry");

    /**
     * Authorization endpoint on the cloud base URL; its query parameters are added in
     * openLoginPage.
     */
    private static final String authorizeUrl = CloudServiceHelper.EKAAS_BASE_URL + "oauth2/authorize";
    public static final Insets contentInsets = new Insets(20, 30, 10, 30);

    private final ImageView browserIcon = ThemeIcon.OPEN_BROWSER
            .getImageView(80);
    private final ImageView hoxIcon = ThemeIcon.HOX.getImageView(80);

    private final CloudService cloudService;
    private final WindowContext windowContext;
    private final SplashScreenView splashScreen;
    private final LoginCallbackServer callbackServer;
    /**
     * Used only to pick the verifier length; the verifier's characters come from SecureRandom.
     */
    private final Random random = new Random();

    /**
     * Set true only by completeLogin; onDialogClosed reads it to tell a success from the user
     * closing the dialog.
     */
    private SimpleBooleanProperty completed;
    private Runnable closeAction;
    private BiConsumer<String, String> callbackHandler;

    private ContextDialog<Object> dialog;
    private ContextDialogController dialogController;
    private VBox contentBox;
    private ImageView spinnerView;
    private Timeline spinnerAnimation;
    private Label messageLabel;
    /**
     * The verifier and redirect URI are kept from openLoginPage because fetchTokens must send the
     * same values in the token request.
     */
    private String codeVerifier;
    private String redirectUri;

    /**
     * Draws letters and digits only, from '0' to 'z', using SecureRandom. Used for the callback
     * state (20 characters) and for the PKCE verifier.
     */
    public static String generateRandomString(int length) {
        return RandomStringGenerator.builder()
                .filteredBy(CharacterPredicates.LETTERS, CharacterPredicates.DIGITS)
                .withinRange('0', 'z')
                .usingRandom(new SecureRandom()::nextInt)
                .get()
                .generate(length);
    }

    /**
     * nextInt(70) gives 0 to 69, so lengths run from 43 to 112, inside the 43 to 128 characters
     * PKCE allows.
     */
    private int randomVerifierLength() {
        return 43 + this.random.nextInt(70);
    }

    /**
     * Builds an S256 challenge: the SHA-256 of the ASCII verifier, Base64url-encoded without
     * padding, so the 32-byte digest always becomes 43 characters. Returns null if SHA-256 is
     * unavailable, which openLoginPage treats as a failure.
     */
    private static String codeChallenge(String verifier) {
        try {
            final byte[] bytes = verifier.getBytes(StandardCharsets.US_ASCII);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes, 0, bytes.length);
            return Base64.getUrlEncoder()
                    .withoutPadding()
                    .encodeToString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            AuthenticationDebugCode.logIfDetailsShown(() -> "Hashing authentication code challenge failed.");
        }
        return null;
    }

    public OAuthLoginDialog(CloudService cloudService, WindowContext windowContext, SplashScreenView splashScreen) {
        this.cloudService = cloudService;
        this.windowContext = windowContext;
        this.splashScreen = splashScreen;
        // One server per dialog, reused across retries; each start rebinds it.
        this.callbackServer = new LoginCallbackServer();
    }

    /**
     * Each call resets completed and builds a fresh dialog. dialogController must be fetched
     * before updatePanel, which uses its footer bar, and the panel starts with the browser icon
     * and the Open button text.
     */
    public void startLogin(Consumer<Optional<AuthRespObject>> consumer, Runnable closeAction) {
        completed = new SimpleBooleanProperty(false);
        this.closeAction = closeAction;
        dialog = buildDialog();
        dialogController = dialog.getParentController();
        // The server thread and the timeout thread may both call this handler. The token fetch
        // runs on the calling thread and the UI work is moved to the JavaFX thread. A null or
        // blank code, or a failed token fetch, shows the failure panel with a retry button
        // instead of finishing.
        callbackHandler = (authCode, region) -> {
            AuthRespObject fetched = null;
            // When skipped, fetched stays null, which the JavaFX step below treats like a failed
            // fetch.
            if (authCode != null && !authCode.isBlank()) {
                fetched = fetchTokens(authCode, region);
            }
            final AuthRespObject result = fetched;
            JavaFXUtil.runLaterInJfxThread(() -> {
                // Brings the dialog back over the browser, which openLoginPage let come to the
                // front by clearing always-on-top.
                dialog.setAlwaysOnTop(true);
                dialog.getDialog().toFront();
                if (result != null) {
                    completeLogin(consumer, result);
                } else {
                    AuthenticationDebugCode.logIfDetailsShown(() -> "Login failed, showing information dialog.");
                    updatePanel(true, hoxIcon, failedInfo, retryText);
                }
            });
        };
        updatePanel(true, browserIcon, pendingInfo, openText);
        showInfoDialog();
        // Hiding the splash with no delay lets the dialog be seen at once.
        splashScreen.hide(0L);
    }

    /**
     * Sends failures through the same handler the server uses, so every failure path here ends on
     * the retry panel.
     */
    private void reportFailure() {
        callbackHandler.accept(null, null);
    }

    /**
     * Runs from the right button, both for the first attempt and for Retry. It clears
     * always-on-top and hides the buttons while the spinner shows, so no second attempt can start
     * until the handler shows the buttons again.
     */
    public void openLoginPage() {
        dialog.setAlwaysOnTop(false);
        updatePanel(false, spinnerView, ongoingInfo, retryText);
        // start also cancels a previous timeout and server, so a retry does not leave the old one
        // running.
        if (!callbackServer.start(callbackHandler)) {
            reportFailure();
            return;
        }

        // Read only after start, since the bound port may differ from the preferred one.
        redirectUri = callbackServer.getCallbackUrl();
        // A fresh verifier per attempt means a retry never reuses an earlier challenge.
        codeVerifier = generateRandomString(randomVerifierLength());
        final var challenge = codeChallenge(codeVerifier);
        if (challenge == null) {
            reportFailure();
            return;
        }

        AuthenticationDebugCode.logIfDetailsShown(() -> "Initiating authentication with challenge: " + challenge);
        AuthenticationDebugCode.logTraceIfEnabled(() -> "Verifier for challenge: " + codeVerifier);
        try {
            URIBuilder builder = new URIBuilder(authorizeUrl);
            builder.addParameter("client_id", "YOUR_CLIENT_ID");
            builder.addParameter("devices_app_id", URLEncoder.encode(AppIdentity.getAppId(), StandardCharsets.UTF_8));
            // The challenge is Base64url text, whose characters URLEncoder leaves as they are.
            builder.addParameter("code_challenge", URLEncoder.encode(challenge, StandardCharsets.UTF_8));
            builder.addParameter("code_challenge_method", "S256");
            builder.addParameter("redirect_uri", redirectUri);
            // openBrowser adds the state parameter and stops the server itself when it fails.
            if (!callbackServer.openBrowser(builder)) {
                reportFailure();
            }
        } catch (URISyntaxException exception) {
            AuthenticationDebugCode
                    .logIfDetailsShown(() -> "Failed to construct login authentication URI.");
            reportFailure();
        }
    }

    private ContextDialog<Object> buildDialog() {
        spinnerView = ProgressSpinner.createSpinnerImageView();
        spinnerView.setPreserveRatio(true);
        spinnerView.setFitWidth(80);
        spinnerAnimation = ProgressSpinner.createSpinnerAnimation(spinnerView);
        // The animation plays only while the spinner is attached to a parent, so swapping it in or
        // out through updatePanel starts or pauses it.
        spinnerView.parentProperty()
            .addListener((ChangeListener<Parent>) (observable, oldValue, newValue) -> {
                if (newValue != null) {
                    spinnerAnimation.play();
                } else {
                    spinnerAnimation.pause();
                }
            });
        messageLabel = createMessageLabel("");
        contentBox = createContentBox();
        contentBox.getChildren().addAll(browserIcon, messageLabel);
        // Closing the window and the left Close button share one handler; the right button runs
        // openLoginPage.
        Runnable handler = this::onDialogClosed;
        return new ContextDialog.ContextDialogBuilder(windowContext).setDialogTitle(loginTitle)
                .setContentNode(contentBox)
                .setCloseDialogAction(handler)
                .setLeftButtonAction(handler)
                .setLeftButtonText("Close")
                .setRightButtonAction(this::openLoginPage)
                .setRightButtonText("Login")
                .build();
    }

    private void showInfoDialog() {
        if (dialog != null) {
            AuthenticationDebugCode.logIfDetailsShown(() -> "Showing login information dialog.");
            // Runs on the JavaFX thread; positioning after show places the dialog relative to its
            // parent.
            JavaFXUtil.runLaterInJfxThread(() -> {
                dialog.setAlwaysOnTop(true);
                dialog.show();
                dialog.getDialog().setLocationRelativeToParent();
                dialog.getDialog().toFront();
            });
        }
    }

    /**
     * The server is stopped first on every close. completed separates a success, where the dialog
     * is hidden and disposed, from a user abort, where the caller's closeAction runs instead.
     */
    public void onDialogClosed() {
        callbackServer.stopServer(true);
        if (completed.get()) {
            if (dialog != null) {
                if (dialog.isVisible()) {
                    dialog.hide();
                }
                dialog.dispose();
                dialog = null;
            }
        } else {
            AuthenticationDebugCode
                    .logIfDetailsShown(() -> "Closed information dialog before authentication successful.");
            closeAction.run();
        }
    }

    /**
     * Clearing removes the previous icon or spinner, and the shared message label is added again
     * after the new content, so the order is always content, then text.
     */
    private void updatePanel(boolean showButton, Node content,
            String message, String rightButtonText) {
        contentBox.getChildren().clear();
        contentBox.getChildren().add(content);
        this.messageLabel.setText(message);
        contentBox.getChildren().add(messageLabel);
        dialogController.getFooterButtonBar().setVisible(showButton);
        dialogController.setRightButtonText(rightButtonText);
    }

    private VBox createContentBox() {
        VBox vbox = new VBox(20);
        vbox.setAlignment(Pos.CENTER);
        vbox.setPadding(contentInsets);
        LayoutUtil.usePrefSize(vbox);
        vbox.setPrefSize(500, 160);
        return vbox;
    }

    private Label createMessageLabel(String text) {
        Label label = new Label(text);
        JavaFXStyle.styleLabel(label);
        label.setMinHeight(50);
        label.setTextAlignment(TextAlignment.CENTER);
        label.setWrapText(true);
        return label;
    }

    /**
     * Region is sent only when the callback supplied one, and the form reuses the verifier and
     * redirect URI from openLoginPage. A null response from the cloud service is returned
     * unchanged and leads to the failure panel.
     */
    private AuthRespObject fetchTokens(String authCode, String region) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("code_verifier", this.codeVerifier);
        builder.add("authorization_code", authCode);
        if (region != null) {
            builder.add("region", region);
        }
        builder.add("grant_type", "authorization_code");
        builder.add("client_id", "YOUR_CLIENT_ID");
        builder.add("client_secret", "YOUR_CLIENT_SECRET");
        builder.add("devices_app_id", AppIdentity.getAppId());
        builder.add("redirect_uri", this.redirectUri);

        AuthRespObject authResp = cloudService.fetchOauthAuth(builder);

        if (authResp == null) {
            AuthenticationDebugCode.logIfDetailsShown(() -> "Could not fetch access tokens.");
            AuthenticationDebugCode.logTraceIfEnabled(() -> String
                    .format("Could not fetch access tokens with authCode: %s", authCode));
        }

        return authResp;
    }

    /**
     * completed must be set before onDialogClosed; otherwise the close would be taken as a user
     * abort and run closeAction. The splash is then shown again and the dialog disposed before the
     * consumer receives the result.
     */
    private void completeLogin(Consumer<Optional<AuthRespObject>> consumer,
            AuthRespObject result) {
        completed.set(true);

        AuthenticationDebugCode.logIfDetailsShown(
                () -> "Token fetching and authentication successful. Closing information dialog.");
        splashScreen.show(2000L);
        onDialogClosed();
        consumer.accept(Optional.of(result));
    }

}
