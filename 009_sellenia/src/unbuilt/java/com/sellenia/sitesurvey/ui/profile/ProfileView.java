/*
 * Builds and shows the profile dialog. It lists name, email and organization from the activation
 * details, then device, license key and expiry dates, links to legal documents and a sign-out
 * button. showProfileDialog creates a new ContextDialog each time and fills it with content built
 * by createContent. Any missing details or fields fall back to an empty string. The dialog is kept
 * in a field so hide can dispose it; the close action and the wrapped sign-out handler both call
 * hide.
 */
package com.sellenia.sitesurvey.ui.profile;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.EssApplication;
import com.sellenia.support.ActivationDetails;
import com.sellenia.support.ActivationService;
import com.sellenia.support.LicenseStatus;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import javafx.application.HostServices;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public class ProfileView {

    /**
     * Medium localized date style, used for both expiry rows.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
    /**
     * Placeholder shown for every value the activation details lack.
     */
    public static final String UNDEFINED = "";
    /**
     * Opened through HostServices when the matching link in the dialog is clicked.
     */
    public static final String END_USER_LICENSE_AGREEMENT = "https://vendor.example/legal/end-user-license-agreement/";
    public static final String PRIVACY_POLICY = "https://vendor.example/legal/privacy-policy/";
    
    /**
     * Message keys resolved through Messages for captions, link texts, the button and the dialog
     * title.
     */
    public static final String HELP_ABOUT_DEVICE                    = "HelpAbout.Device";
    public static final String HELP_ABOUT_LICENSE_KEY               = "HelpAbout.LicenseKey";
    public static final String HELP_ABOUT_LICENSE_EXPIRATION_DATE   = "HelpAbout.LicenseExpirationDate";
    public static final String HELP_ABOUT_SUPPORT_EXPIRATION_DATE    = "HelpAbout.SupportExpirationDate";
    public static final String SIGN_OUT_ACTION_NAME                  = "SignOutAction.Name";
    public static final String PROFILE_EULA                     = "Profile.EULA";
    public static final String PROFILE_PRIVACY_POLICY           = "Profile.privacyPolicy";
    public static final String PROFILE_ACTION_NAME              = "ProfileAction.Name";
    
    private ContextDialog<ContextDialogController> contextDialog;
    private WindowContext parent;
    private ActivationService activationService;
    private EventHandler<ActionEvent> signOutAction;
    private HostServices hostServices;
    
    public ProfileView(WindowContext parent, ActivationService activationService, EventHandler<ActionEvent> signOutAction) {
        this.hostServices = EssApplication.getApplicationHostServices();
        this.parent = parent;
        this.activationService = activationService;
        // Wraps the caller's handler so the profile dialog is disposed first and sign-out runs
        // afterwards.
        this.signOutAction = (e) -> {
            hide();
            signOutAction.handle(e);
        };
    }

    private Node createContent() {
        String name;
        String email;
        String organization;
        String device;
        String licenseKey;
        String licenseExpiration;
        String supportExpiration;

        // Without activation details, every field falls to the empty placeholder.
        if (activationService.getActivationDetails().isPresent()) {
            ActivationDetails activationDetails = activationService.getActivationDetails().get();
            
            // Joins whichever name parts exist: first name "A" with no last name gives "A", and
            // both present give "A B".
            if (activationDetails.getFirstName() != null) {
                if (activationDetails.getLastName() != null) {
                    name = activationDetails.getFirstName() + " " + activationDetails.getLastName();
                }
                else {
                    name = activationDetails.getFirstName();
                }
            }
            else if (activationDetails.getLastName() != null) {
                    name = activationDetails.getLastName();
            }
            else {
                name = UNDEFINED;
            }
            email = activationDetails.getEmail() != null ? activationDetails.getEmail()  : UNDEFINED;
            organization = activationDetails.getOrganization() != null ? activationDetails.getOrganization() : UNDEFINED;
            device = activationDetails.getDevice()  != null ? activationDetails.getDevice()  : UNDEFINED;
            
            licenseKey = activationDetails.getLicenseKey()  != null ? activationDetails.getLicenseKey()  : UNDEFINED;

            LicenseStatus licenseStatus = activationDetails.getLicenseStatus();
            OffsetDateTime expirationDate = activationDetails.getExpirationDate();
            
            // One expiration date serves both rows, and the single license status decides which
            // row gets it. Since the status holds only one value, at most one row shows a date:
            // SUPPORT_VALID with a date fills only the support row.
            if ((licenseStatus == LicenseStatus.LICENSE_EXPIRED) || 
                (licenseStatus == LicenseStatus.LICENSE_VALID && expirationDate != null)) {
                licenseExpiration = DATE_FORMAT.format(expirationDate);
            }
            else  {
                licenseExpiration = UNDEFINED;
            }
            
            if ((licenseStatus == LicenseStatus.SUPPORT_EXPIRED) || 
                (licenseStatus == LicenseStatus.SUPPORT_VALID && expirationDate != null)) {
                supportExpiration = DATE_FORMAT.format(expirationDate);
            }
            else  {
                supportExpiration = UNDEFINED;
            }
                
        }          
        else {
            name = UNDEFINED;
            email = UNDEFINED;
            organization = UNDEFINED;
            device = UNDEFINED;
            licenseKey = UNDEFINED;
            licenseExpiration = UNDEFINED;
            supportExpiration = UNDEFINED;
        }
        
        // Sign out button:
        Button signOutButton = new Button(Messages.getString(SIGN_OUT_ACTION_NAME));
        // Uses the wrapped handler from the constructor, which disposes this dialog before signing
        // out.
        signOutButton.setOnAction(signOutAction);
        JavaFXStyle.styleButton(signOutButton, new String[] {"button-big-rounded"});
        signOutButton.getStyleClass().add("button-primary");
        signOutButton.setAlignment(Pos.CENTER);
        
        // Root pane:
        GridPane rootPane = new GridPane();
        rootPane.setMinWidth(300);
        rootPane.setPadding(new Insets(15,35,25,35)); 
        rootPane.setVgap(20);
        rootPane.setAlignment(Pos.CENTER);
        
        // Nested pane that holds name, email and organization:
        GridPane profileInfoPane = new GridPane();
        profileInfoPane.setAlignment(Pos.CENTER_LEFT);
        profileInfoPane.setHgap(15);
        
        StackPane profileImagePane = new StackPane();
        // The icon goes in column 0 of the header, with name, email and organization stacked in
        // column 1.
        profileImagePane.getChildren().add(ThemeIcon.PROFILE.getImageView(43.5));
        
        GridPane profileDescriptionPane = new GridPane();
        profileDescriptionPane.setAlignment(Pos.CENTER);
        profileDescriptionPane.setVgap(2);
        
        Node nameLabel = leftAdjustedLabel(name);
        Node emailLabel = leftAdjustedLabel(email);
        Node organizationLabel = leftAdjustedLabel(organization);
        
        profileDescriptionPane.add(nameLabel,               0, 0);
        profileDescriptionPane.add(emailLabel,              0, 1);
        profileDescriptionPane.add(organizationLabel,       0, 2);
        
        profileInfoPane.add(profileImagePane,               0, 0);
        profileInfoPane.add(profileDescriptionPane,         1, 0);
        
        // Nested pane that holds license and support details:
        Node deviceDescriptionLabel = leftAdjustedLabel(Messages.getString(HELP_ABOUT_DEVICE));
        Node licenseKeyDescriptionLabel = leftAdjustedLabel(Messages.getString(HELP_ABOUT_LICENSE_KEY));
        Node licenseExpirationDescriptionLabel = leftAdjustedLabel(Messages.getString(HELP_ABOUT_LICENSE_EXPIRATION_DATE));
        Node supportExpirationDescriptionLabel = leftAdjustedLabel(Messages.getString(HELP_ABOUT_SUPPORT_EXPIRATION_DATE));
        
        // Values sit right-aligned in column 1, facing the left-aligned captions in column 0.
        Node deviceField = rightAdjustedLabel(device);
        // A read-only text field rather than a label, so the key can be selected and copied. Focus
        // traversal is off, and the style class makes it look like a plain label.
        TextField licenseKeyField = licenseKeyLabel(licenseKey);
        Node licenseExpirationField = rightAdjustedLabel(licenseExpiration);
        Node supportExpirationField = rightAdjustedLabel(supportExpiration);
        
        GridPane licenseAndSupportPane = new GridPane();
        licenseAndSupportPane.setAlignment(Pos.CENTER);
        licenseAndSupportPane.setHgap(15);
        licenseAndSupportPane.setVgap(3);
        
        licenseAndSupportPane.add(deviceDescriptionLabel,           0, 0);
        licenseAndSupportPane.add(licenseKeyDescriptionLabel,       0, 1);
        licenseAndSupportPane.add(licenseExpirationDescriptionLabel,0, 2);
        licenseAndSupportPane.add(supportExpirationDescriptionLabel,0, 3);
        
        licenseAndSupportPane.add(deviceField,                      1, 0);
        licenseAndSupportPane.add(licenseKeyField,                  1, 1);
        licenseAndSupportPane.add(licenseExpirationField,           1, 2);
        licenseAndSupportPane.add(supportExpirationField,           1, 3);
        
        // Nested pane that holds URLs:
        GridPane urlPane = new GridPane();
        urlPane.setAlignment(Pos.CENTER);
        urlPane.setHgap(15);
        
        Hyperlink eula = UIUtil.plainHyperlink(Messages.getString(PROFILE_EULA));
        Hyperlink privacyPolicy = UIUtil.plainHyperlink(Messages.getString(PROFILE_PRIVACY_POLICY));
        // Both links open their fixed document address through the HostServices taken at
        // construction.
        eula.setOnAction(e -> hostServices.showDocument(END_USER_LICENSE_AGREEMENT));
        privacyPolicy.setOnAction(e -> hostServices.showDocument(PRIVACY_POLICY));
        
        urlPane.add(eula,                                          0, 0);
        urlPane.add(privacyPolicy,                                 1, 0);
        
        // Nested pane that holds Sign Out button:
        StackPane signOutButtonPane = new StackPane();
        signOutButtonPane.getChildren().add(signOutButton);
        
        // Construct root pane:
        rootPane.add(profileInfoPane,                               0, 0);
        rootPane.add(licenseAndSupportPane,                         0, 1);
        rootPane.add(urlPane,                                       0, 2);
        rootPane.add(signOutButtonPane,                             0, 3);
        
        return rootPane;
    }
    
    /**
     * The 100-pixel minimum width keeps short or empty values from collapsing the column, and the
     * StackPane alignment pushes the label to the left edge.
     */
    private Node leftAdjustedLabel(String value) {
        StackPane labelPane = new StackPane(new Label(value));
        labelPane.setMinWidth(100);
        labelPane.setAlignment(Pos.CENTER_LEFT);
        return labelPane;
    }
    
    /**
     * Same 100-pixel minimum as leftAdjustedLabel, with the label pushed to the right edge so
     * values line up on the right.
     */
    private Node rightAdjustedLabel(String value) {
        StackPane labelPane = new StackPane(new Label(value));
        labelPane.setMinWidth(100);
        labelPane.setAlignment(Pos.CENTER_RIGHT);
        return labelPane;
    }
    
    private TextField licenseKeyLabel(String labelValue) {

        TextField textField = new TextField(labelValue);
        textField.setEditable(false);
        textField.setFocusTraversable(false);
        textField.setAlignment(Pos.CENTER_RIGHT);
        textField.getStyleClass().add("textfield-as-label");
        return textField;
    }
    
    /**
     * Relies on showProfileDialog having run, since contextDialog is set only there; disposes the
     * most recently built dialog.
     */
    public void hide() {
        contextDialog.dispose();
    }
    
    /**
     * Each call builds a new dialog and replaces the stored reference. The default close action is
     * suppressed and closing is routed to hide, which disposes the dialog.
     */
    public void showProfileDialog() {
        contextDialog = new ContextDialog.ContextDialogBuilder(parent)
                .setDialogTitle(Messages.getString(PROFILE_ACTION_NAME))
                .dontAssignDefaultCloseAction()
                .setCloseDialogAction(this::hide)
                .setNoFooter()
                .build();
        // Content is built fresh after the dialog exists and set on its controller before show, so
        // details changed since the last opening appear.
        contextDialog.getParentController().setContent(createContent());
        contextDialog.show();
    }
    

}
