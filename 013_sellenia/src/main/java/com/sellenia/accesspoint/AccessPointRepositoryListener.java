/*
 * Forwards access point repository events to the coverage controller held by the owning
 * CoverageUpdateController. Single-element events recompute coverage for just that point and
 * repaint. Batch events go to the owner's recalculate listener instead. No single-element event
 * does anything unless the controller reports dragging enabled.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

/**
 * Update and refresh when access point is added, removed or updated.
 */
class AccessPointRepositoryListener implements RepositoryListener<AccessPoint> {

  /**
   * Owner whose controller and recalculateListener fields every handler reads.
   */
  final CoverageUpdateController owner;
  
  AccessPointRepositoryListener(final CoverageUpdateController owner) {
    this.owner = owner;
  }

  /**
   * Update coverage for the added access point.
   */
  public void handleAdded(final AccessPoint accessPoint)
  {
    if(owner.controller.isDraggingEnabled()) {
      owner.controller.updateForPoint(accessPoint);
      owner.controller.fireVisualUpdate(false);
    }
  }

  @Override
  public void elementsAdded(List<AccessPoint> elements)
  {
    // Batch additions are not handled point by point; the owner's recalculate listener decides
    // whether to refresh.
    owner.recalculateListener.stateUpdated();
  }

  /**
   * Update coverage for the removed access point.
   */
  public void handleRemoved(final AccessPoint accessPoint)
  {
    if(owner.controller.isDraggingEnabled()) {
      owner.controller.updateForPoint(accessPoint);
      owner.controller.fireVisualUpdate(false);
    }
  }

  @Override
  public void elementsRemoved(List<AccessPoint> elements)
  {
    owner.recalculateListener.stateUpdated();
  }
  
  /**
   * Recalculate the access point's coverage only when the coverage state
   * has no workspaces.
   */
  public void handleUpdated(AccessPoint accessPoint, String propertyName)
  {
    if(owner.controller.isDraggingEnabled()) {
      // Unlike add and remove, an update is ignored while the coverage state holds workspaces.
      if(!owner.controller.getCoverageState().hasWorkspaces()) {
        owner.controller.updateForPoint(accessPoint);
        owner.controller.fireVisualUpdate(false);
      }
    }
  }

  @Override
  public void elementsUpdated(List<AccessPoint> elements,
      String propertyName)
  {
    owner.recalculateListener.stateUpdated();
  }

  @Override
  public void elementUpdated(AccessPoint element, String propertyName)
  {
    // Single-element callbacks delegate to the handle methods, which hold the dragging checks.
    handleUpdated(element, propertyName);
  }

  @Override
  public void elementRemoved(AccessPoint element)
  {
    handleRemoved(element);
  }

  @Override
  public void elementAdded(AccessPoint element)
  {
    handleAdded(element);
  }

}
