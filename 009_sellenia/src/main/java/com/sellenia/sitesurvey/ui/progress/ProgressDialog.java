package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.concurrency.ProgressCancellationHandle;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.concurrent.Executor;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * Full-window progress overlay: a rounded box with a message, a progress bar and, when a
 * cancellation handle is given, a cancel button. ProgressDialogBase animates the opening and
 * closing.
 */
public class ProgressDialog extends ProgressDialogBase
{

    private static final int RECTANGLE_WIDTH = 700;

    private static final int RECTANGLE_HEIGHT = 150;

    private static final int PROGRESSBAR_WIDTH = 600;

    private final String title;

    private final ProgressCancellationHandle handle;

    private Text dialogMessageLabel;

    private Bar progressBar;

    Button cancelButton;

    private Rectangle infoRect;

    /**
     * Constructs and initializes this progress dialog.
     * 
     * @param context the context window.
     * @param title the progress dialog window title.
     * @param message the initial message displayed in the progress dialog.
     * @param handle handle for cancelling the task being monitored.
     */
    public ProgressDialog(final WindowContext context,
                          final String title,
                          final String message,
                          final ProgressCancellationHandle handle)
    {
        this.title = title;
        this.handle = handle;

        // The nodes are created inside this block, so they stay null until it has run. update()
        // and open() use them and depend on it having run first.
        JavaFXUtil.runLaterInJfxThread(() -> {
            dialogMessageLabel = new Text(message);
            dialogMessageLabel.setFill(JavaFXStyle.getCurrentTheme()
                    .getTextColor());
            dialogMessageLabel.setFont(font);
            dialogMessageLabel.setTextAlignment(TextAlignment.CENTER);

            progressBar = new Bar(PROGRESSBAR_WIDTH);

            infoRect = new Rectangle();
            infoRect.setWidth(RECTANGLE_WIDTH);
            infoRect.setHeight(RECTANGLE_HEIGHT);
            infoRect.setArcWidth(50);
            infoRect.setArcHeight(50);
            infoRect.setFill(RECTANGLE_COLOR);

            pane = new StackPane(infoRect, dialogMessageLabel, progressBar);
            // Unmanaged, so the parent's layout never moves or sizes it. Its position comes only
            // from the bindings below.
            pane.setManaged(false);

            // Without a root pane the position is left unbound, and open() shows nothing.
            if (rootPane != null)
            {
                pane.layoutXProperty().bind(rootPane.widthProperty().divide(2));
                pane.layoutYProperty()
                        .bind(rootPane.heightProperty().divide(2));
            }

            // The vertical offsets depend on the branch and spread the stacked children around the
            // box center. With a button the label sits at -40, the bar at -8 and the button at 35;
            // without one the label is at -30 and the bar at 20.
            if (handle != null)
            {
                cancelButton = new Button(Messages
                        .getString("ProgressDialog.Cancel"));
                JavaFXStyle.styleButton(cancelButton);
                cancelButton.setFont(font);
                cancelButton.setMinWidth(120);
                cancelButton.setOnAction((event) -> {
                    handle.cancel();
                });
                pane.getChildren().add(cancelButton);

                dialogMessageLabel.setTranslateY(-40);
                progressBar.setTranslateY(-8);
                cancelButton.setTranslateY(35);
            }
            else
            {
                dialogMessageLabel.setTranslateY(-30);
                progressBar.setTranslateY(20);
            }

        });

    }

    /**
     * Creates a progress listener that displays a progress dialog when a task
     * started event is received, and closes the dialog when the corresponding
     * task completed event is received.
     * 
     * @return the progress listener.
     */
    public static ProgressListener createProgressListener()
    {
        // Follows one top-level task at a time and ignores events for other ids while one is
        // tracked. Ids are compared by reference, not equals().
        return new ProgressListener()
        {
            private Object topLevelTaskId = null;

            ProgressDialog progressDialog = null;

            @Override
            public void taskStarted(final Object taskId,
                                    final String title,
                                    final String message,
                                    final ProgressCancellationHandle handle)
            {
                // A dialog is created only when nothing is tracked or when the tracked id starts
                // again.
                if (topLevelTaskId != null && taskId != topLevelTaskId)
                {
                    return;
                }

                if (progressDialog != null)
                {
                    progressDialog.end();
                }

                // The handle passed here is always non-null, so this dialog always gets a cancel
                // button. Pressing it disables the button before the caller's handle is cancelled.
                progressDialog = new ProgressDialog(null,
                        title,
                        message,
                        () -> {
                            progressDialog.cancelButton.setText(Messages
                                    .getString(
                                            "DefaultProgressDialogView.Cancelling"));
                            progressDialog.cancelButton.setDisable(true);
                            handle.cancel();
                        });
                progressDialog.start();
                topLevelTaskId = taskId;
            }

            @Override
            public void taskUpdated(final Object taskId,
                                    final int min,
                                    final int max,
                                    final int value,
                                    final String message)
            {

                // isTopLevelTask is true when taskId differs from the tracked id, so updates for
                // other tasks are dropped here.
                if (isTopLevelTask(taskId))
                {
                    return;
                }

                progressDialog.update(min, max, value, message);
            }

            @Override
            public void taskCompleted(final Object taskId)
            {
                if (isTopLevelTask(taskId))
                {
                    return;
                }

                // Clearing both fields lets the next taskStarted open a fresh dialog.
                progressDialog.end();
                progressDialog = null;
                topLevelTaskId = null;
            }

            private boolean isTopLevelTask(final Object taskId)
            {
                return topLevelTaskId != taskId;
            }
        };
    }

    /**
     * start() and end() only post open() and close() to the JavaFX thread. ProgressDialogBase
     * decides what actually happens.
     */
    public void start()
    {
        Platform.runLater(() -> {
            open();
        });
    }

    public void end()
    {
        Platform.runLater(() -> {
            close();
        });
    }

    /**
     * Updates this progress dialog.
     * 
     * @param min the minimum progress value.
     * @param max the maximum progress value.
     * @param value the current progress value.
     * @param message the message displayed in this progress dialog.
     */
    public void update(final int min,
                       final int max,
                       final int value,
                       final String message)
    {
        JavaFXUtil.runLaterInJfxThread(() -> {
            dialogMessageLabel.setText(message);
            // Out-of-range values and empty or inverted ranges leave the bar where it was, but the
            // message is still replaced.
            if (value >= min && value <= max && max > min)
            {
                // The fraction of the range done. For example, min 0, max 200 and value 50 give
                // 0.25.
                progressBar.setProgress((((double)(value - min)) / (max - min)));
            }
        });
    }

    /**
     * Displays this dialog and runs the given runnable in the executor and
     * closes this dialog when the runnable has finished.
     * 
     * @param title the dialog title.
     * @param message the dialog message.
     * @param runnable the runnable.
     * @param context the context window.
     * @param executor the executor which runs the runnable.
     * @param handle cancellation handle for the task. Use
     *            <code>null</code> to make it non-cancellable.
     */
    public static void run(final String title,
                           final String message,
                           final Runnable runnable,
                           final WindowContext context,
                           final Executor executor,
                           final ProgressCancellationHandle handle)
    {

        final ProgressDialog dialog = new ProgressDialog(context,
                title,
                message,
                handle);
        // The runnable runs on the executor. end() sits in finally, so the dialog closes whether
        // the runnable returns or throws.
        executor.execute(() -> {
            try
            {
                runnable.run();
            }
            finally
            {
                dialog.end();
            }
        });
        dialog.start();
    }
}
