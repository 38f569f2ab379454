/*
 * Finds the files prefix.0, prefix.1 and so on up to the first missing number, reads each header,
 * and picks the file that holds the earliest data. next() then hands out readers starting from
 * that file and wraps around the list until every file has been returned once. Entries must be
 * Comparable so that, when no file-order numbers exist, the start can be chosen by comparing first
 * entries.
 */
package com.sellenia.dump;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Iterator over a set of dump files.
 */
public class MultipleFileEntryReaderIterator<Entry extends Comparable<Entry>,
  Reader extends AbstractEntryReader<Entry>>
  extends AbstractEntryReaderIterator<Entry, Reader>
{

  private final File[]  mFiles;
  private final int  mFirstFileNum;
  /**
   * Index of the file to open next, or -1 once all files have been handed out.
   */
  private int  mNextFileNum;

  /**
   * Reads the files prefix.0, prefix.1, ... and iterates them
   * from the earliest to the latest file.
   */
  public MultipleFileEntryReaderIterator(final Class<Reader> pReaderClass,
    final String pFileNamePrefix) throws IOException
  {
    super(pReaderClass);

    final ArrayList<File>  files = new ArrayList();
    final HashMap<File, Integer> fileOrderMap = new HashMap();
    File file;
    String fileName;
    FileInputStream in;
    Reader rdr;
    DumpHeader hdr;
    // Stays Integer.MAX_VALUE if no header carries a file order.
    int lowestFileOrder = Integer.MAX_VALUE;
    int numFiles = 0;
    while (true) {
      fileName = pFileNamePrefix + "." + numFiles;
      file = new File(fileName);
      if (!file.exists()) {
        // Done reading files
        break;
      }
      files.add(file);
      in = new FileInputStream(file);
      rdr = createReaderInstance(in);
      hdr = rdr.readHeader();
      fileOrderMap.put(file, hdr.fileOrder);
      if (hdr.fileOrder != null && lowestFileOrder > hdr.fileOrder) {
        lowestFileOrder = hdr.fileOrder;
      }
      numFiles++;
      rdr.close();
    }

    // File order should be either consistent continuous numbers or no numbers
    boolean continuousRun = true;
    boolean allNulls = true;
    final Collection<Integer> orderNums = fileOrderMap.values();
    // A run needs numFiles distinct values counting up from lowestFileOrder, so it holds only when
    // every file has an order: orders 7, 5, 6 pass, while 5, 7 or any null fail. With zero files
    // the loop does not run, and continuousRun stays true.
    for (int i=0; i<numFiles; i++) {
      int order = lowestFileOrder + i;
      if (!orderNums.contains(order)) {
        continuousRun = false;
        break;
      }
    }
    for (Integer i : orderNums) {
      if (i != null) {
        allNulls = false;
        break;
      }
    }

    // Gaps, or a mix of null and non-null orders, are rejected; sets that are all null fall
    // through to the entry comparison.
    if (!continuousRun && !allNulls) {
      throw new IOException("Inconsistent set of file order numbers: " + orderNums);
    }

    // Find appropriate file to start with
    Entry e;
    Entry earliestEntry = null;
    int earliestFileNum = -1;
    if (continuousRun) {
      for (Map.Entry<File, Integer> mapEntry: fileOrderMap.entrySet()) {
        if (mapEntry.getValue() != lowestFileOrder) {
          continue;
        }
        File mapFile = mapEntry.getKey();
        earliestFileNum = files.indexOf(mapFile);
        break;
      }
    } else {
      // Compare first entry of each file
      for (int i=0; i<files.size(); i++) {
        file = files.get(i);
        in = new FileInputStream(file);
        rdr = createReaderInstance(in);
        rdr.readHeader();
        e = rdr.readNextEntry();
        rdr.close();
        if (e == null) {
          continue;
        }
        if (earliestEntry == null || e.compareTo(earliestEntry) < 0) {
          earliestFileNum = i;
          earliestEntry = e;
        }
      }
    }

    // Reached with zero files, or when no file yields a first entry.
    if (earliestFileNum < 0) {
      throw new IOException("no files found");
    }

    mFiles = files.toArray(new File[files.size()]);
    mFirstFileNum = earliestFileNum;
    mNextFileNum = mFirstFileNum;
  }

  boolean hasNext() {
    return (mNextFileNum != -1);
  }

  Reader next() throws IOException {
    if (mNextFileNum < 0) {
      throw new NoSuchElementException();
    }
    File f = mFiles[mNextFileNum];

    // Example with three files and first index 1: successive calls return files 1, 2 and 0, and
    // the index then becomes -1.
    FileInputStream in = new FileInputStream(f);
    mNextFileNum++;
    if (mNextFileNum >= mFiles.length) {
      mNextFileNum = 0;
    }
    if (mNextFileNum == mFirstFileNum) {
      // There will not be any more files
      mNextFileNum = -1;
    }

    return createReaderInstance(in);
  }

}
