/*
 * Shows a window with a message label, a progress bar and, when a cancellation handle is given, a
 * Cancel button. The constructor, start, update and end each queue their work through
 * JavaFXUtil.runLaterInJfxThread. The closed flag links them: start builds and shows the window
 * unless closed is already true, end sets closed, and a listener on closed disposes the window.
 * The static run method submits a task to an executor and calls end in a finally block, so the
 * dialog closes whether the task returns or throws.
 */
package com.sellenia.ui.util;

import com.sellenia.concurrency.ProgressCancellationHandle;
import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;
import java.util.concurrent.Executor;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.GridPane;

public class ProgressDialog {
	
	private static final int CONTENT_VGAP = 10;
	private static final int PREF_WIDTH = 250;
	private static final int PREF_HEIGHT = 100;
	
	private final WindowContext parent;
	private final String title;
	
	WindowContext dialog;
	private final ProgressCancellationHandle handle;
	private Label dialogMessageLabel;
	private ProgressBar progressBar;
	/**
	 * Set to true only by end. Once it is true, start builds nothing and the listener added in
	 * start disposes the window.
	 */
	BooleanProperty closed;
	private Button cancelButton;
	
	public ProgressDialog(WindowContext parent, String title, String message, ProgressCancellationHandle handle) {
		this.parent = parent;
		this.title = title;
		this.handle = handle;

		JavaFXUtil.runLaterInJfxThread(() -> {
			dialogMessageLabel = new Label(message);
			// A negative progress value puts the JavaFX bar in indeterminate mode until update
			// supplies a valid value.
			progressBar = new ProgressBar(-1);
			closed = new SimpleBooleanProperty(false);
		});
	}

	public void start() {
		start(Optional.empty(), Optional.empty());
	}

	public void start(Optional<Integer> width, Optional<Integer> height) {
		JavaFXUtil.runLaterInJfxThread(() -> {

			// If end was already processed, no window is built at all, so a task that finishes
			// quickly never shows a dialog.
			if (closed.get()) {
				return;
			}

			dialog = parent.createWindow(Optional.of(title), true, false);
			dialog.setRootNode(initDialogContent(width, height), true);
			// The second action calls end, so closing by this route goes through the same closed
			// flag as finishing the task.
			dialog.registerDefaultActions(Optional.empty(), Optional.of((Runnable) () -> end()));

			closed.addListener(new ChangeListener<Boolean>() {
				@Override public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

					if (newValue) {
						
						// The listener removes itself on the first true value, so dispose is
						// queued only once.
						closed.removeListener(this);

						JavaFXUtil.runLaterInJfxThread(() -> dialog.dispose());
					}
				}
			});

			dialog.pack();
			dialog.setLocationRelativeToParent();

			dialog.show(Optional.empty());
		});
	}

	private GridPane initDialogContent(Optional<Integer> width, Optional<Integer> height) {

		// A width alone sizes only the bar. For example, width 400 with no height gives a 400 px
		// bar in a 250 by 100 pane.
		if (width.isPresent()) {
			progressBar.setPrefWidth(width.get());
		} else {
			progressBar.setPrefWidth(PREF_WIDTH);
		}

		GridPane pane = new GridPane();
		
		if (width.isPresent() && height.isPresent()) {
			pane.setPrefSize(width.get(), height.get());
		} else {
			pane.setPrefSize(PREF_WIDTH, PREF_HEIGHT);
		}
		
		pane.setPadding(new Insets(12, 11, 11, 12));
		pane.setVgap(CONTENT_VGAP);
		pane.setAlignment(Pos.CENTER);

		pane.add(dialogMessageLabel, 0, 0);
		GridPane.setHalignment(dialogMessageLabel, HPos.CENTER);

		pane.add(progressBar, 0, 1);
		GridPane.setHalignment(progressBar, HPos.CENTER);

		// Without a handle there is no Cancel button, and cancelButton stays unassigned.
		if (handle != null) {
			cancelButton = new Button(Messages.getString("ProgressDialog.Cancel"));
			cancelButton.setOnAction(event -> handle.cancel());

			pane.add(cancelButton, 0, 2);
			GridPane.setHalignment(cancelButton, HPos.CENTER);
		}

		return pane;
	}

	public void end() {
		JavaFXUtil.runLaterInJfxThread(() -> {
			closed.set(true);
		});
	}

	public boolean isVisible() {
		return dialog.visible().getValue();
	}

	public void update(int min, int max, int value, String message) {

		JavaFXUtil.runLaterInJfxThread(() -> {

			dialogMessageLabel.setText(message);

			// The text is always updated, but the bar keeps its previous state when value lies
			// outside min..max or when max equals min, which would divide by zero. For example,
			// min 10, max 20 and value 15 give progress (15-10)/(20-10) = 0.5.
			if (value > max || value < min || max-min == 0) {
				return;
			}

			progressBar.setProgress(((double) (value - min)) / (max - min));
		});
	}

	public static void run(String title, String message, Runnable runnable, WindowContext context, Executor executor, ProgressCancellationHandle handle) {
		
		// The dialog is started only after the task has been handed to the executor.
		ProgressDialog dialog = new ProgressDialog(context, title, message, handle);

		executor.execute(() -> {
			try {
				runnable.run();
			} finally {
				dialog.end();
			}
		});

		dialog.start(Optional.empty(), Optional.empty());
	}

	public void disableCancel() {
		// cancelButton is assigned only in initDialogContent, and only when a handle was given.
		cancelButton.setDisable(true);
	}
}
