/*
 * A Swing editor for localization contexts: it loads each named context from a file through
 * LocSerializer, lists the strings of all contexts in one filtered, sortable table, and edits the
 * selected string in a detail panel below the table. Edits stay in the detail panel's widgets
 * until stringSelectionUpdated or Export runs the queued saveChangesRunnables. Those runnables
 * write the values back into the LocString and LocContext objects and raise the shared
 * hasChangesGlobal flag. Filter changes are debounced by 500 ms on a single-thread scheduler,
 * which hands repopulate back to the event thread. The menu saves every context to its path or
 * reloads them all, and the buttons move selected strings to and from a semicolon-separated file
 * or remove them.
 */
package com.sellenia.locale.editor;

import com.sellenia.locale.LocContext;
import com.sellenia.locale.LocState;
import com.sellenia.locale.LocString;
import com.sellenia.locale.LocTag;
import com.sellenia.locale.LocTranslation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class LangEditor {

    /**
     * Static, so every editor instance shares it; it is used only to delay repopulate, which is
     * then posted back to the Swing event thread with invokeLater.
     */
    private static final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor();

    private final JPanel panel;
    private final JMenuBar menuBar;
    
    private final JList<String> contextFilterList;
    private final JList<String> statusFilterList;
    private final JTextField textFilter;
    
    private final StringTableModel tableModel;
    private final JTable table;
    
    /**
     * Keyed by the context names given on the command line, so it has the same keys as
     * contextPaths, which save and findUnusedStrings look up by name.
     */
    private final Map<String, LocContext> contexts = new HashMap<>();
    /**
     * Set once in the constructor; revert and save always use these same files.
     */
    private final Map<String, File> contextPaths;
    /**
     * The union of locales found on any translation at load time; it decides which locale rows the
     * detail panel shows, which columns export writes and which columns import reads.
     */
    private final Set<String> locales = new HashSet<>();
    
    /**
     * Closures built for the one row currently shown in the detail panel; running them in order
     * copies the widget values into the model. The key and context runnable comes first, then one
     * per locale, and last the runnable that refreshes the row and sets the global flag if any
     * earlier one set the row's change flag.
     */
    private final List<Runnable> saveChangesRunnables = new LinkedList<>();
    
    /**
     * The pending debounced repopulate; each filter change cancels it and schedules a new one.
     */
    private ScheduledFuture<?> repopulateFuture;
    private JPanel stringPanel;
    private JButton removeButton;
    private JButton exportButton;
    private JButton importButton;
    /**
     * Set by add, remove, import and committed detail edits; cleared by a successful save, by
     * loadContexts and by declining in warnIfUnsaved.
     */
    private final AtomicBoolean hasChangesGlobal = new AtomicBoolean(false);

    private LangEditor(Map<String, File> contextPaths) {
        this.contextPaths = contextPaths;
        // Contexts must be loaded before the widgets are built, because the context filter list is
        // filled from the contexts map's keys.
        loadContexts(contextPaths);
        this.panel = new JPanel(new BorderLayout());

        JPanel filterPanel = new JPanel();
        filterPanel.setBorder(new TitledBorder("Filter"));
        filterPanel.setLayout(new FlowLayout());
        
        // One listener serves both filter lists; each selection change only restarts the
        // repopulate timer.
        ListSelectionListener filterListSelectionListener = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                scheduleRepopulateShortly();
            }
        };
        
        DefaultListModel<String> contextFilterListModel = new DefaultListModel<>();
        for (String context : contexts.keySet()) {
            contextFilterListModel.addElement(context);
        }
        this.contextFilterList = new JList<>(contextFilterListModel);
        this.contextFilterList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // All contexts start selected so the first table shows every string.
        this.contextFilterList.setSelectedIndices(createAllIndicesList(contexts.size()));
        this.contextFilterList.getSelectionModel().addListSelectionListener(filterListSelectionListener);
        filterPanel.add(this.contextFilterList);
        
        DefaultListModel<String> statusFilterListModel = new DefaultListModel<>();
        // This pseudo-status sits at list index 0 and stands for a null row state; the LocState
        // names follow in ordinal order, so a state's list index is its ordinal plus one, which
        // repopulate relies on.
        statusFilterListModel.addElement("<NOT TRANSLATED>");
        for (LocState state : LocState.values()) {
            statusFilterListModel.addElement(state.name());
        }
        this.statusFilterList = new JList<>(statusFilterListModel);
        this.statusFilterList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.statusFilterList.setSelectedIndices(createAllIndicesList(statusFilterListModel.getSize()));
        this.statusFilterList.getSelectionModel().addListSelectionListener(filterListSelectionListener);
        filterPanel.add(this.statusFilterList);
        
        this.textFilter = new JTextField(20);
        // Each keystroke in the text filter restarts the 500 ms timer, so typing several
        // characters quickly causes a single repopulate.
        this.textFilter.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                scheduleRepopulateShortly();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                scheduleRepopulateShortly();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                scheduleRepopulateShortly();
            }
        });
        filterPanel.add(this.textFilter);
        
        this.panel.add(filterPanel, BorderLayout.NORTH);

        this.tableModel = new StringTableModel();
        this.table = new JTable(this.tableModel);
        // With a row sorter, view and model indices differ; every selected index below is
        // converted with convertRowIndexToModel before indexing tableModel.
        this.table.setAutoCreateRowSorter(true);
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                stringSelectionUpdated();
            }
        });
        // Colours each String-typed cell by the aggregate state of its row.
        this.table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 3767866870914328033L;
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Selected rows keep the default selection colours so the selection stays visible.
                if (isSelected) {
                    return c;
                }
                // The row argument is a view index, so it is converted to a model index before the
                // entry is looked up; a null state is the case the status filter lists as not
                // translated.
                LocState state = tableModel.getRowAt(table.getRowSorter().convertRowIndexToModel(row)).getState();
                if (state == null) {
                    c.setBackground(Color.LIGHT_GRAY);
                }
                else if (state == LocState.FUZZY) {
                    c.setBackground(new Color(0xff8282));
                }
                else if (state == LocState.AUTO) {
                    c.setBackground(new Color(0xffc6a1));
                }
                else if (state == LocState.TRANSLATED) {
                    c.setBackground(new Color(0xfffca1));
                }
                else if (state == LocState.QAD) {
                    c.setBackground(new Color(0xd9ffa1));
                }
                else {
                    // Any state not matched above is drawn white.
                    c.setBackground(Color.WHITE);
                }
                return c;
            }
        });
        // Starts the table sorted ascending on the first column.
        this.table.getRowSorter().toggleSortOrder(0);
        this.panel.add(new JScrollPane(this.table), BorderLayout.CENTER);

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
        
        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton addButton = new JButton("Add");
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new string starts with the key NewString and no context; the detail panel's
                // commit later attaches it to the context chosen in the combo box and makes the
                // key unique, so a second NewString becomes NewString_1.
                LocString ls = new LocString();
                ls.setKey("NewString");
                TableStringEntry tse = new TableStringEntry(null, ls, locales);
                tableModel.addRow(tse);
                // The new row is last in the model, but sorting may show it anywhere, so its view
                // index is looked up before selecting it; the selection change then builds its
                // detail panel.
                int viewIndex = table.getRowSorter().convertRowIndexToView(tableModel.getRowCount() - 1);
                table.getSelectionModel().setSelectionInterval(viewIndex, viewIndex);
                table.scrollRectToVisible(table.getCellRect(viewIndex, 0, true));
                hasChangesGlobal.set(true);
            }
        });
        buttonPanel.add(addButton);
        this.removeButton = new JButton("Remove");
        this.removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The view indices are read before clearSelection, because clearing fires
                // stringSelectionUpdated, which commits pending edits for the shown row before
                // anything is removed.
                int[] indices = table.getSelectedRows();
                table.clearSelection();
                // Walking from the highest selected view index down keeps the lower view indices
                // pointing at the same rows while rows above them disappear.
                for (int i = indices.length - 1; i >= 0; i--) {
                    int index = table.getRowSorter().convertRowIndexToModel(indices[i]);
                    TableStringEntry entry = tableModel.removeRow(index);
                    // An entry that was added but never committed has no context and only has to
                    // leave the table.
                    if (entry != null && entry.getContext() != null) {
                        entry.getContext().removeStringByKey(entry.getString().getKey());
                    }
                    hasChangesGlobal.set(true);
                }
            }
        });
        buttonPanel.add(this.removeButton);
        
        this.exportButton = new JButton("Export");
        this.exportButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Pending edits to the shown row are committed first so the exported values
                // include them; the selection is left in place, so the same rows are then
                // exported.
                for (Runnable r : new ArrayList<>(saveChangesRunnables)) {
                    r.run();
                }
                exportSelected();
            }
        });
        buttonPanel.add(exportButton);
        
        this.importButton = new JButton("Import");
        this.importButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing the selection commits and drops the detail panel before import changes
                // the model; repopulate then rebuilds the rows, since import may create new
                // strings.
                table.clearSelection();
                importFromFile();
                repopulate();
            }
        });
        buttonPanel.add(importButton);
        
        JButton findUnusedButton = new JButton("Find Unused");
        findUnusedButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing the selection commits any key edit in the detail panel before keys are
                // compared with the source files.
                table.clearSelection();
                findUnusedStrings();
            }
        });
        buttonPanel.add(findUnusedButton);
        
        JButton deleteManyButton = new JButton("Delete Many");
        deleteManyButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing the selection commits pending edits first; deleteMany rebuilds the
                // table itself.
                table.clearSelection();
                deleteMany();
            }
        });
        buttonPanel.add(deleteManyButton);
        
        southPanel.add(buttonPanel);
        
        this.stringPanel = new JPanel();
        this.stringPanel.setLayout(new BoxLayout(this.stringPanel, BoxLayout.Y_AXIS));
        southPanel.add(this.stringPanel);
        
        this.panel.add(southPanel, BorderLayout.SOUTH);
        
        this.menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        this.menuBar.add(fileMenu);
        JMenuItem saveMi = new JMenuItem("Save");
        saveMi.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing the selection commits the detail panel's edits into the model so that
                // save writes them.
                table.clearSelection();
                save();
            }
        });
        fileMenu.add(saveMi);
        JMenuItem revertMi = new JMenuItem("Revert");
        revertMi.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing the selection commits the detail panel's edits, which revert then
                // discards by reloading every context from disk.
                table.clearSelection();
                revert();
                repopulate();
                stringSelectionUpdated();
            }
        });
        fileMenu.add(revertMi);
        JMenuItem exitMi = new JMenuItem("Exit");
        exitMi.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // After the prompt, System.exit ends the process whatever the answer was.
                warnIfUnsaved();
                Window w = SwingUtilities.windowForComponent(panel);
                w.setVisible(false);
                w.dispose();
                System.exit(0);
            }
        });
        fileMenu.add(exitMi);
        
        repopulate();
        stringSelectionUpdated();
    }

    /**
     * Clearing the selection commits pending edits before the check. The prompt repeats while a
     * save fails, and the flag ends cleared once saved or declined, so a second call, as from
     * windowClosed after windowClosing, does not ask again.
     */
    private void warnIfUnsaved() {
        table.clearSelection();
        while (hasChangesGlobal.get()) {
            int opt = JOptionPane.showConfirmDialog(this.panel, "There are unsaved changes, would you like to save them?",
                    "Unsaved changes", JOptionPane.YES_NO_OPTION);
            if (opt == JOptionPane.YES_OPTION) {
                save();
            }
            else {
                hasChangesGlobal.set(false);
            }
        }
    }
    
    /**
     * Each context is stored to the file its name maps to. On the first failure an error dialog is
     * shown and the method returns with hasChangesGlobal still set, so warnIfUnsaved asks again;
     * contexts stored before the failure stay written. The iteration order of the map's keys is
     * not defined.
     */
    private void save() {
        for (String context : contexts.keySet()) {
            try {
                LocSerializer.store(contexts.get(context), contextPaths.get(context));
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this.panel, "Could not save context " + context + ": " + e.getMessage(),
                        "Save failed", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        hasChangesGlobal.set(false);
    }
    
    /**
     * loadContexts replaces contexts and locales and clears the change flag; repopulate then drops
     * the table rows that still point at the old context objects.
     */
    private void revert() {
        loadContexts(contextPaths);
        repopulate();
        stringSelectionUpdated();
    }
    
    /**
     * Writes the selected rows as semicolon-separated text with every field in double quotes: a
     * header row, then one row per selected string. For each locale there is a value column and a
     * locale-state column, so with the single locale de the header reads
     * "context";"key";"short";"de";"de-state".
     */
    private void exportSelected() {
        JFileChooser chooser = new JFileChooser("Select export file");
        chooser.setSelectedFile(new File("exported.csv"));
        int returnVal = chooser.showSaveDialog(LangEditor.this.panel);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(file, "UTF-8");
            // These header names are the keys importFromFile looks up, so an exported file can be
            // read back in.
            pw.print("\"context\";\"key\";\"short\"");
            for (String locale : locales) {
                pw.print(";\"" + locale + "\"");
                pw.print(";\"" + locale + "-state\"");
            }
            pw.println();
            
            // Rows are written in the order they appear in the view, because these are view
            // indices.
            int[] indices = table.getSelectedRows();
            for (int i = 0; i < indices.length; i++) {
                int index = table.getRowSorter().convertRowIndexToModel(indices[i]);
                TableStringEntry tse = tableModel.getRowAt(index);
                pw.print("\"" + escape(tse.getContext().getContext()) + "\"");
                pw.print(";\"" + escape(tse.getString().getKey()) + "\"");
                pw.print(";\"" + (tse.getString().getTags().contains(LocTag.SHORT) ? "yes" : "no") + "\"");
                for (String locale : locales) {
                    LocTranslation trans = tse.getString().getTranslationByLocale(locale);
                    // A locale without a translation is written as an empty value and an empty
                    // state.
                    pw.print(";\"" + (trans == null ? "" : escape(trans.getValue())) + "\"");
                    pw.print(";\"" + (trans == null ? "" : trans.getState().name()) + "\"");
                }
                pw.println();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
    
    /**
     * Reads a file in the layout exportSelected writes. The first line names the columns, so
     * columns may be in any order and unknown columns are ignored. Each further line updates the
     * string with that key in the named context, or creates it there when the key is unused in
     * every context.
     */
    private void importFromFile() {
        JFileChooser chooser = new JFileChooser("Select import file");
        chooser.setSelectedFile(new File("exported.csv"));
        int returnVal = chooser.showSaveDialog(LangEditor.this.panel);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(isr);
            String line = br.readLine();
            // An empty file imports nothing.
            if (line == null) {
                return;
            }
            List<String> headers = parseLine(line);
            while ((line = br.readLine()) != null) {
                List<String> lineVals = parseLine(line);
                Map<String, String> valsMap = new HashMap<>();
                // A line shorter than the header leaves the missing columns absent, so the lookups
                // below return null; values beyond the header's length are ignored.
                for (int i = 0; i < lineVals.size() && i < headers.size(); i++) {
                    valsMap.put(headers.get(i), lineVals.get(i));
                }
                String sContext = valsMap.get("context");
                String sKey = valsMap.get("key");
                // A missing or unknown context name makes the lookup return null, and the line is
                // skipped.
                LocContext context = contexts.get(sContext);
                if (context == null) {
                    System.err.println("Cannot import string " + sKey + " from unknown context: " + sContext);
                    continue;
                }
                System.err.println("Importing string " + sKey);
                LocString str = context.getStringByKey(sKey);
                if (str == null) {
                    str = new LocString();
                    str.setKey(sKey);
                    // Keys must be unique across all contexts, the same rule setKeyEnsureUnique
                    // keeps; the new string is not in any context yet, so every existing string is
                    // compared by key.
                    if (!isUniqueKey(str)) {
                        System.err.println("Cannot create new string, key already exists in another context: " + sContext + ":" + sKey);
                        continue;
                    }
                    System.err.println("Creating new string " + sKey + " to context: " + sContext);
                    context.addString(str);
                }
                // The flag is set for every accepted line, even if none of its values differ from
                // the model.
                hasChangesGlobal.set(true);
                
                String sShort = valsMap.get("short");
                // An empty or missing short column leaves the tag as it is; yes or true adds it
                // and any other text, such as no, removes it.
                if (sShort != null && !sShort.isEmpty()) {
                    if ("yes".equals(sShort) || "true".equals(sShort)) {
                        str.addTag(LocTag.SHORT);
                    }
                    else {
                        str.removeTag(LocTag.SHORT);
                    }
                }

                // Only locales that were present at load time are read; a column for any other
                // locale is ignored.
                for (String loc : locales) {
                    String sTrans = valsMap.get(loc);
                    if (sTrans != null && !sTrans.isEmpty()) {
                        String sTransState = valsMap.get(loc + "-state");
                        LocTranslation trans = str.getTranslationByLocale(loc);
                        // A translation created here starts as FUZZY until a valid state column
                        // replaces that.
                        if (trans == null) {
                            trans = new LocTranslation();
                            trans.setLocale(loc);
                            trans.setState(LocState.FUZZY);
                            str.addTranslation(trans);
                        }
                        trans.setValue(sTrans);
                        // A state name that is not a LocState constant makes valueOf throw, and
                        // the translation keeps its previous state.
                        if (sTransState != null && !sTransState.isEmpty()) {
                            try {
                                trans.setState(LocState.valueOf(sTransState));
                            }
                            catch (Exception e) {
                                // ignored
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Readers are closed from the outermost wrapper inward, and each close error is
            // ignored so the others still run.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * Collects every double-quoted literal from the .java files under each context's path, then
     * prints each key of a string not tagged ASSEMBLED that none of those literals equals,
     * followed by their count. It only writes to standard output and does not change the model.
     */
    private void findUnusedStrings() {
        Set<String> strings = new HashSet<>();
        try {
            for (String ctx : contextPaths.keySet()) {
                System.out.println("Reading context: " + ctx);
                findStringsRecursive(contextPaths.get(ctx), strings);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        System.out.println("Found total of " + strings.size() + " strings");
        System.out.println("---- Not found strings -----");
        
        int ctr = 0;
        
        for (LocContext lc : contexts.values()) {
            for (LocString ls : lc.getStrings()) {
                // Strings tagged ASSEMBLED are skipped and never reported.
                if (ls.getTags().contains(LocTag.ASSEMBLED)) {
                    continue;
                }
                String key = ls.getKey();
                if (strings.contains(key)) {
                    continue;
                }
                System.out.println(key);
                ctr++;
                
                int pos = 0;
                while (true) {
                    int dotIdx = key.indexOf('.', pos);
                    if (dotIdx == -1) {
                        break;
                    }
                    key.substring(0, dotIdx);
                    key.substring(dotIdx + 1);
                    
                    pos = dotIdx + 1;
                }
            }
        }
        
        System.out.println("---- " + ctr + " strings in total -----");
    }

    /**
     * Shows a text area for keys, one per line; on OK each trimmed line is removed from every
     * context that holds that key. Example: a line reading "  menu.title " removes menu.title
     * wherever it appears.
     */
    protected void deleteMany() {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        JTextArea jta = new JTextArea();
        jta.setPreferredSize(new Dimension(600,800));
        p.add(new JScrollPane(jta), BorderLayout.CENTER);
        int option = JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(panel), p, "keys to delete", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (option == JOptionPane.OK_OPTION) {
            // The pattern splits on both Unix and Windows line endings.
            String[] lines = jta.getText().split("\\r?\\n");
            for (int i = 0; i < lines.length; i++) {
                for (LocContext ctx : contexts.values()) {
                    LocString str = ctx.getStringByKey(lines[i].trim());
                    if (str != null) {
                        ctx.removeStringByKey(lines[i].trim());
                        System.out.println("Removed string: " + lines[i].trim());
                    }
                }
            }
        }
        // The table is rebuilt after both OK and Cancel.
        repopulate();
    }

    /**
     * Walks directories depth-first and, for each .java file, pairs up the quote characters on
     * each line, adding the text between an opening and a closing quote to the set. Example: for
     * the line x("k1") the first quote sets startAt to 3, the second, at index 5, adds
     * substring(3, 5), which is k1. startAt is reset for every line, so a quote left open never
     * pairs with one on the next line.
     */
    private void findStringsRecursive(File f, Set<String> strings) throws IOException {
        if (f.isDirectory()) {
            for (File sub : f.listFiles()) {
                findStringsRecursive(sub, strings);
            }
        }
        if (f.getName().endsWith(".java")) {
            for (String s : Files.readAllLines(f.toPath())) {
                int pos = 0;
                int startAt = -1;
                while (true) {
                    int index = s.indexOf('\"', pos);
                    if (index == -1) {
                        break;
                    }
                    
                    // escaped quotes do not start or end a literal
                    if (index == 0 || s.charAt(index - 1) != '\\') {
                        if (startAt == -1) {
                            startAt = index + 1;
                        }
                        else {
                            strings.add(s.substring(startAt, index));
                            startAt = -1;
                        }
                    }
                    pos = index + 1;
                }
            }
        }
    }

    /**
     * Splits a line on semicolons or tabs outside quotes; quote characters switch quoted mode and
     * are dropped, and two adjacent quotes append one quote character wherever they appear.
     * Example: "a;b";"say ""hi""" gives the fields a;b and say "hi". A trailing separator yields a
     * trailing empty field.
     */
    public  List<String> parseLine(String line) {

        List<String> retVal = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();

        boolean isQuoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (i + 1 < line.length() && line.charAt(i + 1) == '\"') {
                    sb.append('"');
                    i++;
                } else {
                    isQuoted = !isQuoted;
                }
            } else if (isQuoted == false && (c == ';' || c == '\t')) {
                retVal.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }

        // The last field has no separator after it, so it is added once the loop ends.
        retVal.add(sb.toString());
        return retVal;
    }
    
    /**
     * Doubles each quote character, which parseLine reads back as a single quote.
     */
    private String escape(String str) {
        return str.replace("\"", "\"\"");
    }

    /**
     * Compares the string's key with every other string in every context; the identity check skips
     * the string itself, so a string that already holds its own key still counts as unique.
     */
    private boolean isUniqueKey(LocString str) {
        for (LocContext context : contexts.values()) {
            for (LocString ls : context.getStrings()) {
                if (ls == str) {
                    continue;
                }
                if (ls.getKey().equals(str.getKey())) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Tries newKey, then newKey_1, newKey_2 and so on until no other string has the key. Example:
     * if title and title_1 are both taken, the string ends with title_2.
     */
    private void setKeyEnsureUnique(LocString str, String newKey) {
        str.setKey(newKey);
        int ctr = 1;
        while (!isUniqueKey(str)) {
            str.setKey(newKey + "_" + (ctr++));
        }
    }
    
    /**
     * Runs on every selection change, including clearSelection: it first commits and discards the
     * runnables of the row shown before, then rebuilds the detail panel. The panel is filled only
     * when exactly one row is selected, while Remove and Export are enabled for any selection.
     */
    protected void stringSelectionUpdated() {
        for (Runnable r : saveChangesRunnables) {
            r.run();
        }
        saveChangesRunnables.clear();
        this.stringPanel.removeAll();
        
        // The finally block revalidates the panel on every path, so the emptied panel is redrawn
        // even when the method returns early.
        try {

        int[] indices = table.getSelectedRows();
        this.removeButton.setEnabled(indices.length > 0);
        this.exportButton.setEnabled(indices.length > 0);
        if (indices.length != 1) {
            return;
        }
        // This model index is captured for the final runnable's rowUpdated call.
        int index = this.table.getRowSorter().convertRowIndexToModel(indices[0]);
        final TableStringEntry tse = this.tableModel.getRowAt(index);

        JPanel strPropsPanel = new JPanel(new FlowLayout());

        strPropsPanel.add(new JLabel("Key: "));
        final JTextField keyField = new JTextField(40);
        keyField.setText(tse.getString().getKey());
        strPropsPanel.add(keyField);
        
        strPropsPanel.add(new JLabel("Short: "));
        final JCheckBox shortBox = new JCheckBox();
        shortBox.setSelected(tse.getString().getTags().contains(LocTag.SHORT));
        strPropsPanel.add(shortBox);

        strPropsPanel.add(new JLabel("Assembled: "));
        final JCheckBox assembledBox = new JCheckBox();
        assembledBox.setSelected(tse.getString().getTags().contains(LocTag.ASSEMBLED));
        strPropsPanel.add(assembledBox);
        
        strPropsPanel.add(new JLabel("Context: "));
        final JComboBox<String> contextCb = new JComboBox<>();
        int ctr = 0;
        // Lists every context and selects the row's own context; for a string with no context it
        // selects survey.application if that name exists, and otherwise stays on the first item,
        // which the combo box selects when that item is added.
        for (String context : this.contexts.keySet()) {
            contextCb.addItem(context);
            if (tse.getContext() == null) {
                if ("survey.application".equals(context)) {
                    contextCb.setSelectedIndex(ctr);
                }
            }
            else if (tse.getContext().getContext().equals(context)) {
                contextCb.setSelectedIndex(ctr);
            }
            ctr++;
        }
        strPropsPanel.add(contextCb);
        
        // Shared by this row's runnables; any of them may set it, and the last one reads it.
        final AtomicBoolean hasChanges = new AtomicBoolean(false);
        this.saveChangesRunnables.add(new Runnable() {
            @Override
            public void run() {
                LocContext context = tse.getContext();
                String oldKey = tse.getString().getKey();
                // The key is made unique before any comparison, so a key already used in another
                // context gets a numeric suffix; an unchanged key stays as it is, since the string
                // skips itself.
                setKeyEnsureUnique(tse.getString(), keyField.getText());
                if (context != null && contextCb.getSelectedItem().toString().equals(context.getContext())) {
                    // Within the same context the string is removed under its old key and added
                    // again, so the context's key lookup finds it under the new one.
                    if (!oldKey.equals(tse.getString().getKey())) {
                        context.removeStringByKey(oldKey);
                        context.addString(tse.getString());
                        hasChanges.set(true);
                    }
                }
                else {
                    // A changed context, or no context for a new string, moves the string: it
                    // leaves the old context under its old key, joins the selected one, and the
                    // entry is pointed at it.
                    if (context != null) {
                        context.removeStringByKey(oldKey);
                    }
                    context = contexts.get(contextCb.getSelectedItem().toString());
                    context.addString(tse.getString());
                    tse.setContext(context);
                    hasChanges.set(true);
                }

                // Tags are touched only when the check box differs from the model, so an unchanged
                // box does not count as a change.
                if (shortBox.isSelected() != tse.getString().getTags().contains(LocTag.SHORT)) {
                    if (shortBox.isSelected()) {
                        tse.getString().addTag(LocTag.SHORT);
                    }
                    else {
                        tse.getString().removeTag(LocTag.SHORT);
                    }
                    hasChanges.set(true);
                }
                
                if (assembledBox.isSelected() != tse.getString().getTags().contains(LocTag.ASSEMBLED)) {
                    if (assembledBox.isSelected()) {
                        tse.getString().addTag(LocTag.ASSEMBLED);
                    }
                    else {
                        tse.getString().removeTag(LocTag.ASSEMBLED);
                    }
                    hasChanges.set(true);
                }
            }
        });
        this.stringPanel.add(strPropsPanel);
        this.stringPanel.add(new JSeparator(JSeparator.HORIZONTAL));
        
        // Each known locale gets a value field and a state combo box; without a translation the
        // combo box stays on the first LocState.
        for (final String locale : this.locales) {
            LocTranslation translation = tse.getString().getTranslationByLocale(locale);
            JPanel localePanel = new JPanel(new FlowLayout());
            localePanel.add(new JLabel(locale));
            final JTextField translationField = new JTextField(70);
            translationField.setText(translation == null ? "" : translation.getValue());
            localePanel.add(translationField);
            final JComboBox<String> stateJcb = new JComboBox<>();
            ctr = 0;
            for (LocState state : LocState.values()) {
                stateJcb.addItem(state.name());
                if (translation != null && translation.getState().equals(state)) {
                    stateJcb.setSelectedIndex(ctr);
                }
                ctr++;
            }
            localePanel.add(stateJcb);
            this.stringPanel.add(localePanel);
            
            this.saveChangesRunnables.add(new Runnable() {
                @Override
                public void run() {
                    LocString ls = tse.getString();
                    LocTranslation lTrans = ls.getTranslationByLocale(locale);
                    LocState newState = LocState.valueOf(stateJcb.getSelectedItem().toString());
                    // An empty field removes the translation, new text creates one with the chosen
                    // state, and an existing one is updated only when its value or state differs.
                    if (translationField.getText().isEmpty()) {
                        if (lTrans != null) {
                            ls.removeTranslationByLocale(locale);
                            hasChanges.set(true);
                        }
                    }
                    else if (lTrans == null) {
                        lTrans = new LocTranslation();
                        lTrans.setLocale(locale);
                        lTrans.setValue(translationField.getText());
                        lTrans.setState(newState);
                        ls.addTranslation(lTrans);
                        hasChanges.set(true);
                    }
                    else if (!lTrans.getValue().equals(translationField.getText()) ||
                            !lTrans.getState().equals(newState)) {
                        lTrans.setValue(translationField.getText());
                        lTrans.setState(newState);
                        hasChanges.set(true);
                    }
                }
            });
        }
        // Added last, so it runs after every field runnable: if any of them changed the string, it
        // recomputes the row's state, refreshes that table row and raises the global flag.
        this.saveChangesRunnables.add(new Runnable() {
            @Override
            public void run() {
                if (hasChanges.get()) {
                    tse.updateState();
                    tableModel.rowUpdated(index);
                    hasChangesGlobal.set(true);
                }
            }
        });

        } finally {
            panel.invalidate();
            panel.validate();
            panel.repaint();
        }
    }
    
    /**
     * Debounces filter changes: cancel(false) drops a pending run without interrupting one already
     * running, so repopulate runs once, 500 ms after the last change. The scheduled task only
     * posts repopulate to the event thread, so the Swing widgets are touched only there.
     */
    private void scheduleRepopulateShortly() {
        if (this.repopulateFuture != null) {
            this.repopulateFuture.cancel(false);
        }
        this.repopulateFuture = executor.schedule(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        repopulate();
                    }
                });
            }
        }, 500, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Clears the table and adds back each string that passes all three filters: its context is
     * selected, its state's list index is selected, and the text filter, lower-cased, is empty or
     * found in the lower-cased key or in any translation value.
     */
    private void repopulate() {
        this.tableModel.clear();
        for (String contextName : this.contexts.keySet()) {
            LocContext context = this.contexts.get(contextName);

            boolean pass = false;
            // The filter list holds the map keys, which are compared here with each loaded
            // context's own getContext() name.
            for (Object filter : this.contextFilterList.getSelectedValues()) {
                if (filter.toString().equals(context.getContext())) {
                    pass = true;
                    break;
                }
            }
            if (!pass) {
                continue;
            }

            for (LocString ls : context.getStrings()) {
                TableStringEntry entry = new TableStringEntry(context, ls, this.locales);
                
                int[] indices = this.statusFilterList.getSelectedIndices();
                // Maps the row state to its status list position: a null state is 0 and any
                // LocState is its ordinal plus one, so the first constant is 1.
                int stateIndex = entry.getState() == null ? 0 : entry.getState().ordinal() + 1;
                pass = false;
                for (int i = 0; i < indices.length; i++) {
                    if (indices[i] == stateIndex) {
                        pass = true;
                        break;
                    }
                }
                
                if (!pass) {
                    continue;
                }
                
                String tf = this.textFilter.getText();
                tf = tf.toLowerCase();
                pass = true;
                // An empty text filter lets every string through.
                if (!tf.isEmpty()) {
                    pass = false;
                    if (ls.getKey().toLowerCase().contains(tf)) {
                        pass = true;
                    }
                    if (!pass) {
                        for (LocTranslation trans : ls.getTranslations()) {
                            if (trans.getValue().toLowerCase().contains(tf)) {
                                pass = true;
                                break;
                            }
                        }
                    }
                }
                
                if (!pass) {
                    continue;
                }
                
                this.tableModel.addRow(entry);
            }            
        }
    }
    
    /**
     * Returns 0 to count minus 1, the indices that select every list entry; a count of 0 gives an
     * empty array and selects nothing.
     */
    private int[] createAllIndicesList(int count) {
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = i;
        }
        return indices;
    }

    private JComponent getComponent() {
        return this.panel;
    }
    
    /**
     * Replaces every context with a fresh load from its file, then rebuilds the locale set from
     * all loaded translations, so a locale that no string translates any longer disappears from
     * the editor. Clears the change flag, since the model now matches the files.
     */
    private void loadContexts(Map<String, File> contextPaths) {
        this.contexts.clear();
        this.locales.clear();
        for (String contextName : contextPaths.keySet()) {
            File path = contextPaths.get(contextName);
            System.out.println("Reading context " + contextName + " from file " + path.getAbsolutePath());
            this.contexts.put(contextName, LocSerializer.load(contextName, path));
        }

        for (String contextName : this.contexts.keySet()) {
            LocContext context = this.contexts.get(contextName);
            for (LocString ls : context.getStrings()) {
                for (LocTranslation trans : ls.getTranslations()) {
                    this.locales.add(trans.getLocale());
                }
            }
        }
        this.hasChangesGlobal.set(false);
    }

    public static void main(String[] args) {
        Map<String, File> contextPaths = new HashMap<>();

        for (int i = 0; i < args.length; i++) {
            int delim = args[i].indexOf(':');
            if (delim == -1) {
                System.err.println("Malformatted context line: " + args[i]);
                System.exit(1);
            }
            String contextName = args[i].substring(0, delim);
            File path = new File(args[i].substring(delim + 1));
            contextPaths.put(contextName, path);
        }

        final LangEditor editor = new LangEditor(contextPaths);

        JFrame f = new JFrame("Sellenia Localizer");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // JFrame runs the window listeners before its default close action, so the unsaved-changes
        // prompt appears before EXIT_ON_CLOSE ends the process.
        f.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                editor.warnIfUnsaved();
            }
            @Override
            public void windowClosed(WindowEvent e) {
                editor.warnIfUnsaved();
            }
        });
        f.getContentPane().setLayout(new BorderLayout());
        f.setJMenuBar(editor.menuBar);
        f.getContentPane().add(editor.getComponent(), BorderLayout.CENTER);
        f.setSize(1024, 768);
        f.setVisible(true);
    }

}
