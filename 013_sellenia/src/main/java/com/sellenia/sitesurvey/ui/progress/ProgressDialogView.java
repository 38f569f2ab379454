package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.concurrency.ProgressCancellationHandle;

/**
 * Dialog driven by ProgressDialogController for one task at a time: show on start, any number of
 * updates, then hide on completion.
 */
public interface ProgressDialogView {

  /**
   * Shows a progress dialog.
   *
   * @param title the dialog title
   * @param message the dialog message
   * @param handle is able to cancel the progress, allowed to be null
   */
  public void show(String title, String message, ProgressCancellationHandle handle);

  /**
   * Updates state of the progress dialog.
   *
   * @param min the lower bound of the range
   * @param max the upper bound of the range
   * @param value the current value within the range
   * @param message the dialog message
   */
  public void update(int min, int max, int value, String message);

  /**
   * Hides the progress dialog.
   */
  public void hide();

}
