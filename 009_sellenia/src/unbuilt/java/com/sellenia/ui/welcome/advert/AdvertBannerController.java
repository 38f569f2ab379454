/*
 * Controls the advert banner loaded from FXML. initialize puts the shared images, the cross
 * graphic and the title into the injected nodes. setAdvertFromItem clears the TextFlow and turns
 * each content part into a styled Text node by stripping a chain of inline prefixes for line
 * breaks, links, bold, size and color. Link nodes open the URL in the system browser, and a
 * failure is logged and shown as a warning notification. Closing is delegated to the Runnable
 * given by the owner.
 */
package com.sellenia.ui.welcome.advert;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvertBannerController {

    private static final Logger LOGGER = LoggerFactory.getLogger(AdvertBannerController.class);

    /**
     * These images are fetched once when the class loads and are shared by every banner instance.
     */
    private static final Image BACKGROUND = ThemeIcon.ADVERT_BANNER.getImage();
    private static final Image STAR_IMAGE = ThemeIcon.ADVERT_STAR.getImage();
    private static final Image LOGO_IMAGE = ThemeIcon.SELLENIA_LOGO_130.getImage();

    private static final int DEFAULT_FONT_SIZE = 16;
    private static final String LINK_COLOR = "#0097e6";
    private static final String DEFAULT_TEXT_COLOR = "white";
    private static final String FONT_WEIGHT_BOLD_STYLECLASS = "font-weight-bold";
    private static final String PREFIX_BREAK = "<br>";
    /**
     * A link argument ends at the double dash, so a URL can contain single dashes. Size and color
     * arguments end at the first single dash.
     */
    private static final String PREFIX_LINK = "<link>-";
    private static final String PREFIX_BOLD = "<bold>-";
    private static final String PREFIX_SIZE = "<size>-";
    private static final String PREFIX_COLOR = "<color>-";
    private static final String PARSING_LIMITER = "-";
    private static final String PARSING_LIMITER_DOUBLE = "--";

    private static final String TITLE_TEXT = Messages.getString("Advertisement.bannerTitle");
    private static final String BROWSE_PROBLEM_TITLE = Messages.getString("Advertisement.browseProblemTitle");
    private static final String BROWSE_PROBLEM_TEXT_PREFIX = Messages.getString("Advertisement.browseProblemPrefix");

    @FXML
    private ImageView bgImage;

    @FXML
    private Label crossLabel;

    @FXML
    private ImageView starImage;

    @FXML
    private ImageView starImageHidden;

    @FXML
    private Label titleText;

    @FXML
    private ImageView logoImage;

    @FXML
    private TextFlow adContentTextFlow;

    /**
     * AdvertBannerView passes its own close method here.
     */
    private final Runnable closeBannerAction;

    public AdvertBannerController(Runnable closeBannerAction) {
        this.closeBannerAction = closeBannerAction;
    }

    @FXML
    private void closeBanner() {
        // The controller disposes nothing itself; it only runs the owner's action.
        this.closeBannerAction.run();
    }

    @FXML
    public void initialize() {
        bgImage.setImage(BACKGROUND);

        starImage.setImage(STAR_IMAGE);
        starImageHidden.setImage(STAR_IMAGE);
        starImageHidden.setVisible(false);

        logoImage.setImage(LOGO_IMAGE);

        Shape cross = UIUtil.createCrossLabelShape(null);
        crossLabel.setGraphic(cross);
        titleText.setText(TITLE_TEXT);
    }

    /**
     * A null advert leaves the current content in place. Otherwise the flow is cleared first, so
     * repeated calls replace the content rather than append to it.
     */
    public void setAdvertFromItem(AdvertItem advert) {
        if (advert != null) {
            this.adContentTextFlow.getChildren().clear();
            for (String advertContentPart: advert.getContent()) {
                addTextPartToContent(advertContentPart);
            }
        }
    }

    /**
     * Style state is local, so it resets for every part. A part adds zero or more break nodes
     * followed by exactly one text node, and an empty part adds nothing.
     */
    private void addTextPartToContent(String contentPart) {
        String textPart = contentPart;
        if (textPart.isEmpty()) {
            return;
        }

        boolean isBolded = false;
        int fontSize = DEFAULT_FONT_SIZE;
        String textColor = DEFAULT_TEXT_COLOR;
        String linkUrl = null;

        try {
            // Prefixes are consumed in any order until the text no longer starts with a known one.
            // For example, "<bold>-<size>-20-<color>-red-Hello" becomes bold, size 20, color "red"
            // and the text "Hello".
            while (!textPart.isEmpty()) {
                if (textPart.startsWith(PREFIX_BREAK)) {
                    textPart = textPart.substring(PREFIX_BREAK.length());
                    // Break nodes are added to the flow at once, so they remain even if a later
                    // prefix fails and the fallback text follows them.
                    addToContent(createDoubleLineBreak());
                } else if (textPart.startsWith(PREFIX_LINK)) {
                    textPart = textPart.substring(PREFIX_LINK.length());
                    // For "<link>-U--Read more" the URL is U and the text is "Read more". Without
                    // "--", indexOf returns -1 and substring throws, which is handled by the outer
                    // catch.
                    linkUrl = textPart.substring(0, textPart.indexOf(PARSING_LIMITER_DOUBLE));
                    // Any exception thrown here lands in the outer catch, which drops the link.
                    UIUtil.validateLinkUrl(linkUrl);
                    AdvertService.infoIfVerbose("Preparing advert banner with a link url: " + linkUrl);
                    textPart = textPart.substring(textPart.indexOf(PARSING_LIMITER_DOUBLE) + PARSING_LIMITER_DOUBLE.length());
                    // Order matters: a later color prefix overrides this link color, while an
                    // earlier one is overwritten by it.
                    textColor = LINK_COLOR;
                } else if (textPart.startsWith(PREFIX_BOLD)) {
                    textPart = textPart.substring(PREFIX_BOLD.length());
                    isBolded = true;
                } else if (textPart.startsWith(PREFIX_SIZE)) {
                    textPart = textPart.substring(PREFIX_SIZE.length());
                    try {
                        // If there is no dash, substring(0, -1) throws and the outer catch handles
                        // it, not the inner one.
                        fontSize = Integer.parseInt(textPart.substring(0, textPart.indexOf(PARSING_LIMITER)));
                        textPart = textPart.substring(textPart.indexOf(PARSING_LIMITER) + PARSING_LIMITER.length());
                    } catch (NumberFormatException e) {
                        // The unparsed value stays in the text. For "<size>-abc-Hi" the loop then
                        // stops at "abc-Hi" and shows that at the default size.
                        fontSize = DEFAULT_FONT_SIZE;
                    }
                } else if (textPart.startsWith(PREFIX_COLOR)) {
                    textPart = textPart.substring(PREFIX_COLOR.length());
                    textColor = textPart.substring(0, textPart.indexOf(PARSING_LIMITER));
                    textPart = textPart.substring(textPart.indexOf(PARSING_LIMITER) + PARSING_LIMITER.length());
                } else {
                    break;
                }
            }
        }
        catch (Exception e) {
            // The whole original part, markup included, is shown as plain text. Bold, size and
            // color already set before the failure are kept.
            AdvertService.warnIfVerbose("Encountered an exception while parsing advert content part", e);
            textPart = contentPart; // Fallback to original content:
            linkUrl = null; // Disable link in case of exception!
        }

        // Add an empty space to the original text:
        textPart = " " + textPart;

        addToContent(textPart, linkUrl, isBolded, textColor, fontSize);
    }

    private void addToContent(String textPart, String linkUrl, boolean isBold, String fillColor, int size) {
        Node textNode = createText(textPart, fillColor, isBold, size);

        // Only linked text gets a click handler and a hand cursor. The lambda captures this part's
        // URL.
        if (linkUrl != null) {
            textNode.setOnMouseClicked(mouseEvent -> tryBrowse(linkUrl));
            textNode.setCursor(Cursor.HAND);
        }
        addToContent(textNode);
    }

    private void addToContent(Node node) {
        this.adContentTextFlow.getChildren().add(node);
    }

    public TextFlow getContentTextFlow() {
        return adContentTextFlow;
    }

    private Text createDoubleLineBreak() {
        return new Text("\n\n");
    }

    private Text createText(String text, String fillColor, boolean isBold, int fontSize) {
        Text textNode = new Text(text);
        if (isBold) {
            setBolded(textNode);
        }
        setFontSize(textNode, fontSize);
        setColor(textNode, fillColor);
        return textNode;
    }

    /**
     * Bold is applied as a CSS style class, unlike size and color, which are inline style.
     */
    private void setBolded(Node node) {
        node.getStyleClass().add(FONT_WEIGHT_BOLD_STYLECLASS);
    }

    /**
     * Appends to the existing inline style. Because createText sets size and then color on a fresh
     * Text, the result is for example "-fx-font-size: 16;-fx-fill:white;".
     */
    private void setFontSize(Node node, int fontSize) {
        String oldStyle = node.getStyle();
        String sizeStyle = "-fx-font-size: " + fontSize + ";";
        node.setStyle(oldStyle + sizeStyle);
    }

    private void setColor(Node node, String fillColor) {
        String oldStyle = node.getStyle();
        String colorStyle = "-fx-fill:" + fillColor + ";";
        node.setStyle(oldStyle + colorStyle);
    }

    /**
     * An invalid URI or a browse IOException is logged and also reported to the user with the URL
     * appended to the message.
     */
    private void tryBrowse(String linkUrl) {
        try {
            URI uri = new URI(linkUrl);
            Desktop.getDesktop().browse(uri);
        } catch (IOException | URISyntaxException ex) {
            LOGGER.warn("Unable to open URI: {}", linkUrl);
            NotificationsUtil.createWarningNotification(BROWSE_PROBLEM_TITLE, BROWSE_PROBLEM_TEXT_PREFIX + linkUrl);
        }
    }

}
