package com.sellenia.sitesurvey.ui.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sellenia.concurrency.ProgressCancellationHandle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A long job reports its progress into the event queue; the progress dialog's controller shows,
 * updates and hides the dialog for that task in the order reported.
 */
public class ProgressDialogControllerTest {

    private final List<String> shown = new ArrayList<>();

    private final ProgressDialogView view = new ProgressDialogView() {
        @Override
        public void show(String title, String message, ProgressCancellationHandle handle) {
            shown.add("show " + title + " " + message);
        }

        @Override
        public void update(int min, int max, int value, String message) {
            shown.add("update " + value + "/" + max + " " + message);
        }

        @Override
        public void hide() {
            shown.add("hide");
        }
    };

    @Test
    public void theDialogFollowsTheReportedTask() {
        ProgressEventQueue queue = new ProgressEventQueue();
        queue.taskStarted("export", "Export", "map 1", null);
        queue.taskUpdated("export", 0, 10, 4, "map 2");
        queue.taskCompleted("export");

        ProgressDialogController controller = new ProgressDialogController(view);
        queue.drainToNewList().forEach(controller::dispatch);

        assertEquals(List.of("show Export map 1", "update 4/10 map 2", "hide"), shown);
    }

    @Test
    public void eventsOfAnotherOrNoStartedTaskAreRefused() {
        ProgressDialogController controller = new ProgressDialogController(view);
        try {
            controller.dispatch(new TaskUpdatedEvent("export", 0, 10, 1, ""));
            fail("an update before the start was taken");
        } catch (IllegalStateException expected) {
        }
        controller.dispatch(new TaskStartedEvent("export", "Export", "", null));
        try {
            controller.dispatch(new TaskCompletedEvent("report"));
            fail("another task's completion was taken");
        } catch (IllegalStateException expected) {
        }
    }
}
