/*
 * Holds the currently active ProjectInformation and tells registered listeners when it is
 * replaced. The constructor stores the first value without firing anything, while each later set
 * fires a state update.
 */
package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

public class ActiveProjectInformation {

  private ProjectInformation projectInformation;

  private final UpdateSupport changeEvent = new UpdateSupport();

  public ActiveProjectInformation(ProjectInformation initialProjectInformation) {
    projectInformation = initialProjectInformation;
  }

  public void setActiveProjectInformation(ProjectInformation projectInformation) {
    this.projectInformation = projectInformation;
    // There is no equality check, so setting the same instance again still fires an update.
    changeEvent.stateUpdated();
  }

  public ProjectInformation getActiveProjectInformation() {
    return projectInformation;
  }

  public void addUpdateListener(UpdateListener l) {
    changeEvent.addUpdateListener(l);
  }

  public void removeUpdateListener(UpdateListener l) {
    changeEvent.removeUpdateListener(l);
  }
}
