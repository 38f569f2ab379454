package com.sellenia.sitesurvey.report.template;

import com.sellenia.sitesurvey.report.template.tags.DocxLoopEndTag;
import com.sellenia.sitesurvey.report.template.tags.DocxLoopStartTag;
import com.sellenia.sitesurvey.report.template.tags.DocxTag;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Tr;

/**
 * Rearranges loop tags inside tables. When a loop's start and end tags sit in different cells or
 * rows, the start moves to the head of its row and the end moves after the end tag's row, so the
 * loop wraps whole rows.
 */
public class DocxScannerTableHelper {

    private final List<DocxSegment> segments;

    /**
     * Open elements, so an END element can tell which element it closes.
     */
    private final LinkedList<DocxElementStart> elemStack = new LinkedList<>();

    private final LinkedList<LoopMeta> loopStack = new LinkedList<>();

    /**
     * Index of the segment flagged PRE_TABLE_ROW; the current row starts at the next index. The
     * value is -1 outside a row.
     */
    private int lastRowStartIndex = -1;

    /**
     * End tags held back until the POST_TABLE_ROW segment of the current row.
     */
    private final List<DocxSegment> insertTagsAfterNextRowEnd = new LinkedList<>();

    private boolean isInsideTable = false;

    /**
     * State of the enclosing tables while a table nested in one of their cells is scanned; it is
     * restored when the nested table closes.
     */
    private final LinkedList<TableState> outerTables = new LinkedList<>();

    /**
     * Row indexes in the current table that already had a loop moved. A second such loop in the
     * same row throws.
     */
    private final Set<Integer> rowsWithMulticellLoops = new HashSet<>();

    private int currRowIndex = -1;
    private int currColIndex = -1;

    DocxScannerTableHelper(List<DocxSegment> segments) {
        this.segments = segments;
    }

    /**
     * The list changes while it is walked. ix is adjusted after each insert or removal, so no
     * segment is skipped or seen twice.
     */
    public void fixTables() {
        for (int ix = 0; ix < segments.size(); ++ix) {
            DocxSegment seg = segments.get(ix);

            // This segment may contain elements that are inside table cells.

            // Handle only "document segments" to be able to process JAXBElement
            // items properly to keep the document integrity and simplicity.
            if (seg.getType() == DocxSegmentType.DOCUMENT) {
                DocxDocumentSegment docSegment = (DocxDocumentSegment) seg;
                List<DocxElement> elementList = docSegment.getBaseElements();

                for (DocxElement be : elementList) {
                    analyzeElementRecursive(be);
                }

                if (docSegment.getFlags().contains(DocxSegment.SegmentFlag.PRE_TABLE_ROW)) {
                    // Last table row starts as the next segment
                    lastRowStartIndex = ix;
                } else if (docSegment.getFlags().contains(DocxSegment.SegmentFlag.POST_TABLE_ROW)) {

                    if (!insertTagsAfterNextRowEnd.isEmpty()) {
                        segments.addAll(ix + 1, insertTagsAfterNextRowEnd);
                        // Skips the inserted tags so they are not processed again.
                        ix += insertTagsAfterNextRowEnd.size();
                        insertTagsAfterNextRowEnd.clear();
                    }

                    // No rows started
                    lastRowStartIndex = -1;
                }
            } else if (seg.getType() == DocxSegmentType.TAG
                    && isInsideTable) {
                // We should process the tag segments to ensure they are not
                // handled inside multi-cell rows
                DocxTagSegment tSeg = (DocxTagSegment) seg;

                DocxTag dt = tSeg.getTag();

                if (dt.getType() == DocxTagType.LOOP_START) {
                    DocxLoopStartTag ft = (DocxLoopStartTag) dt;
                    // Position is captured at the start tag and compared at its end tag.
                    loopStack.add(new LoopMeta(ft.getLoopType(), ix, lastRowStartIndex, currRowIndex, currColIndex));
                } else if (tSeg.getTag().getType() == DocxTagType.LOOP_END) {
                    DocxLoopEndTag lt = (DocxLoopEndTag) dt;
                    LoopMeta fsm = loopStack.pollLast();

                    if (fsm == null) {
                        throw DocxException.createTableLoopMissingStart(tSeg, lt.getLoopType());
                    }

                    // pollLast pairs the end with the innermost open start; their types were
                    // already matched in DocxScanner.
                    if (fsm.getRowIndex() != currRowIndex
                            || fsm.getColIndex() != currColIndex) {
                        // We have a funky situation where loop tags appear
                        // in different columns or rows. Move the tags in the
                        // right position to handle this loop as a special case

                        if (rowsWithMulticellLoops.contains(fsm.getRowIndex())) {
                            // We already have fixed a row for this
                            throw DocxException.createTableLoopUnsupported(tSeg, fsm.getLoopType());
                        }

                        // ... otherwise keep track of this row so that we can
                        // detect this situation again within the same table
                        rowsWithMulticellLoops.add(fsm.getRowIndex());

                        // The start index is past lastRowStartIndex, so removing it leaves that
                        // index valid. The start lands as the first segment of its row.
                        DocxSegment tmp = segments.remove(fsm.getStartSegmentIndex());
                        segments.add(fsm.getLastRowStartIndex() + 1, tmp);

                        // Move the end-tag segment to be inserted after the
                        // end of the next table row
                        tmp = segments.remove(ix--);
                        insertTagsAfterNextRowEnd.add(tmp);
                    }
                }
            }
        }

    }

    private void analyzeElementRecursive(DocxElement be) {
        if (be.getType() == DocxElementType.START) {
            DocxElementStart start = (DocxElementStart) be;

            if (start.getElement() instanceof Tbl) {
                if (isInsideTable) {
                    outerTables.add(new TableState(loopStack, rowsWithMulticellLoops, lastRowStartIndex, currRowIndex, currColIndex));
                }
                // A new table starts its own loop state; a nested table's enclosing state is kept
                // above. Row counting restarts, so the first row is 0.
                loopStack.clear();
                isInsideTable = true;
                rowsWithMulticellLoops.clear();
                currRowIndex = -1;
            }

            if (start.getElement() instanceof Tr) {
                ++currRowIndex;
                // Columns restart for each row; the first Tc makes the index 0.
                currColIndex = -1;
            }

            if (start.getElement() instanceof Tc) {
                ++currColIndex;
            }

            elemStack.add(start);

            for (DocxElement child : start.getChildren()) {
                analyzeElementRecursive(child);
            }
        } else if (be.getType() == DocxElementType.END) {
            DocxElementStart start = elemStack.pollLast();

            if (start.getElement() instanceof Tbl) {
                isInsideTable = false;

                if (!loopStack.isEmpty()) {
                    // A table may not close while a loop is still open.
                    throw DocxException.createTableLoopMissingEnd(null, loopStack.pollLast().getLoopType());
                }

                TableState outer = outerTables.pollLast();
                if (outer != null) {
                    // A nested table closed: scanning goes on in the enclosing table's cell.
                    isInsideTable = true;
                    loopStack.addAll(outer.loops);
                    rowsWithMulticellLoops.clear();
                    rowsWithMulticellLoops.addAll(outer.rowsWithMulticellLoops);
                    lastRowStartIndex = outer.lastRowStartIndex;
                    currRowIndex = outer.rowIndex;
                    currColIndex = outer.colIndex;
                }
            }

            if (start.getElement() instanceof Tr) {
                // No-op
            }
        }
    }

    /**
     * Loop and row state of a table that encloses a nested table.
     */
    static class TableState {

        final List<LoopMeta> loops;
        final Set<Integer> rowsWithMulticellLoops;
        final int lastRowStartIndex;
        final int rowIndex;
        final int colIndex;

        TableState(List<LoopMeta> loops, Set<Integer> rowsWithMulticellLoops, int lastRowStartIndex, int rowIndex, int colIndex) {
            this.loops = new LinkedList<>(loops);
            this.rowsWithMulticellLoops = new HashSet<>(rowsWithMulticellLoops);
            this.lastRowStartIndex = lastRowStartIndex;
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
        }
    }

    /**
     * Snapshot of a loop start tag: its segment index, the start index of its row, and its cell.
     */
    static class LoopMeta {

        private final int rowIndex;
        private final int colIndex;

        final String tagName;

        private final int startSegmentIndex;

        private final int lastRowStartIndex;

        public LoopMeta(String tagName,
                int startSegmentIndex,
                int lastRowStartIndex,
                int rowIndex,
                int colIndex) {
            this.tagName = tagName;
            this.startSegmentIndex = startSegmentIndex;
            this.lastRowStartIndex = lastRowStartIndex;
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
        }

        public String getLoopType() {
            return this.tagName;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public int getColIndex() {
            return colIndex;
        }

        public int getStartSegmentIndex() {
            return startSegmentIndex;
        }

        public int getLastRowStartIndex() {
            return lastRowStartIndex;
        }

    }

}
