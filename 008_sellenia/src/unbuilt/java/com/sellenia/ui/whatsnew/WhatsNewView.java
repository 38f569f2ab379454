/*
 * Builds a non-modal Swing dialog that shows a "what's new" HTML page. The page is read once, at
 * construction, by expanding a Velocity template from the brand's application directory with a
 * context holding a language note and the directory's URI. Any failure yields a fixed error page
 * instead. show() sizes and centres the dialog, applicationStarts() opens it only while a
 * preference flag is unset, and createAction() lets a menu open it on demand.
 */
package com.sellenia.ui.whatsnew;

import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.ui.util.WindowUtilities;

import java.awt.Desktop;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

public class WhatsNewView {

    /**
     * Returned by readHtmlContents in place of the template output whenever loading or merging
     * fails, so the pane always has something to display.
     */
    private static final String ERROR_MESSAGE = "<html><body>Sorry, could not find What's new content :(.</body></html>";

    /**
     * Default for the user.language lookup, which lets createTranslationMissingNote tell an absent
     * property from a real language code.
     */
    private static final String NOT_DEFINED = "not-defined";

    private static final Logger LOGGER = Logger.getLogger(WhatsNewView.class);

    private static final String PREFERENCES_KEY = "whats_new_50_shown"; // Bump this number if you want to show the whats new dialog in new releases

    /**
     * Scales the editor pane's per-unit scroll step; e.g. a step of 16 pixels becomes 4.
     */
    private static final double SMOOTHER_SCROLLER_FACTOR = 0.25;

    private final JDialog dialog;
    /**
     * Persistent store for the shown flag that applicationStarts reads and writes.
     */
    private final Preferences preferences;

    public WhatsNewView(JFrame owner, Preferences preferences) {
        this.preferences=preferences;
        JPanel mainPanel = new JPanel(new MigLayout("insets 0"));

        // The HTML is produced here, so the template is read and merged once per view, and later
        // edits to the file do not reach this instance.
        JEditorPane infoPane = new JEditorPane("text/html", readHtmlContents()) {
            private static final long serialVersionUID = 1L;

            @Override
            public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
                // The cast to int drops the fraction, truncating toward zero after scaling.
                return (int) (super.getScrollableUnitIncrement(visibleRect, orientation, direction) * SMOOTHER_SCROLLER_FACTOR);
            }
        };
        infoPane.setEditable(false);
        infoPane.addHyperlinkListener(createHyperlinkListener(infoPane));
        // Putting the caret at the start makes the scroll pane open at the top of the page rather
        // than follow the caret.
        infoPane.setCaretPosition(0);

        JScrollPane scrollPane = new JScrollPane(infoPane);
        mainPanel.add(scrollPane, "wrap");

        JButton closeButton = new JButton(Messages.getString("WhatsNewView.CloseButton"));
        mainPanel.add(closeButton, "align right, gapright 5px, gapbottom 5px");

        dialog = new JDialog(owner, Messages.getString("WhatsNewView.DialogTitle"), false); // Does not block user input
        dialog.getContentPane().add(mainPanel);
        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides rather than disposes, so a later show() reuses the same dialog and
                // content.
                dialog.setVisible(false);
            }
        });
    }

    /**
     * Resolves index.html under the application path, points the engine's loader at its directory
     * and merges the template by its bare name. Missing files, parse errors and any other
     * exception are logged and mapped to ERROR_MESSAGE.
     */
    private String readHtmlContents() {
        File htmlFile = new File(Brand.getDefaultBrand().getApplicationPath(), "doc/whatsnew/index.html");
        try {
            VelocityEngine fileExpander = createVelocityEngine(htmlFile.getParent());
            Template template = fileExpander.getTemplate("index.html");
            StringWriter output = new StringWriter();
            template.merge(createContext(htmlFile), output);
            return output.toString();
        } catch (ResourceNotFoundException e) {
            LOGGER.warn("Could not find What's new file");
            return ERROR_MESSAGE;
        } catch (ParseErrorException e) {
            LOGGER.warn("Error in evaluating what's new template");
            return ERROR_MESSAGE;
        } catch (Exception e) {
            LOGGER.warn("Error in evaluating what's new template");
            return ERROR_MESSAGE;
        }

    }

    private VelocityContext createContext(File htmlFile) {
        VelocityContext result = new VelocityContext();
        result.put("translation_missing", createTranslationMissingNote());
        // Gives the template a file URI of the page's directory so it can build absolute links to
        // files stored beside it.
        result.put("path", htmlFile.getParentFile().toURI().toString());
        return result;
    }

    /**
     * Configures a fresh file-based engine rooted at the given directory, with logging disabled.
     * Init failures are rethrown unchecked and then caught by the general handler in
     * readHtmlContents.
     */
    private VelocityEngine createVelocityEngine(String pathToTemplate) {
        VelocityEngine result = new VelocityEngine();

        result.setProperty(VelocityEngine.RESOURCE_LOADER, "file");
        result.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
        result.setProperty("file.resource.loader.path", pathToTemplate);

        result.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");

        try {
            result.init();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    /**
     * Yields the note for any language other than "en". It yields an empty string both for "en"
     * and when user.language is absent; e.g. "fi" gets the note.
     */
    private String createTranslationMissingNote() {
        String userLanguageProperty = System.getProperty("user.language", NOT_DEFINED);
        if (userLanguageProperty.equals(NOT_DEFINED)) {
            return "";
        } else if (!userLanguageProperty.equals("en")) {
            return "<p><i>Only in english for now, sorry.</i></p>";
        } else {
            return "";
        }
    }

    /**
     * Reacts only to activated links. A description starting with "#" is treated as an anchor in
     * the same page, and every "#" is removed before scrolling. Other links with a URL open in the
     * desktop browser, and errors from that are dropped.
     */
    private HyperlinkListener createHyperlinkListener(final JEditorPane editorPane) {
        return new HyperlinkListener() {

            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    if (e.getDescription().startsWith("#")) {
                        editorPane.scrollToReference(e.getDescription().replace("#", ""));
                    } else {
                        // A link that could not be resolved to a URL is skipped.
                        if (e.getURL() != null) {
                            try {
                                Desktop.getDesktop().browse(e.getURL().toURI());
                            } catch (IOException e1) {
                                // Ignored
                            } catch (URISyntaxException e1) {
                                // Ignored
                            }
                        }
                    }
                }
            }

        };
    }

    /**
     * Returns early when already visible, so an open dialog keeps its size and position. Otherwise
     * it packs, caps the height to the screen and centres on screen by passing null.
     */
    public void show() {
        if (dialog.isVisible()) {
            return;
        }
        dialog.pack();
        WindowUtilities.limitHeightToScreenHeight(dialog);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    /**
     * Shows the dialog only while the flag is false or missing, then sets it, so each preferences
     * store triggers the automatic display at most once.
     */
    public void applicationStarts() {
        if (!preferences.getBoolean(PREFERENCES_KEY, false)) {
            show();
            preferences.putBoolean(PREFERENCES_KEY, true);
        }
    }

    /**
     * Each call makes a new action labelled from the message bundle, and triggering it goes
     * through show(), so a visible dialog is not reopened.
     */
    public Action createAction() {
        return new AbstractAction(Messages.getString("WhatsNewView.MenuAction")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                show();
            }
        };
    }

    /**
     * Standalone launcher that builds a frame with a Help menu entry for the dialog, then runs the
     * first-start check on the event thread.
     */
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame("moi");
                JMenuBar menuBar = new JMenuBar();
                WhatsNewView whatsNewView = new WhatsNewView(frame, Brand.getDefaultBrand().getPreferencesRoot());
                JMenu helpMenu = new JMenu("Help");
                helpMenu.add(new JMenuItem(whatsNewView.createAction()));
                menuBar.add(helpMenu);
                frame.getContentPane().add(menuBar);
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                frame.pack();
                frame.setVisible(true);
                whatsNewView.applicationStarts();
            }
        });
    }
}
