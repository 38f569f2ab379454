/*
 * Immutable status that pairs a message with one import state; each factory fixes the state and
 * passes the floor's node text through as the message, which the listing view then shows as a
 * label and filters by state.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

public class DefaultImportStatus implements ImportStatus {

  private final String message;
  private final State state;

  public static ImportStatus ok(String node) {
    return new DefaultImportStatus(node, State.Imported);
  }
  
  public static ImportStatus notOk(String node) {
    return new DefaultImportStatus(node, State.ImportFailed);
  }
  
  public static ImportStatus cancelled(String node) {
    return new DefaultImportStatus(node, State.ImportCancelled);
  }
  
  /**
   * This is the status for a floor with no recorded outcome; DefaultListingView.getStatus returns
   * it for floors missing from its map.
   */
  public static ImportStatus notImported() {
    return notImported("");
  }

  public static ImportStatus notImported(String node) {
    return new DefaultImportStatus(node, State.NotImported);
  }
  
  public DefaultImportStatus(String message, State state) {
    this.message = message;
   this.state = state;
  }
  
  @Override
  public String getMessage() {
    return message;
  }
  
  @Override
  public State getState() {
    return state;
  }
}
