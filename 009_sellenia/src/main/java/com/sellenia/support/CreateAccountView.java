/*
 * FXML controller that fills an image and three texts from localized message keys in initialize,
 * and opens the product's how-to-buy URL in the system browser when the hyperlink is clicked.
 */
package com.sellenia.support;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.awt.Desktop;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAccountView {

    private static final Logger logger = LoggerFactory.getLogger(CreateAccountView.class);

    /**
     * Loaded once when the class loads and shared by every instance of this view.
     */
    private static final Image cloudManImage = ThemeIcon.CLOUD_MAN.getImage();

    @FXML private BorderPane borderPane;

    @FXML private ImageView selleniaManIv;

    @FXML private Label text1;
    @FXML private Label text2;

    @FXML private Hyperlink link;

    @FXML
    private void initialize() {
        selleniaManIv.setImage(cloudManImage);
        text1.setText(Messages.getString("CloudLogin.CreateAccount.WithoutConnect.Text"));
        text2.setText(Messages.getString("CloudLogin.CreateAccount.WithoutConnect.LicenseText"));
        link.setText(Messages.getString("CloudLogin.CreateAccount.WithoutConnect.Link"));
    }

    @FXML
    private void handleLink() {
        // The browser launch is handed to SwingUtilitiesSellenia.invokeLater rather than run in
        // the click handler itself. Any failure, including a Desktop that is not supported, is
        // only logged, and the view stays as it is.
        SwingUtilitiesSellenia.invokeLater(() -> {
            try {
                Desktop.getDesktop().browse(ProductConfig.INSTANCE.getHowToBuyUrl().toURI());
            } catch (Exception e) {
                logger.error("Exception while fetching URL - ", e);
            }
        });
    }
}
