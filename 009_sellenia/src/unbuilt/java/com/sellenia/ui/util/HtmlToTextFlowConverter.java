/*
 * Renders a small subset of HTML into styled JavaFX Text nodes inside a TextFlow. convert splits
 * the markup into tag and text tokens and walks them once, tracking the current bold, italic,
 * underline, heading level and link target. Each text token becomes a Text built by createText
 * from that state, and some tags add separator nodes such as newlines or list bullets. Links get a
 * hand cursor and open in the desktop browser on a primary click. Unrecognized tags are dropped,
 * but their inner text is kept.
 */
package com.sellenia.ui.util;

import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javafx.scene.Cursor;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class HtmlToTextFlowConverter {

    /**
     * Creates a fresh TextFlow and fills it through the overload below.
     */
    public static TextFlow convert(String html, Color defaultTextColor) {
        TextFlow textFlow = new TextFlow();
        convert(textFlow, html, defaultTextColor);
        return textFlow;
    }

    /**
     * Appends to the flow without clearing its existing children, so calling it twice on one flow
     * joins both outputs.
     */
    public static void convert(TextFlow textFlow, String html, Color defaultTextColor) {
        // The lookahead splits before each '<' and the lookbehind after each '>', so "Hi
        // <b>you</b>!" becomes "Hi ", "<b>", "you", "</b>", "!". Whitespace in text tokens is
        // kept; only tag tokens are trimmed.
        String[] splitted = html.split("(?=<)|(?<=>)");

        int headingLevel = -1;

        // Style flags are plain booleans, not counters. A closing tag clears the style even if the
        // same tag is still open further out, so "<b><b>x</b>y</b>" renders y as non-bold.
        boolean bold = false;
        boolean italic = false;
        boolean underline = false;

        String href = null;

        for (int i = 0; i < splitted.length; ++i) {
            String text = splitted[i];
            // A token counts as a tag only when it holds both brackets, so a stray '<' without a
            // '>' is rendered as text. The slice drops the first and last character: "<a
            // href=\"x\">" yields "a href=\"x\"" and "</b>" yields "/b".
            if (text.contains("<") && text.contains(">")) {
                text = text.trim();
                String tag = text.substring(1, text.length() - 1);
                boolean isTagClosing = false;
                if (tag.startsWith("/")) {
                    isTagClosing = true;
                    tag = tag.substring(1).trim();
                }
                // the link check and href parsing use the tag in its original case
                String lowerTag = tag.toLowerCase();
                // These are exact matches, so a b, i or u tag carrying attributes, such as "<b
                // class=x>", matches nothing and is ignored.
                if ("b".equals(lowerTag)) {
                    bold = !isTagClosing;
                }
                else if ("i".equals(lowerTag)) {
                    italic = !isTagClosing;
                }
                else if ("u".equals(lowerTag)) {
                    underline = !isTagClosing;
                }
                else if (tag.startsWith("a")) {
                    if (isTagClosing) {
                        href = null;
                    }
                    else {
                        // An opening a tag without a usable double-quoted href sets href to null,
                        // so its text renders as plain text.
                        href = parseHref(tag);
                    }
                }
                else if (lowerTag.startsWith("h") && lowerTag.charAt(1) >= '0' && lowerTag.charAt(1) <= '5') {
                    if (isTagClosing) {
                        headingLevel = -1;
                        // The newline is created after the level is reset, so it uses the default
                        // 12-point size.
                        textFlow.getChildren().add(createText("\n", bold, italic, underline, headingLevel, href, defaultTextColor));
                    }
                    else {
                        headingLevel = Integer.parseInt(lowerTag.substring(1, 2));

                    }
                }
                else if ("br".equals(lowerTag)) {
                    // br, p and ul add a newline for both the opening and the closing tag, so
                    // "<p>x</p>" puts a line break before and after x.
                    textFlow.getChildren().add(createText("\n", bold, italic, underline, headingLevel, href, defaultTextColor));
                }
                else if ("p".equals(lowerTag)) {
                    textFlow.getChildren().add(createText("\n", bold, italic, underline, headingLevel, href, defaultTextColor));
                }
                else if ("ul".equals(lowerTag)) {
                    textFlow.getChildren().add(createText("\n", bold, italic, underline, headingLevel, href, defaultTextColor));
                }
                else if ("li".equals(lowerTag)) {
                    // List items render as three spaces, a dash and a space before the item text,
                    // and the closing tag ends the item with a newline.
                    if (isTagClosing == false) {
                        textFlow.getChildren().add(createText("   - ", bold, italic, underline, headingLevel, href, defaultTextColor));
                    }
                    else {
                        textFlow.getChildren().add(createText("\n", bold, italic, underline, headingLevel, href, defaultTextColor));
                    }
                }
                else if ("td".equals(lowerTag) && isTagClosing) {
                    // Only a closing td adds a separator, so the cells in a row are joined by
                    // single spaces.
                    textFlow.getChildren().add(createText(" ", bold, italic, underline, headingLevel, href, defaultTextColor));
                }
                else if ("tr".equals(lowerTag) && isTagClosing) {
                    // Replaces the " " left by the row's last closing td with a newline. This
                    // assumes the flow has at least one child; the last one is removed only when
                    // it is that separator.
                    javafx.scene.Node last = textFlow.getChildren().get(textFlow.getChildren().size() - 1);
                    if (last instanceof Text && " ".equals(((Text) last).getText())) {
                        textFlow.getChildren().remove(textFlow.getChildren().size() - 1);
                    }
                    textFlow.getChildren().add(createText("\n", bold, italic, underline, headingLevel, href, defaultTextColor));
                }
                else if ("table".equals(lowerTag) && isTagClosing) {
                    // Drops the last child without checking what it is. When the table ends right
                    // after a closing tr, that child is the last row's newline.
                    textFlow.getChildren().remove(textFlow.getChildren().size() - 1);
                }
            }
            else {
                textFlow.getChildren().add(createText(text, bold, italic, underline, headingLevel, href, defaultTextColor));
            }
        }
    }

    /**
     * Returns the text between the first two double quotes after "href=", so "a href=\"page.html\"
     * target=\"x\"" gives "page.html". Single-quoted or unquoted values yield null.
     */
    private static String parseHref(String tag) {
        int indexHref = tag.indexOf("href=");
        if (indexHref == -1) {
            return null;
        }
        int indexQuoteStart = tag.indexOf('"', indexHref);
        if (indexQuoteStart == -1) {
            return null;
        }
        int indexQuoteEnd = tag.indexOf('"', indexQuoteStart + 1);
        if (indexQuoteEnd == -1) {
            return null;
        }

        return tag.substring(indexQuoteStart + 1, indexQuoteEnd);
    }

    private static Text createText(String text, boolean bold, boolean italic, boolean underline, int headingLevel, String href, Color defaultTextColor) {
        Text result = new Text(text);

        // Link text is colored with JavaFXStyle.COLOR_SELECTED, whatever default color is passed.
        result.setFill(href != null ? JavaFXStyle.COLOR_SELECTED : defaultTextColor);

        int fontSize;
        // Heading levels force bold only on this method's local copy, so the caller's flag does
        // not change. Levels outside 0 to 5, including the -1 used for no heading, get 12 points.
        switch (headingLevel) {
            case 0:
                fontSize = 28;
                bold = true;
                break;
            case 1:
                fontSize = 24;
                bold = true;
                break;
            case 2:
                fontSize = 20;
                bold = true;
                break;
            case 3:
                fontSize = 18;
                bold = true;
                break;
            case 4:
                fontSize = 16;
                bold = true;
                break;
            case 5:
                fontSize = 14;
                bold = true;
                break;
            default:
                fontSize = 12;
                break;
        }

        // Overrides the switch for the two top levels, so h0 and h1 both end up at 24 points,
        // while h2 to h5 keep 20, 18, 16 and 14.
        if (headingLevel == 0) {
            fontSize = 24;
        }
        else if (headingLevel == 1) {
            fontSize = 24;
        }

        result.setFont(ESSFont.REGULAR.getJFXFont(bold ? FontWeight.BOLD : FontWeight.NORMAL, italic ? FontPosture.ITALIC : FontPosture.REGULAR, fontSize));

        if (underline) {
            result.setUnderline(true);
        }

        if (href != null) {
            result.setCursor(Cursor.HAND);

            // Only the primary button opens the link, and the browser call is posted through
            // SwingUtilitiesSellenia.invokeLater. An href that is not a valid URL throws inside
            // the try, so the click silently does nothing; browse failures are ignored the same
            // way.
            result.setOnMouseClicked((MouseEvent e) -> {
                if (e.getButton() == MouseButton.PRIMARY) {
                    SwingUtilitiesSellenia.invokeLater(() -> {
                        try {
                            Desktop.getDesktop().browse(new URL(href).toURI());
                        } catch (IOException | URISyntaxException ioe) {
                        }
                    });
                }
            });
        }

        return result;
    }

}
