package com.sellenia.sitesurvey.ui.help;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static org.junit.Assert.assertTrue;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.RunningProgram;
import com.sellenia.sitesurvey.version.Version;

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

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Help menu of the running program behind the licence check (no activation confirmed).
 */
public class HelpScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
        program = RunningProgram.start(folder.getRoot());

        MenuItem about = item(HelpAboutAction.ABOUT_TITLE);
        // the start leaves its What's New dialog open: look only in the windows About opens
        before = onFx(() -> new java.util.ArrayList<>(Window.getWindows()));
        onFx(() -> {
            Platform.runLater(about::fire);
            return null;
        });
        WebView page = await(() -> find(WebView.class, w -> true));
        String text = await(() -> {
            Worker.State state = page.getEngine().getLoadWorker().getState();
            return state == Worker.State.SUCCEEDED
                    ? (String) page.getEngine().executeScript("document.body.textContent") : null;
        });
        assertTrue(text, text.contains(Version.getInstance().getVersionNumber()));
        assertTrue(text, text.contains(Messages.getString("HelpAbout.LicensedTo")));
        // without an activation the licensee is "-"
        assertTrue(text, text.replaceAll("\\s+", "").contains(Messages.getString("HelpAbout.Name").replaceAll("\\s+", "") + "-"));

        Button close = await(() -> find(Button.class, b -> Messages.getString("CloseAction.Name").equals(b.getText())));
        onFx(() -> {
            close.fire();
            return null;
        });
        await(() -> page.getScene() == null || !page.getScene().getWindow().isShowing() ? Boolean.TRUE : null);

        assertTrue(item(Messages.getString("CheckForEssUpdatesAction.ActionName")).isDisable());
    }

    private MenuItem item(String text) throws Exception {
        return onFx(() -> {
            MenuBar menuBar = (MenuBar) program.stage.getScene().getRoot().lookup(".menu-bar");
            Menu help = menuBar.getMenus().get(menuBar.getMenus().size() - 1);
            return help.getItems().stream().filter(i -> text.equals(i.getText())).findFirst()
                    .orElseThrow(() -> new AssertionError("no menu item " + text));
        });
    }

    private static java.util.List<Window> before;

    private static <T> T find(Class<T> type, java.util.function.Predicate<T> which) {
        return Window.getWindows().stream().filter(Window::isShowing).filter(w -> !before.contains(w))
                .filter(w -> w.getScene() != null)
                .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream()).filter(type::isInstance).map(type::cast)
                .filter(which).findFirst().orElse(null);
    }

    /** Polls on the JavaFX thread until the value is there. */
    private static <T> T await(Supplier<T> value) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        T found;
        while ((found = onFx(value::get)) == null) {
            assertTrue("in time", System.nanoTime() < end);
            Thread.sleep(50);
        }
        return found;
    }
}
