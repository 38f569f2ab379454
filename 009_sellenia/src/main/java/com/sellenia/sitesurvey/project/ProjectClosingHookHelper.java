/*
 * Runs a close action only after every registered closing hook agrees. Each hook gets the same
 * callback, and the action runs when the last hook calls it. With no hooks, the action runs at
 * once on the caller's thread.
 */
package com.sellenia.sitesurvey.project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ProjectClosingHookHelper {

    private final List<ProjectClosingHook> closingHooks = new CopyOnWriteArrayList<>();

    public void addClosingHook(ProjectClosingHook h) {
        this.closingHooks.add(h);
    }

    public void removeClosingHook(ProjectClosingHook h) {
        this.closingHooks.remove(h);
    }

    public void runProjectClosingHooks(final Runnable op) {
        if (this.closingHooks.isEmpty()) {
            op.run();
        } else {
            AtomicInteger countDown = new AtomicInteger(this.closingHooks.size());

            Runnable finalRunable = () -> {
                // The action runs on the call that brings the count to zero. A hook that never
                // calls back holds it off. Calls beyond one per hook take the count below zero, so
                // the action does not run again.
                if (countDown.decrementAndGet() == 0) {
                    op.run();
                }
            };

            for (ProjectClosingHook h : this.closingHooks) {
                h.projectClosing(finalRunable);
            }
        }
    }

}
