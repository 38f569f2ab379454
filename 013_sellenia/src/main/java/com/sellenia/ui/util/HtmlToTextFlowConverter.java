/*
 * Renders a small subset of HTML into JavaFX Text nodes inside a TextFlow. convert splits the
 * markup into tag and text tokens and walks them once. As it goes it keeps the current bold,
 * italic, underline, header level and link target as local state, and createText styles each text
 * token from that state. Tags for line breaks, paragraphs, lists and tables add newline, bullet or
 * space nodes instead, and tags it does not recognise are dropped. parseHref pulls the link target
 * out of an opening a tag, and createText attaches a click handler that opens it in the desktop
 * browser.
 */
package com.sellenia.ui.util;

import com.sellenia.sitesurvey.brand.ESSFont;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javafx.scene.Cursor;
import javafx.scene.input.MouseButton;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import javax.swing.SwingUtilities;

public class HtmlToTextFlowConverter {

    /**
     * Builds a fresh TextFlow and fills it through the overload below.
     */
    public static TextFlow convert(String html, Color textColor) {
        TextFlow textFlow = new TextFlow();
        convert(textFlow, html, textColor);
        return textFlow;
    }

    /**
     * Appends to the given flow without clearing it, so calling it twice on one flow puts both
     * renderings one after the other.
     */
    public static void convert(TextFlow textFlow, String html, Color textColor) {
        // Splits before every '<' and after every '>', so "a<b>x</b>" becomes "a", "<b>", "x",
        // "</b>": each tag is its own token and the text between tags stays whole.
        String[] tokens = html.split("(?=<)|(?<=>)");
        // -1 means no header, and 0 to 5 come from h0 to h5 tags. The formatting state is plain
        // flags, not a stack, so one closing tag switches a style off even if an outer tag of the
        // same kind is still open.
        int headerLevel = -1;
        boolean bold = false;
        boolean italic = false;
        boolean underline = false;
        String href = null;

        for (String token : tokens) {
            // A token counts as a tag only when it holds both angle brackets, so a stray '<' with
            // no '>' is rendered as text; text is not entity-decoded.
            if (token.contains("<") && token.contains(">")) {
                // Drops the first and last characters of the trimmed token, leaving the tag name
                // and any attributes, e.g. "</b>" gives "/b".
                String str = token.trim().substring(1, token.trim().length() - 1);
                boolean closingTag = false;

                if (str.startsWith("/")) {
                    closingTag = true;
                    str = str.substring(1).trim();
                }

                // Names are compared case-insensitively, but a tag with attributes such as <b
                // class="x"> matches none of the exact names and is ignored.
                String tagLowerCased = str.toLowerCase();

                if ("b".equals(tagLowerCased)) {
                    bold = !closingTag;

                } else if ("i".equals(tagLowerCased)) {
                    italic = !closingTag;

                } else if ("u".equals(tagLowerCased)) {
                    underline = !closingTag;

                } else if (str.startsWith("a")) {
                    if (closingTag) {
                        href = null;

                    } else {
                        href = parseHref(str);
                    }
                } else if (tagLowerCased.startsWith("h")
                        && tagLowerCased.charAt(1) >= '0'
                        && tagLowerCased.charAt(1) <= '5') {

                    // headerLevel is reset before the newline is made, so the line break after a
                    // header uses the body size.
                    if (closingTag) {
                        headerLevel = -1;

                        Text newLine = createText("\n", bold,
                                italic, underline, headerLevel, href, textColor);
                        textFlow.getChildren().add(newLine);

                    } else {
                        // Reads the single digit after 'h', which the check above limits to 0 to
                        // 5.
                        headerLevel = Integer.parseInt(tagLowerCased.substring(1, 2));
                    }

                } else if ("br".equals(tagLowerCased)) {
                    Text newLine = createText("\n", bold, italic, underline, headerLevel, href, textColor);
                    textFlow.getChildren().add(newLine);

                } else if ("p".equals(tagLowerCased)) {
                    // Like br, p and ul add a newline for both their opening and closing tags, so
                    // <p>x</p> yields "\n", "x", "\n".
                    Text newLine = createText("\n", bold, italic, underline, headerLevel, href, textColor);
                    textFlow.getChildren().add(newLine);

                } else if ("ul".equals(tagLowerCased)) {
                    Text newLine = createText("\n", bold, italic, underline, headerLevel, href, textColor);
                    textFlow.getChildren().add(newLine);

                } else if ("li".equals(tagLowerCased)) {
                    // An opening li adds an indented dash as the bullet, and the closing li ends
                    // the line.
                    if (!closingTag) {
                        Text item = createText("   - ", bold, italic, underline, headerLevel, href, textColor);
                        textFlow.getChildren().add(item);

                    } else {
                        Text newLine = createText("\n", bold, italic, underline, headerLevel, href, textColor);
                        textFlow.getChildren().add(newLine);
                    }
                } else if ("td".equals(tagLowerCased)) {
                    // Only the closing td adds a space, which separates cells in the same row; the
                    // opening tag adds nothing.
                    if (closingTag) {
                        Text space = createText(" ", bold, italic, underline, headerLevel, href, textColor);
                        textFlow.getChildren().add(space);
                    }

                } else if ("tr".equals(tagLowerCased)) {
                    // Drops the " " added by the row's last closing td, if it is the last node,
                    // then ends the row. For example, <tr><td>A</td><td>B</td></tr> yields "A",
                    // " ", "B", "\n".
                    if (closingTag) {
                        // Removing last " "
                        javafx.scene.Node last = textFlow.getChildren().get(textFlow.getChildren().size() - 1);
                        if (last instanceof Text && " ".equals(((Text) last).getText())) {
                            textFlow.getChildren().remove(textFlow.getChildren().size() - 1);
                        }
                        Text newLine = createText("\n", bold, italic, underline, headerLevel, href, textColor);
                        textFlow.getChildren().add(newLine);
                    }
                } else if ("table".equals(tagLowerCased)) {
                    // Removes whichever node is last, which after a final closing tr is that row's
                    // newline.
                    if (closingTag) {
                        // Removing last "\n"
                        textFlow.getChildren().remove(textFlow.getChildren().size() - 1);
                    }
                }

            } else {
                // Every text token, including whitespace between tags, becomes a Text node styled
                // from the current flags.
                Text text = createText(token, bold, italic, underline, headerLevel, href, textColor);
                textFlow.getChildren().add(text);
            }

        }
    }

    private static String parseHref(String hrefToken) {
        String href = null;

        int hrefStart = hrefToken.indexOf("href=");

        if (hrefStart != -1) {
            int start = hrefToken.indexOf('"', hrefStart);
            if (start != -1) {
                int end = hrefToken.indexOf('"', start + 1);
                if (end != -1) {
                    href = hrefToken.substring(start + 1, end);
                }
            }
        }
        return href;
    }

    private static Text createText(String text, boolean bold, boolean italic,
            boolean underline, int headerLevel, String href, Color textColor) {

        Text textObj = new Text(text);
        // Link text is always blue and overrides the caller's colour.
        textObj.setFill(href != null ? Color.BLUE : textColor);

        int fontSize;
        // Header levels 0 to 5 force bold and pick a size from 28 down to 14; any other level,
        // including -1, uses 12.
        switch(headerLevel) {
            case 0 : fontSize = 28;
                     bold = true;
                     break;
            case 1 : fontSize = 24;
                     bold = true;
              break;
            case 2 : fontSize = 20;
                     bold = true;
                     break;
            case 3 : fontSize = 18;
                     bold = true;
                     break;
            case 4 : fontSize = 16;
                     bold = true;
                     break;
            case 5 : fontSize = 14;
                     bold = true;
                     break;

            default: fontSize = 12;
        }

        if (headerLevel == 0) {
            fontSize = 24;
        } else if (headerLevel == 1) {
            fontSize = 24;
        }

        // Weight and posture come from the flags after the header levels have forced bold.
        Font font = ESSFont.REGULAR.getJFXFont(bold ? FontWeight.BOLD : FontWeight.NORMAL,
                italic ? FontPosture.ITALIC: FontPosture.REGULAR,
                        fontSize);
        textObj.setFont(font);

        if (underline) {
            textObj.setUnderline(true);
        }

        if (href != null) {
            textObj.setCursor(Cursor.HAND);
            // Only primary-button clicks open the link, and the browser is opened on the Swing
            // event thread. A malformed address or a failing browse call is swallowed, so the
            // click then does nothing.
            textObj.setOnMouseClicked(event -> {
                if (event.getButton() == MouseButton.PRIMARY) {
                    SwingUtilities.invokeLater(() -> {
                        try {
                            Desktop.getDesktop().browse(new URL(href).toURI());

                        } catch (IOException | URISyntaxException e) {
                            // Nothing we can do if this fails
                        }
                    });
                }
            });
        }
        return textObj;
    }
}
