package com.sellenia.ui.javafx;

import com.sellenia.commons.iterator.SafelyCastingIterator;

import java.util.Iterator;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * Contains JavaFX utilities.
 * 
 */
public class JavaFXUtil {

	/**
	 * Returns all nodes in given parent matching given selector casted to given type.
	 */
	public static <T> Iterator<T> matchingNodes(Parent parent, String selector, Class<T> type) {

		return new SafelyCastingIterator<>(parent.lookupAll(selector).iterator(), type);
	}

	/**
	 * Starts up JavaFX runtime.
	 */
	public static void initJavaFXRuntime() {

		// Tell JavaFX not to "exit" when closing all windows
		Platform.setImplicitExit(false);

		// Create fx panel to ensure runtime is up and running
		new JFXPanel();
	}

	/**
	 * Creates a JavaFX scene from given parent, ensuring all rules are fulfilled. If the given {@code applyStyle} is set to
	 * {@code true} the scene will be styled with {@code JavaFXStyle.applyDefaultSceneStyleTo(Scene)}
	 */
	public static Scene createScene(Parent root, boolean applyStyle) {

		// On the FX thread the scene is built directly, because waiting for a queued task here
		// would block the very thread that must run it.
		if (Platform.isFxApplicationThread()) {

			Scene scene = new Scene(root);
			sceneWithStyle(applyStyle, scene);
			return scene;
		}

		// The scene is handed from the FX thread to the caller through the reference. The latch
		// tells the caller when it has been set.
		final AtomicReference<Scene> sceneAtomicReference = new AtomicReference<>();
		final CountDownLatch latch = new CountDownLatch(1);
		Platform.runLater(() -> {

			Scene scene = new Scene(root);
			sceneWithStyle(applyStyle, scene);
			sceneAtomicReference.set(scene);
			latch.countDown();
		});
		int timeToWait = 5;
		TimeUnit unit = TimeUnit.SECONDS;
		try {
			// Waits at most five seconds for the FX thread to build the scene.
			if (!latch.await(timeToWait, unit)) {
				throw new RuntimeException("Creating Scene took longer than " + timeToWait + " " + unit);
			}
		} catch (InterruptedException e) {
			throw new RuntimeException("Creating Scene took longer than " + timeToWait + " " + unit, e);
		}
		return sceneAtomicReference.get();
	}

	/**
	 * Creates a JavaFX scene from given parent, ensuring all rules are fulfilled. If the given {@code applyStyle} is set to
	 * {@code true} the scene will be styled with {@code JavaFXStyle.applyDefaultSceneStyleTo(Scene)}
	 */
	public static Scene createScene(Parent root, int width, int height, boolean applyStyle) {

		if (Platform.isFxApplicationThread()) {

			Scene scene = new Scene(root, width, height);
			sceneWithStyle(applyStyle, scene);
			return scene;
		}

		final AtomicReference<Scene> sceneAtomicReference = new AtomicReference<>();
		final CountDownLatch latch = new CountDownLatch(1);
		Platform.runLater(() -> {

			Scene scene = new Scene(root, width, height);
			sceneWithStyle(applyStyle, scene);
			sceneAtomicReference.set(scene);
			latch.countDown();
		});
		int timeToWait = 5;
		TimeUnit unit = TimeUnit.SECONDS;
		try {
			if (!latch.await(timeToWait, unit)) {
				throw new RuntimeException("Creating Scene took longer than " + timeToWait + " " + unit);
			}
		} catch (InterruptedException e) {
			throw new RuntimeException("Creating Scene took longer than " + timeToWait + " " + unit, e);
		}
		return sceneAtomicReference.get();
	}

	private static void sceneWithStyle(boolean applyStyle, Scene scene) {

		if (applyStyle) {
			JavaFXStyle.applyDefaultSceneStyleTo(scene);
		}
	}

	/**
	 * Runs given {@code action} later in JavaFX thread, waiting maximal timeout seconds.
	 * <p>
	 * NOTE: If we are already inside JavaFX thread, method runs the action directly.
	 * 
	 * FIXME: This could in some cases cause diffrent behaviour than normal runLater (could go before some other actions)
	 */
	public static void runLaterAndWait(Runnable action, Optional<Integer> timeoutOptionalSeconds) {

		// Running inline avoids a deadlock, since the FX thread cannot wait on a task queued to
		// itself.
		if (Platform.isFxApplicationThread()) {
			action.run();
			return;
		}

		// Do the action in JFX thread
		final CountDownLatch taskLatch = new CountDownLatch(1);
		// A throwable from the action is captured here and rethrown on the calling thread, so the
		// failure reaches the caller.
		final AtomicReference<Throwable> jfxError = new AtomicReference<Throwable>(null);
		Platform.runLater(() -> {

			try {
				action.run();
			} catch (Throwable e) {
				jfxError.set(e);

			} finally {
				// Counting down in finally releases the caller even when the action throws.
				taskLatch.countDown();
			}
		});

		// Wait for the task to finish
		try {
			if (timeoutOptionalSeconds.isPresent()) {
				int timeToWait = timeoutOptionalSeconds.get();
				TimeUnit unit = TimeUnit.SECONDS;
				// On timeout the action is still queued and may run after this exception.
				if (!taskLatch.await(timeToWait, unit)) {
					throw new RuntimeException("JavaFX thread is blocked.");
				}
			}
			else {
				// With no timeout the caller waits as long as the action takes.
				taskLatch.await();
			}
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted while waiting for JavaFX thread.");
		}

		if (jfxError.get() != null) {
			throw new RuntimeException("Error invoking JFX task", jfxError.get());
		}
	}

	/**
	 * Runs given {@code action} later in JavaFX thread while blocking the calling thread and waiting at most 1 minute. This
	 * method will immediately run the given task if the current thread is the JavaFX thread.
	 * 
	 * NOTE: This could in some cases cause differing behaviour than a normal Platform#runLater.
	 */
	public static void runInJavaFXThreadAndWait(Runnable action) {

		if (Platform.isFxApplicationThread()) {
			action.run();
		} else {
			// Waits up to 60 seconds before reporting the FX thread as blocked.
			int timeoutSeconds = 60;
			runLaterAndWait(action, Optional.of(timeoutSeconds));
		}
	}

	/**
	 * Will run runnable as soon it is possible in JFX thread. If called from JFX thread, it will run the <i>task</i> directly.
	 */
	public static void runLaterInJfxThread(Runnable task) {

		if (Platform.isFxApplicationThread()) {
			task.run();
		} else {
			Platform.runLater(task);
		}
	}

	/**
	 * Blocks caller thread until JavaFX thread has processed the runLater tasks queued before this call.
	 */
	public static void waitJavaFx() {

		final CountDownLatch latch = new CountDownLatch(1);
		// runLater tasks run in the order they were queued, so this latch opens only after all
		// earlier tasks have finished.
		Platform.runLater(() -> {
			latch.countDown();
		});

		try {
			latch.await();
		} catch (InterruptedException e) {
		}
	}

	public static Executor getJavaFxInvokeLaterAndWaitExecutor() {

		return new JavaFxInvokeLaterAndWaitExecutor();
	}

	public static Executor getJavaFxInvokeLaterExecutor() {

		return new JavaFxInvokeLaterExecutor();
	}

	public static class JavaFxInvokeLaterAndWaitExecutor implements Executor {

		@Override
		public void execute(Runnable command) {

			// Blocks with no time limit, and rethrows the action's failure to the caller wrapped
			// in a RuntimeException.
			runLaterAndWait(command, Optional.empty());
		}
	}

	public static class JavaFxInvokeLaterExecutor implements Executor {

		@Override
		public void execute(Runnable command) {

			// Runs inline on the FX thread and otherwise queues the command without waiting for
			// it.
			runLaterInJfxThread(command);
		}
	}
}
