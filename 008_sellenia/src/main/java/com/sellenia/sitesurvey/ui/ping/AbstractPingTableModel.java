/*
 * Table model base that also builds its own column layout and can be emptied on demand.
 */
package com.sellenia.sitesurvey.ui.ping;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public abstract class AbstractPingTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    public abstract TableColumnModel createColumnModel();

    public abstract void clear();
}
