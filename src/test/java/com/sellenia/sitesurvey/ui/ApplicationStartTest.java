package com.sellenia.sitesurvey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeNoException;
import static org.junit.Assume.assumeTrue;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.locale.Messages;
import com.sellenia.standin.LicenseServerStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program started as EssLauncher starts it (SiteSurveyUI.startApplication on its own thread,
 * with the primary stage) on a device with no activation, the licence server refusing: the start
 * waits at the activation screen and never enters the main window. The program's classes are
 * loaded afresh, as in a new program: the start reads its settings (cloud.url, esp.host, ...)
 * once, when its classes load, whatever other tests of this JVM loaded before, and what it sets
 * stays out of them.
 */
public class ApplicationStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LicenseServerStandIn server;
    private ClassLoader fxClassLoader;
    private PrintStream out;
    private PrintStream err;

    @BeforeClass
    public static void startToolkit() {
        // JavaFX needs a display (CI runs the tests under Xvfb); without one this test is skipped
        assumeTrue(System.getenv("DISPLAY") != null);
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        } catch (UnsupportedOperationException | Error noDisplay) {
            assumeNoException(noDisplay);
        }
        // as EssLauncher.start: closing the last window does not end JavaFX
        Platform.setImplicitExit(false);
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, folder.newFolder("data").getPath());
        server = new LicenseServerStandIn(0);
        server.start();
        // the cloud addresses point at the stand-in on this machine
        System.setProperty("cloud.url", server.getUrl());
        fxClassLoader = onFx(() -> Thread.currentThread().getContextClassLoader());
        // the start sends everything it logs to System.out/err through the log
        out = System.out;
        err = System.err;
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(out);
        System.setErr(err);
        onFx(() -> {
            Thread.currentThread().setContextClassLoader(fxClassLoader);
            return null;
        });
        server.stop();
        System.clearProperty("cloud.url");
        System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
    }

    /** The program's own classes (where SiteSurveyUI lies) loaded anew; libraries and JavaFX shared. */
    private static ClassLoader freshProgram() {
        ClassLoader parent = ApplicationStartTest.class.getClassLoader();
        ProtectionDomain domain = SiteSurveyUI.class.getProtectionDomain();
        String programClasses = domain.getCodeSource().getLocation().toString();
        return new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    URL url = parent.getResource(name.replace('.', '/') + ".class");
                    if (url == null || !url.toString().startsWith(programClasses)) {
                        return super.loadClass(name, resolve);
                    }
                    try (InputStream in = url.openStream()) {
                        byte[] code = in.readAllBytes();
                        return defineClass(name, code, 0, code.length, domain);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
    }

    private static <T> T onFx(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /** Polls on the JavaFX thread until the call gives something other than null. */
    private static <T> T waitFor(String what, Callable<T> call) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (System.nanoTime() < end) {
            T value = onFx(call);
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + what);
    }

    private static Parent activationScreen() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window.getScene() != null && window.getScene().getRoot().lookup("#emailField") != null) {
                return window.getScene().getRoot();
            }
        }
        return null;
    }

    @Test
    public void withoutAConfirmedActivationTheStartStaysAtTheActivationScreen() throws Exception {
        Stage primaryStage = onFx(Stage::new);
        AtomicBoolean mainWindowShown = new AtomicBoolean();
        onFx(() -> {
            primaryStage.showingProperty().addListener((o, was, showing) -> mainWindowShown.compareAndSet(false, showing));
            return null;
        });
        ClassLoader program = freshProgram();
        Method startApplication = Arrays.stream(Class.forName(SiteSurveyUI.class.getName(), true, program).getMethods())
                .filter(method -> method.getName().equals("startApplication") && method.getParameterCount() == 3)
                .findFirst().get();
        Object openFileEvents = Class.forName("com.sellenia.sitesurvey.ui.event.DummyEsxFileEventAggregator", true, program)
                .getConstructor().newInstance();
        // views and controllers by name (FXML) come from the program's loader too
        onFx(() -> {
            Thread.currentThread().setContextClassLoader(program);
            return null;
        });
        CompletableFuture<Object> start = new CompletableFuture<>();
        Thread mainThread = new Thread(() -> {
            try {
                start.complete(startApplication.invoke(null, Collections.emptyList(), primaryStage, openFileEvents));
            } catch (InvocationTargetException e) {
                start.completeExceptionally(e.getCause());
            } catch (Throwable t) {
                start.completeExceptionally(t);
            }
        }, "main-thread");
        mainThread.setContextClassLoader(program);
        mainThread.start();

        Parent screen = waitFor("activation screen", ApplicationStartTest::activationScreen);
        String activate = Messages.getString("ActivationView.ActivateButtonText");
        onFx(() -> {
            ((TextField) screen.lookup("#emailField")).setText("user@example.com");
            ((TextField) screen.lookup("#activationKeyField")).setText("KEY-1");
            for (Node node : screen.lookupAll(".button")) {
                if (activate.equals(((Button) node).getText())) {
                    ((Button) node).fire();
                }
            }
            return null;
        });
        String rejected = Messages.getString("ActivationView.Rejected");
        waitFor("refusal", () -> rejected.equals(((Label) screen.lookup("#statusLabel")).getText()) ? rejected : null);
        assertFalse(start.isDone());
        assertFalse(mainWindowShown.get());

        // closing the activation screen ends the start
        onFx(() -> {
            screen.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
            return null;
        });
        try {
            start.get(30, TimeUnit.SECONDS);
            fail("started without an activation");
        } catch (ExecutionException e) {
            assertEquals(StartInterruptedException.class.getName(), e.getCause().getClass().getName());
        }
        assertFalse(mainWindowShown.get());
    }
}
