/*
 * Wraps an ActiveSurveyListener so that each callback is packed, with its arguments, into a small
 * Runnable task and handed to dispatch. Subclasses implement dispatch to decide which thread or
 * queue runs the task. When a task runs, it calls the same method on delegate with the captured
 * arguments.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;

import java.util.List;

public abstract class ActiveSurveyListenerDispatcher implements ActiveSurveyListener {
    /**
     * Package-private so the task classes can reach the wrapped listener and call it.
     */
    final ActiveSurveyListener delegate;

    /**
     * Returns a ThreadSafeActiveSurveyListener around listener; how it runs the tasks is defined
     * in that class.
     */
    public static ActiveSurveyListener threadSafe(ActiveSurveyListener listener) {
        return new ThreadSafeActiveSurveyListener(listener);
    }

    public ActiveSurveyListenerDispatcher(ActiveSurveyListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Subclasses choose where and when each task runs. Running tasks out of order reorders what
     * the delegate sees, for example a ping result arriving after pingStopping.
     */
    protected abstract void dispatch(Runnable runnable);

    @Override
    public void activeSurveyConfigurationChanged(ActiveSurveySettings activeSurveySettings) {
        this.dispatch(new ConfigurationChangedTask(this, activeSurveySettings));
    }

    @Override
    public void pingStarting() {
        this.dispatch(new PingStartingTask(this));
    }

    @Override
    public void activeSurveyPingResult(RemoteHost remoteHost, Association adapter, Ping ping) {
        this.dispatch(new PingResultTask(this, remoteHost, adapter, ping));
    }

    @Override
    public void pingStopping() {
        this.dispatch(new PingStoppingTask(this));
    }

    @Override
    public void throughputStarting() {
        this.dispatch(new ThroughputStartingTask(this));
    }

    @Override
    public void throughputTestStatusReport(long progress, long total) {
        this.dispatch(new ThroughputStatusTask(this, progress, total));
    }

    @Override
    public void activeSurveyThroughputResult(Association adapter, List<Throughput> throughput) {
        this.dispatch(new ThroughputResultTask(this, adapter, throughput));
    }

    @Override
    public void throughputStopping() {
        this.dispatch(new ThroughputStoppingTask(this));
    }
}
