/*
 * Tests the Help menu of a freshly started program: About, its Close button, and the update window
 * that Check for Updates would open. Before each action a test copies the open windows into the
 * static `before`. `find` then searches only windows opened after that copy, which skips the main
 * stage and any dialog already showing. Actions are fired on the JavaFX thread. `await` polls a
 * supplier there until it returns non-null, within 30 seconds.
 */
package com.sellenia.sitesurvey.ui.help;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static org.junit.Assert.assertTrue;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.updatecheck.EssReleaseNotes;
import com.sellenia.ui.updatecheck.EssUpdateCheckController;
import com.sellenia.ui.updatecheck.EssUpdateCheckSelection;

import java.io.StringReader;
import java.time.OffsetDateTime;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.web.WebView;
import javafx.stage.Window;

import nu.xom.Builder;
import nu.xom.Document;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Help menu of the running program behind the licence check (no activation confirmed).
 */
public class HelpScreensTest {

    /**
     * Each test starts the program in the root of this folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Null when a test fails before the program starts, so tearDown checks for it.
     */
    private RunningProgram program;

    @BeforeClass
    public static void startToolkit() {
        RunningProgram.startToolkit();
    }

    @After
    public void tearDown() {
        if (program != null) {
            program.stop();
        }
    }

    /**
     * Help > About shows the program's version and, without an activation, no licensee; Close ends it. Check for
     * Updates waits for the activation.
     */
    @Test
    public void aboutShowsTheVersionAndNoLicenseeWithoutActivation() throws Exception {
        // No activation is set up, so the program runs without a licensee.
        program = RunningProgram.start(folder.getRoot());

        // Read from the Help menu; item throws AssertionError when the text matches no entry.
        MenuItem about = item(HelpAboutAction.ABOUT_TITLE);
        // the start leaves its What's New dialog open: look only in the windows About opens
        before = onFx(() -> new java.util.ArrayList<>(Window.getWindows()));
        // Fire is queued with runLater, so onFx returns at once even if the action only returns
        // when its window closes.
        onFx(() -> {
            Platform.runLater(about::fire);
            return null;
        });
        // The first WebView in any window that About opened.
        WebView page = await(() -> find(WebView.class, w -> true));
        // Returns null until the page has loaded, so await keeps polling; then the whole body text
        // comes from JavaScript.
        String text = await(() -> {
            Worker.State state = page.getEngine().getLoadWorker().getState();
            return state == Worker.State.SUCCEEDED
                    ? (String) page.getEngine().executeScript("document.body.textContent") : null;
        });
        // The message text is passed in, so a failure shows what the page said.
        assertTrue(text, text.contains(Version.getInstance().getVersionNumber()));
        assertTrue(text, text.contains(Messages.getString("HelpAbout.LicensedTo")));
        // without an activation the licensee is "-"
        assertTrue(text, text.replaceAll("\\s+", "").contains(Messages.getString("HelpAbout.Name").replaceAll("\\s+", "") + "-"));

        // The Close button is found by its localized label, among windows opened after the copy.
        Button close = await(() -> find(Button.class, b -> Messages.getString("CloseAction.Name").equals(b.getText())));
        onFx(() -> {
            close.fire();
            return null;
        });
        // await needs a non-null value, so Boolean.TRUE marks the end: the page was taken off its
        // scene or its window is hidden.
        await(() -> page.getScene() == null || !page.getScene().getWindow().isShowing() ? Boolean.TRUE : null);

        // With no activation, Check for Updates stays disabled.
        assertTrue(item(Messages.getString("CheckForEssUpdatesAction.ActionName")).isDisable());
    }

    /**
     * Check for Updates once the release notes name a newer version (what its action does with the notes it fetched
     * for an activated licence): the update window shows the notes.
     */
    @Test
    public void theUpdateWindowShowsTheReleaseNotesOfANewerVersion() throws Exception {
        program = RunningProgram.start(folder.getRoot());
        // Parsed into a XOM document with XHTML as the root namespace; the page holds one version
        // heading, a date, two hidden links and one bullet.
        Document document = new Builder().build(new StringReader("<html xmlns='http://www.w3.org/1999/xhtml'><head>"
                + "<style type='text/css'>.date { color: gray; }</style></head><body><div id='changes'>"
                + "<h2>Version 9.1.0</h2><p class='date'>01/03/2025</p>"
                + "<a style='display:none;'>http://localhost/windows</a><a style='display:none;'>http://localhost/macos</a>"
                + "<ul><li>Walls can be drawn with the keyboard.</li></ul></div></body></html>"));
        // the notes name a download for Windows and macOS only: they are read as on Windows
        String os = System.getProperty("os.name");
        // Changed only while the notes are built and restored in finally, even if the constructor
        // throws; afterwards the program sees its real system again.
        System.setProperty("os.name", "Windows 10");
        EssReleaseNotes notes;
        try {
            // The third argument is a time a year from now.
            notes = new EssReleaseNotes(document, Version.getInstance(), OffsetDateTime.now().plusYears(1));
        } finally {
            System.setProperty("os.name", os);
        }

        // Copied before the controller starts, so find skips the main window.
        before = onFx(() -> new java.util.ArrayList<>(Window.getWindows()));
        onFx(() -> {
            // Built and started on the FX thread with the notes, the running version, and the
            // program's settings and flags.
            new EssUpdateCheckController(program.mainWindow, Messages.getString("CheckForEssUpdatesAction.DialogTitle"),
                    Messages.getString("DefaultUpdateNotificationView.DownloadButtonText"), notes, Version.getInstance(),
                    new EssUpdateCheckSelection(new UserSettings(TransactionManager.getInstance()),
                            new SystemFlags(TransactionManager.getInstance()))).start();
            return null;
        });
        // Waits for a new WebView that has finished loading and whose text contains the bullet
        // from the notes.
        await(() -> find(WebView.class, page -> page.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED
                && ((String) page.getEngine().executeScript("document.body.textContent"))
                        .contains("Walls can be drawn with the keyboard.")));
    }

    private MenuItem item(String text) throws Exception {
        // Runs on the FX thread, where the menu bar may be read.
        return onFx(() -> {
            MenuBar menuBar = (MenuBar) program.stage.getScene().getRoot().lookup(".menu-bar");
            // The last menu of the bar is taken as Help.
            Menu help = menuBar.getMenus().get(menuBar.getMenus().size() - 1);
            return help.getItems().stream().filter(i -> text.equals(i.getText())).findFirst()
                    .orElseThrow(() -> new AssertionError("no menu item " + text));
        });
    }

    /**
     * Static because the static find reads it; each test sets it just before the action under
     * test, and await runs find on the FX thread.
     */
    private static java.util.List<Window> before;

    /**
     * Keeps windows that are showing, new since `before` and have a scene. It searches every node
     * of each scene (lookupAll("*") includes the root) and returns the first node of the type that
     * passes `which`, or null.
     */
    private static <T> T find(Class<T> type, java.util.function.Predicate<T> which) {
        return Window.getWindows().stream().filter(Window::isShowing).filter(w -> !before.contains(w))
                .filter(w -> w.getScene() != null)
                .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream()).filter(type::isInstance).map(type::cast)
                .filter(which).findFirst().orElse(null);
    }

    /** Polls on the JavaFX thread until the value is there. */
    private static <T> T await(Supplier<T> value) throws Exception {
        // The deadline uses nanoTime, so a change to the wall clock does not affect it.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        T found;
        // Each attempt runs on the FX thread; the loop ends at the first non-null value, which is
        // returned.
        while ((found = onFx(value::get)) == null) {
            // Checked only after a null result, so at least one poll always happens; past 30 s the
            // test fails with "in time".
            assertTrue("in time", System.nanoTime() < end);
            // 50 ms between attempts.
            Thread.sleep(50);
        }
        return found;
    }
}
