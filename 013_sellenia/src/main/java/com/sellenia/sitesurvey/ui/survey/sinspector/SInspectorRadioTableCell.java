package com.sellenia.sitesurvey.ui.survey.sinspector;

import java.util.Objects;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.StringConverter;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableRow;

/**
 * <p>
 * Cell implementation for use in a {@code TableView} with a {@link TextFieldTableCell}.
 * The main difference is that based on the {@link SInspectorRadioTableRow} rowStyle, 
 * also the cell style is updated.
 * </p>
 */
public class SInspectorRadioTableCell<S,T> extends TextFieldTableCell<S,T> {

    
    // TODO: perhaps better style with one method in subclass, e.g.,
    // <code>protected getCellStyle()</code> that's called at the
    // appropriate times?
    // Or alternatively <code>protected updateStyle(String [] cellStyles)</code>
    
    
    private String cellStyle = null;
    /**
     * This is the style class this cell last added, so only that class is ever removed from the
     * style list.
     */
    private String currStyle = null;
    /**
     * A single instance is kept so it can be detached from the previous row when the cell moves.
     */
    final ChangeListener<String> rowStyleListener;


    public SInspectorRadioTableCell() {
        this(null);
    }
    

    public SInspectorRadioTableCell( StringConverter<T> p_converter ) {
        super(p_converter);
        
        this.rowStyleListener = new ChangeListener<String>() {
            /**
             * The values are ignored because updateStyle reads the row's current style itself.
             */
            @Override
            public void changed( ObservableValue<? extends String> arg0, String arg1, String arg2 ) {
                updateStyle();
            }
        };
        
        tableRowProperty().addListener(new ChangeListener<TableRow>() {
            @Override
            public void changed( ObservableValue<? extends TableRow> obs, TableRow old, TableRow row ) {
                // The listener moves from the old row to the new one, so a reused cell stops following a
                // row it no longer belongs to.
                if( old != null ) {
                    final SInspectorRadioTableRow oldRadioRow = (SInspectorRadioTableRow) old;
                    oldRadioRow.rowStyleProperty().removeListener(rowStyleListener);
                }
                if( row != null ) {
                    final SInspectorRadioTableRow radioRow = (SInspectorRadioTableRow) row;
                    radioRow.rowStyleProperty().addListener(rowStyleListener);
                }
                // Restyles at once, since the new row may already have a row style that no change event
                // will report.
                updateStyle();
            }
        });

        // cellStyle is still null and no row is set yet, so this call adds no class.
        updateStyle();
    }


    public void setCellStyle( String p_cellStyle ) {
        cellStyle = p_cellStyle;
        updateStyle();
    }


    /**
     * Updates the CSS style class of this cell.  This is
     * composed of the basic cellStyle, plus the possible SINspectorRadioTableRow rowStyle.
     * If the row style is set, it overrides the cell style.
     */
    void updateStyle() {
        // Rows must be SInspectorRadioTableRow. Any other row type fails this cast.
        final SInspectorRadioTableRow tableRow = (SInspectorRadioTableRow) getTableRow();
        
        String style = cellStyle;

        // Initial updates to the table (perhaps before the column items instantiation), etc. can
        // cause the row, or its row style to be null, in which case we use the default cell style.
        if( tableRow != null ) {
            String rowStyle = tableRow.rowStyleProperty().get();
            if( rowStyle != null ) {
                style = rowStyle;
            }
        }
        
        // Changing only on a difference, and removing the old class before adding the new one,
        // keeps at most one class from this cell in the list.
        if( !Objects.equals(currStyle, style) ) {
            if( currStyle != null ) {
                getStyleClass().remove(currStyle);
            }
            if( style != null ) {
                getStyleClass().add(style);
            }
            currStyle = style;
        }
    }
    
    
}
