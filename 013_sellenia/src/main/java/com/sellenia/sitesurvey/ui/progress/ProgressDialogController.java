/*
 * Turns a stream of progress events into calls on a dialog view. A started event records the task
 * id and shows the dialog. Update and completion events are checked against that id before the
 * view is updated or hidden. Events of any other type are ignored.
 */
package com.sellenia.sitesurvey.ui.progress;

import org.apache.log4j.Logger;

/**
 * Drives a {@link ProgressDialogView} from {@link TaskStartedEvent},
 * {@link TaskUpdatedEvent} and {@link TaskCompletedEvent} events.
 * Event dispatcher methods throw an exception if the events are not
 * consistent (task not started, wrong task id).
 */
public class ProgressDialogController implements ProgressEventDispatcher {

  private static final Logger logger =
      Logger.getLogger(ProgressDialogFactory.class);
  private final ProgressDialogView view;
  private boolean started;
  private Object currentTaskId;

  public ProgressDialogController(ProgressDialogView view) {
    this.view = view;
  }

  @Override
  public void dispatch(ProgressEvent event) {
    if (event instanceof TaskStartedEvent) {
      handleStartedEvent((TaskStartedEvent)event);
    } else if (event instanceof TaskUpdatedEvent) {
      handleUpdatedEvent((TaskUpdatedEvent)event);
    } else if (event instanceof TaskCompletedEvent) {
      handleCompletedEvent((TaskCompletedEvent)event);
    }
  }

  private void handleStartedEvent(TaskStartedEvent sEvent) {
    logger.debug("Handle event: " + sEvent);
    // A started event is never validated, so a new start simply replaces the current task id, even
    // while another task is running.
    started = true;
    currentTaskId = sEvent.getTaskId();
    view.show(sEvent.getName(), sEvent.getMessage(), sEvent.getCancellationHandle());
  }

  private void handleUpdatedEvent(TaskUpdatedEvent uEvent) {
    logger.debug("Handle event: " + uEvent);
    validate(uEvent);
    view.update(uEvent.getMin(), uEvent.getMax(), uEvent.getValue(), uEvent.getMessage());
  }

  private void handleCompletedEvent(TaskCompletedEvent event) {
    logger.debug("Handle event: " + event);
    validate(event);
    view.hide();
    // Cleared after hide, so any further update or completion throws until the next start.
    started = false;
  }

  private void validate(ProgressEvent event) {
    if (!started) {
      throw new IllegalStateException("Task not yet started");
    }
    // Ids are compared with equals, so the producer must pass an equal id object with every event
    // of one task.
    if (!event.getTaskId().equals(currentTaskId)) {
      throw new IllegalStateException("Wrong task id");
    }
  }
}
