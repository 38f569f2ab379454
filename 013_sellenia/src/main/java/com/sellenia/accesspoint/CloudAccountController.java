/*
 * Controls a JavaFX view that explains using the product without a cloud account and offers a link
 * to the purchase page. FXML injects the fields and calls initialize to fill in the image and
 * localized texts. It invokes handleLink when the hyperlink is activated.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;

import java.awt.Desktop;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class CloudAccountController {
    private static final Logger log = Logger.getLogger(CloudAccountController.class);

    /**
     * Loaded once when the class initializes and shared by every instance of the view.
     */
    private static final Image cloudManImage = IconManager.getIconAsJfxImage("cloud-man.png");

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
        // The browser is opened from the Swing event thread. Any failure there, including turning
        // the URL into a URI, is only logged and not shown to the user.
        SwingUtilities.invokeLater(() -> {
            try {
                Desktop.getDesktop().browse(ProductInformationUtil.INSTANCE.getHowToBuyURL().toURI());
            } catch (Exception e) {
                log.error("Exception while fetching URL - ", e);
            }
        });
    }

}
