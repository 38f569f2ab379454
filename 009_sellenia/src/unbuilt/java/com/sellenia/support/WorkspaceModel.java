/*
 * Holds the current workspace, starting at the default, and tells registered listeners when it
 * changes. setWorkspace always informs Sidekick before and after the change check, even when the
 * workspace stays the same. The is helpers compare the current value with fixed workspaces.
 */
package com.sellenia.support;

import com.sellenia.client.esp.Sidekick;
import com.sellenia.commons.event.PushUpdateListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceModel {
	private static final Logger LOG = LoggerFactory.getLogger(WorkspaceModel.class);

	private WorkSpace workspace = WorkSpace.defaultWorkspace();
	/**
	 * Listeners run in registration order on the caller's thread; none can be removed.
	 */
	private List<PushUpdateListener<WorkSpace>> listeners = new ArrayList<>();

	public WorkspaceModel() {
	}

	public WorkSpace getWorkspace() {
		return workspace;
	}

	/**
	 * WorkSpace is an enum, so the reference comparison matches constants; setting the current
	 * workspace again skips the listeners.
	 */
	public void setWorkspace(WorkSpace newUsed) {

		Sidekick.SIDEKICK.setWorkSpace(newUsed);
		// only react if the workspace changed
		if (newUsed != this.workspace) {
			// set new used space

			this.workspace = newUsed;
			// notify listeners
			for (PushUpdateListener<WorkSpace> listener : listeners) {
				listener.updated(this.workspace);
			}
		}
		Sidekick.SIDEKICK.workSpaceSet();
	}

	public void addListener(PushUpdateListener<WorkSpace> listener) {
		listeners.add(listener);
	}

	public boolean isDesign() {
		return this.getWorkspace().equals(WorkSpace.DESIGN);
	}

	public boolean isInspect() {
		return this.getWorkspace().equals(WorkSpace.INSPECT);
	}

	public boolean isSurvey() {
		return this.getWorkspace().equals(WorkSpace.SURVEY);
	}

	public boolean isLive() {
		return this.getWorkspace().equals(WorkSpace.LIVE);
	}

	public boolean isLiveOrSurvey() {
		return this.isLive() || this.isSurvey();
	}

	public boolean isInspectOrLiveOrSurvey() {
		return this.isInspect() || this.isLiveOrSurvey();
	}
}
