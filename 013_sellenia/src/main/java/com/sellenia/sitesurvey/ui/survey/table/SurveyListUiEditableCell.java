package com.sellenia.sitesurvey.ui.survey.table;

import com.sellenia.commons.string.StringWithSecondaryComparable;

import java.util.UUID;

import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.StringConverter;

/**
 * Survey name cell of the survey list: edited as text; the committed name keeps the survey's id, and the table
 * writes it to the row's name property, which renames the survey.
 */
public class SurveyListUiEditableCell extends TextFieldTableCell<SurveyListUiTrack, StringWithSecondaryComparable<UUID>> {

    public SurveyListUiEditableCell() {
        setConverter(new StringConverter<StringWithSecondaryComparable<UUID>>() {
            @Override
            public String toString(StringWithSecondaryComparable<UUID> name) {
                return name == null ? "" : name.toString();
            }

            @Override
            public StringWithSecondaryComparable<UUID> fromString(String text) {
                return new StringWithSecondaryComparable<>(text, getItem().getComparable());
            }
        });
    }
}
