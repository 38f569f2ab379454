/*
 * Extends a custom note with four undoable text fields, name, customer, location and responsible
 * person, and keeps its own update listeners. Each text setter compares with Objects.equals and,
 * only on a real change, writes the property and fires an update; ProjectInformation listens to
 * those updates. Adding a note also fires an update. Constructors either start every field as an
 * empty string or create each property first and then pass the given value through its setter.
 */
package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;

import java.util.List;
import java.util.Objects;

public class ProjectNotes extends CustomNote {
  private final UndoableValueProperty<String> name;
  private final UndoableValueProperty<String> customer;
  private final UndoableValueProperty<String> location;
  private final UndoableValueProperty<String> responsiblePerson;
  private final UpdateSupport updateSupport = new UpdateSupport();

  public ProjectNotes(ID id) {
    super(id);
    // Every field starts as an empty string, so containsNotes can call isEmpty on them right after
    // construction.
    name = new UndoableValueProperty<>(eventContext(), "");
    customer = new UndoableValueProperty<>(eventContext(), "");
    location = new UndoableValueProperty<>(eventContext(), "");
    responsiblePerson = new UndoableValueProperty<>(eventContext(), "");
  }

  public ProjectNotes(ID id, String text) {
    super(id, new Note(text));
    name = new UndoableValueProperty<>(eventContext(), "");
    customer = new UndoableValueProperty<>(eventContext(), "");
    location = new UndoableValueProperty<>(eventContext(), "");
    responsiblePerson = new UndoableValueProperty<>(eventContext(), "");
  }

  public ProjectNotes(String name, String customer, String location, String responsiblePerson, Note note) {
    super(note);
    // Each property must exist before its setter runs, because the setter reads its current value.
    // Passing "A" differs from "", so it is written and an update fires.
    this.name = new UndoableValueProperty<>(eventContext(), "");
    setName(name);
    this.customer = new UndoableValueProperty<>(eventContext(), "");
    setCustomer(customer);
    this.location = new UndoableValueProperty<>(eventContext(), "");
    setLocation(location);
    this.responsiblePerson = new UndoableValueProperty<>(eventContext(), "");
    setResponsiblePerson(responsiblePerson);
  }

  public ProjectNotes(String name, String customer, String location, String responsiblePerson, List<Note> notes) {
    super(notes);
    this.name = new UndoableValueProperty<>(eventContext(), "");
    setName(name);
    this.customer = new UndoableValueProperty<>(eventContext(), "");
    setCustomer(customer);
    this.location = new UndoableValueProperty<>(eventContext(), "");
    setLocation(location);
    this.responsiblePerson = new UndoableValueProperty<>(eventContext(), "");
    setResponsiblePerson(responsiblePerson);
  }

  public String getName() {
    return name.getValue();
  }

  public void setName(String name) {
    // Objects.equals also covers null, so setting null over null writes nothing and fires nothing.
    if (!Objects.equals(name, this.name.getValue())) {
      this.name.setValue(name);
      broadcastUpdate();
    }
  }

  public String getCustomer() {
    return customer.getValue();
  }

  public void setCustomer(String customer) {
    if (!Objects.equals(customer, this.customer.getValue())) {
      this.customer.setValue(customer);
      broadcastUpdate();
    }
  }

  public String getLocation() {
    return location.getValue();
  }

  public void setLocation(String location) {
    if (!Objects.equals(location, this.location.getValue())) {
      this.location.setValue(location);
      broadcastUpdate();
    }
  }

  public String getResponsiblePerson() {
    return responsiblePerson.getValue();
  }

  public void setResponsiblePerson(String responsiblePerson) {
    if (!Objects.equals(responsiblePerson, this.responsiblePerson.getValue())) {
      this.responsiblePerson.setValue(responsiblePerson);
      broadcastUpdate();
    }
  }

  public void setContentFrom(ProjectNotes notes) {
    // A null source is ignored. Otherwise each field goes through its setter, so only fields that
    // differ fire updates.
    if (notes != null) {
      // String
      setName(notes.getName());
      setCustomer(notes.getCustomer());
      setLocation(notes.getLocation());
      setResponsiblePerson(notes.getResponsiblePerson());

      // Entity
      setNotes(notes.getNotes());
    }
  }

  /**
   * Resets only the four text fields and leaves the note list as it is.
   */
  public void clear() {
    setName("");
    setCustomer("");
    setLocation("");
    setResponsiblePerson("");
  }

  private void broadcastUpdate() {
    updateSupport.stateUpdated();
  }

  public void addUpdateListener(UpdateListener listener) {
    updateSupport.addUpdateListener(listener);
  }

  @Override
  public boolean containsNotes() {
    // Returns false only when all four text fields and the note list are empty; any non-empty one
    // makes it true.
    if (getName().isEmpty() && getCustomer().isEmpty() && getLocation().isEmpty() && getNotes().isEmpty() && getResponsiblePerson().isEmpty()) {
      return false;
    }
    return true;
  }

  @Override
  public void addNote(Note note) {
    // Fires this object's update after the parent has added the note, so listeners see the new
    // note.
    super.addNote(note);
    broadcastUpdate();
  }

  @Override
  public ProjectNotes copy() {
    // Copies the notes with copyNotes and passes the text values through the list constructor and
    // its setters.
    return new ProjectNotes(getName(), getCustomer(), getLocation(), getResponsiblePerson(), copyNotes());
  }

  /**
   * Same as copy(), but uses copyNotesWithSameIds, which ProjectInformation relies on when copying
   * itself.
   */
  public ProjectNotes copyWithSameNoteIds() {
    return new ProjectNotes(getName(), getCustomer(), getLocation(), getResponsiblePerson(), copyNotesWithSameIds());
  }
}
