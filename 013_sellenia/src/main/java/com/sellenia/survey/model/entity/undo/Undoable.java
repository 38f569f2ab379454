package com.sellenia.survey.model.entity.undo;

/**
 * One recorded change that can be taken back and done again.
 */
public interface Undoable {

    void undo();

    void redo();
}
