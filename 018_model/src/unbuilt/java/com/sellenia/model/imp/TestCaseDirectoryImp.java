/*
 * Models one folder in a tree of test cases, holding subdirectories and test cases in two
 * insertion-ordered lists plus a link to its parent. Children can be added by name, which creates
 * a directory already pointing back here, or as existing objects. Lookups match by name: a
 * one-level directory lookup, and a test case search that walks the whole subtree. Iteration and
 * the child list both present subdirectories before test cases.
 */
package com.sellenia.model.imp;

import com.sellenia.model.TestCase;
import com.sellenia.model.TestCaseDirectory;
import com.sellenia.util.collections.MultiIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of {@link TestCaseDirectory}.
 * 
 */
public class TestCaseDirectoryImp implements TestCaseDirectory {
    private TestCaseDirectory parent;
    private String name;
    private List testCaseDirectories = new ArrayList();
    private List testCases = new ArrayList();

    public TestCaseDirectoryImp() {
    }

    public TestCaseDirectoryImp(String name, TestCaseDirectory parent) {
        this.name = name;
        this.parent = parent;
    }
    
    // =============================================================
    // TestCaseDirectory
    
    public TestCaseDirectory getParent() {
        return parent;
    }

    public void setParent(TestCaseDirectory parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public TestCaseDirectory addTestCaseDirectory(String name) {
        TestCaseDirectory dir = new TestCaseDirectoryImp(name, this);
        testCaseDirectories.add(dir);
        return dir;
    }

    public void addTestCaseDirectory(TestCaseDirectory directory) {
        // Unlike the by-name variant, this leaves the added directory's parent unchanged, so the
        // caller must set it for getParent to point here.
        testCaseDirectories.add(directory);
    }

    public void removeTestCaseDirectory(TestCaseDirectory directory) {
        // List.remove drops only the first element equal to the argument, while the add methods
        // accept duplicates.
        testCaseDirectories.remove(directory);
    }
    
    public void addTestCase(TestCase testCase) {
        testCases.add(testCase);
    }
    
    public void removeTestCase(TestCase testCase) {
        testCases.remove(testCase);
    }

    public void clear() {
        // Empties only the test case list; subdirectories and their contents stay.
        testCases.clear();
    }
    
    public int testCasesSize() {
        return testCases.size();
    }
    
    public TestCaseDirectory getTestCaseDirectory(String dirname) {
        synchronized(testCases) {
            // Searches direct children only and returns the first whose name matches, or null.
            Iterator iter = testCaseDirectories.iterator();
            while (iter.hasNext()) {
                TestCaseDirectory dir = (TestCaseDirectory) iter.next();
                if (dir.getName().equals(dirname)) {
                    return dir;
                }
            }
            return null;      
        }
    }
    
    public TestCase findTestCase(String name) {
        synchronized(testCases) {
            // Own test cases are checked before any subdirectory, and subdirectories are searched
            // recursively in the order they were added, so the first match in that depth-first
            // order wins.
            for (Iterator iter = testCases.iterator(); iter.hasNext();) {
                TestCase testCase = (TestCase) iter.next();
                if (testCase.getName().equals(name)) {
                    return testCase;
                }
            }
        }
        
        synchronized(testCaseDirectories) {
            Iterator iter = testCaseDirectories.iterator();
            while (iter.hasNext()) {
                TestCaseDirectory dir = (TestCaseDirectory) iter.next();
                TestCase testCase = dir.findTestCase(name);
                if (testCase != null) {
                    return testCase;
                }
            }
        }
        
        return null;      
    }

    public Iterator testCaseIterator() {
        return testCases.iterator();
    }

    public int testCaseDirectoriesSize() {
        return testCaseDirectories.size();
    }
    
    public Iterator testCaseDirectoryIterator() {
        return testCaseDirectories.iterator();
    }
    
    public Iterator iterator() {
        ArrayList l = new ArrayList();
        // Passes the directory iterator ahead of the test case iterator to MultiIterator.
        l.add(testCaseDirectoryIterator());
        l.add(testCaseIterator());
        MultiIterator mi = new MultiIterator(l);
        return mi;
    }
    
    public List getChildList() {
        // Both lists are copied into a fresh list sized to fit, so later additions or removals
        // here do not show in the returned view.
        ArrayList list = new ArrayList(testCaseDirectoriesSize()+testCasesSize());
        list.addAll(testCaseDirectories);
        list.addAll(testCases);
        return Collections.unmodifiableList(list);
    }
    
    public String toString() {
        return name;
    }

}
