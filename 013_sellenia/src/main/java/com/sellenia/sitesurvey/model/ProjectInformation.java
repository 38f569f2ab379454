/*
 * Holds project-level data as a context-aware entity: file name, notes, ancestor IDs, version,
 * history, configuration and geolocation. Most values are undoable properties wired to one
 * delegating context. An edit there is passed to the parent context, reported to the entity
 * context as a property change, and marks the entity updated in its repository status. Changes to
 * the notes take the same path and also fire this object's update listeners. Only the ancestor
 * setters, the notes and the configuration setter fire update listeners directly; the version,
 * file name and geolocation setters rely on the property path alone. Copies are built through the
 * setters and start in added state.
 */
package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.gps.Geolocation;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.ObjectHistory;
import com.sellenia.survey.model.entity.StatusUtil;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableList;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Project-level information such as notes, ancestors, version and history. Also contains {@link ProjectConfiguration}.
 *
 * @see ProjectConfiguration
 */
public class ProjectInformation extends ContextAwareBaseEntity<ProjectInformation> {
  /**
   * The parent listener context.
   */
  private EventContext                      eventContext           = NullEventContext.INSTANCE;
  /**
   * A delegating proxy context implementation.
   */
  private EventContext                      delegatingEntityContext;
  private final UndoableValueProperty<String> fileName;
  private final ProjectNotes       projectNotes;
  private final UndoableList<ProjectInformation, ID> projectAncestors;
  private final List<ID> projectAncestorsUnmodifiable;
  private final UndoableValueProperty<Integer> projectVersion;
  private final UndoableValueProperty<ObjectHistory> history;
  private final UndoableValueProperty<ProjectConfiguration>     projectConfiguration;
  private final UndoableValueProperty<Geolocation> geolocation;
  private boolean sampleProject = false;
  /**
   * Stuff to notify about updated content.
   */
  private final UpdateSupport               updateSupport          = new UpdateSupport();

  public ProjectInformation(ID id, ProjectNotes projectNotes) {
    super(id);
    // Created first because every property below is built with eventContext(), which returns this
    // field. The parent is read at call time, so setEventContext can change it later.
    this.delegatingEntityContext = new EventContext() {
      @Override
      public void partUpdated() {
        eventContext.partUpdated();
        getContext().propertyChanged(ProjectInformation.this);
        StatusUtil.entityUpdatedInRepo(ProjectInformation.this);
      }
    };
    fileName = new UndoableValueProperty<>(eventContext(), null);
    // The list is owned by this entity rather than taking the delegating context.
    projectAncestors = new UndoableList<>(this);
    // Built once as a read-only live view, so getProjectAncestors reflects later edits without
    // copying.
    projectAncestorsUnmodifiable = Collections.unmodifiableList(projectAncestors);
    projectVersion = new UndoableValueProperty<>(eventContext(), null);
    history = new UndoableValueProperty<>(eventContext(), new ObjectHistory());
    // The default configuration gets a fresh ID and keeps its own default event context, since it
    // is not passed through setProjectConfiguration.
    projectConfiguration = new UndoableValueProperty<>(eventContext(), new ProjectConfiguration(new ID()));
    geolocation = new UndoableValueProperty<>(eventContext(), null);
    this.projectNotes = projectNotes;
    // Routes note edits into the same context chain as the properties, then fires this object's
    // listeners. For example, setName("Site A") on the notes marks this entity updated and
    // notifies its listeners.
    this.projectNotes.addUpdateListener(() -> {
      this.delegatingEntityContext.partUpdated();
      broadcastUpdate();
    });
    // Edits to history report through this entity's context, so they reach the parent and update
    // the status like a property edit.
    this.history.getValue().setEventContext(this.delegatingEntityContext);
    // Marks the entity as added once all parts are wired.
    StatusUtil.entityAddedToRepo(this);
  }

  /**
   * @return the history to track added/modified/deleted entities
   */
  public ObjectHistory getHistory() {
    return history.getValue();
  }

  public ProjectNotes getProjectNotes() {
    return projectNotes;
  }

  public List<ID> getProjectAncestors() {
    return projectAncestorsUnmodifiable;
  }

  /**
   * Clears and refills the list, then fires a single update after both steps instead of one per
   * element.
   */
  public void setProjectAncestors(List<ID> projectAncestors) {
    this.projectAncestors.clear();
    this.projectAncestors.addAll(projectAncestors);
    broadcastUpdate();
  }

  public void addProjectAncestor(ID ancestorId) {
    this.projectAncestors.add(ancestorId);
    broadcastUpdate();
  }

  public ProjectConfiguration getProjectConfiguration() {
    return projectConfiguration.getValue();
  }

  public void setProjectConfiguration(ProjectConfiguration projectConfiguration) {
    // The configuration reports to the same parent context
    projectConfiguration.setEventContext(eventContext);
    // Stored as an undoable property change
    this.projectConfiguration.setValue(projectConfiguration);
    broadcastUpdate();
  }

  /**
   * Sets the parent context.
   *
   * @param ctxt is the parent context.
   */
  public void setEventContext(EventContext ctxt) {
    // Only replaces the parent for later events. A configuration already stored keeps the context
    // it was given when it was set.
    eventContext = ctxt;
  }

  protected EventContext eventContext() {
    return delegatingEntityContext;
  }

  /**
   * Notifies the update listeners.
   */
  private void broadcastUpdate() {
    updateSupport.stateUpdated();
  }

  /**
   * Adds the listener to the update support.
   *
   * @param listener to add.
   */
  public void addUpdateListener(UpdateListener listener) {
    updateSupport.addUpdateListener(listener);
  }

  /**
   * Removes the listener from the update support.
   *
   * @param listener to remove.
   */
  public void removeUpdateListener(UpdateListener listener) {
    updateSupport.removeUpdateListener(listener);
  }

  public boolean isSampleProject() {
    return sampleProject;
  }

  public void setSampleProject(boolean sampleProject) {
    // Plain field, not undoable, and no event or update is fired.
    this.sampleProject = sampleProject;
  }

  public void setProjectVersion(Integer version) {
    projectVersion.setValue(version);
  }

  public Integer getProjectVersion() {
    return projectVersion.getValue();
  }

  public void setFileName(String fileName) {
    this.fileName.setValue(fileName);
  }

  public String getFileName() {
    return fileName.getValue();
  }

  public void setGeolocation(Geolocation geolocation) {
    this.geolocation.setValue(geolocation);
  }

  public Geolocation getGeolocation() {
    return geolocation.getValue();
  }

  @Override
  public ProjectInformation copy() {
    // The copy gets a fresh entity ID, but its notes keep the original note IDs.
    ProjectInformation copy = new ProjectInformation(new ID(), getProjectNotes().copyWithSameNoteIds());
    copy.setFileName(getFileName());
    copy.setProjectAncestors(new ArrayList<>(getProjectAncestors()));
    // Goes through the setter so the copied configuration reports to this copy's parent context.
    // Its new ID comes from copy().
    copy.setProjectConfiguration(getProjectConfiguration().copy());
    copy.setSampleProject(isSampleProject());
    copy.setProjectAncestors(new ArrayList<>(getProjectAncestors()));
    copy.setProjectVersion(getProjectVersion());
    copy.setGeolocation(getGeolocation());
    // Copies the history contents into the copy's own history object, which is already wired to
    // the copy's context.
    copy.getHistory().setAllFrom(getHistory());
    return copy;
  }

  public ProjectInformation copyWithId(ID id) {
    ProjectInformation copy = new ProjectInformation(id, getProjectNotes().copyWithSameNoteIds());
    copy.setFileName(getFileName());
    copy.setProjectAncestors(new ArrayList<>(getProjectAncestors()));
    // Unlike copy(), the configuration keeps its existing ID as well.
    copy.setProjectConfiguration(getProjectConfiguration().copyWithId(getProjectConfiguration().getId()));
    copy.setSampleProject(isSampleProject());
    copy.setProjectAncestors(new ArrayList<>(getProjectAncestors()));
    copy.setProjectVersion(getProjectVersion());
    copy.setGeolocation(getGeolocation());
    copy.getHistory().setAllFrom(getHistory());
    return copy;
  }

  /**
   * Writes the properties directly rather than through the setters. Clearing the notes still fires
   * updates through the listener registered in the constructor, but only for text fields that were
   * not already empty.
   */
  public void clear() {
    fileName.setValue(null);
    projectNotes.clear();
    history.getValue().unsetAll();
    projectAncestors.clear();
    // Replaced with a fresh default configuration under a new ID, not cleared in place.
    projectConfiguration.setValue(new ProjectConfiguration(new ID()));
    projectVersion.setValue(null);
    geolocation.setValue(null);
    projectAncestors.clear();
    sampleProject = false;
  }
}
