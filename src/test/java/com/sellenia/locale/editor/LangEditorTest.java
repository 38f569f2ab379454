/*
 * Drives the language editor through its Swing components and checks what it writes to the
 * language XML files. The components are reached by reflection on private fields. Each test writes
 * a context file with one string and opens the editor on the event dispatch thread through its map
 * constructor. It then selects the table row so the string panel shows that string's fields, edits
 * them and clicks a menu item. Afterwards the file is read back with LocSerializer. The first item
 * of the first menu is clicked to save and the second to revert.
 */
package com.sellenia.locale.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sellenia.locale.LocContext;
import com.sellenia.locale.LocState;
import com.sellenia.locale.LocString;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LangEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes one context named ui holding one string, tagged SHORT, with an English translation in
     * state QAD and a German one in state FUZZY.
     */
    private File languageFile() throws Exception {
        File file = folder.newFile("ui.xml");
        Files.write(file.toPath(), ("<context name=\"ui\">"
                + "<string key=\"Dialog.Ok\" tags=\"SHORT\">"
                + "<translation locale=\"en\" state=\"QAD\">OK</translation>"
                + "<translation locale=\"de\" state=\"FUZZY\">Okay</translation>"
                + "</string></context>").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Reads a private field of LangEditor by name; if the field is renamed, getDeclaredField
     * throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = LangEditor.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Maps each context name to its file and calls the editor's map constructor, made accessible
     * so that a non-public constructor also works.
     */
    private static LangEditor open(File file) throws Exception {
        Map<String, File> contextPaths = new HashMap<>();
        contextPaths.put("ui", file);
        Constructor<LangEditor> constructor = LangEditor.class.getDeclaredConstructor(Map.class);
        constructor.setAccessible(true);
        return constructor.newInstance(contextPaths);
    }

    /** The text field and state box that stand after the label of the locale. */
    private static Component[] localeFields(Container panel, String locale) {
        for (Component child : panel.getComponents()) {
            if (child instanceof JPanel) {
                Component[] row = ((JPanel) child).getComponents();
                // A locale row is exactly a label, a text field and a state combo box, and it is
                // found by the label's text.
                if (row.length == 3 && row[0] instanceof JLabel && locale.equals(((JLabel) row[0]).getText())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no fields for locale " + locale);
    }

    @Test
    public void opensEditsAndSavesALanguageFile() throws Exception {
        File file = languageFile();

        // Swing components are built and used on the event dispatch thread. invokeAndWait blocks
        // until that work is done, so the file is saved before it is read back.
        SwingUtilities.invokeAndWait(() -> {
            try {
                LangEditor editor = open(file);

                JTable table = (JTable) field(editor, "table");
                assertEquals(1, table.getRowCount());
                assertEquals("Dialog.Ok", table.getValueAt(0, 0));
                assertEquals("FUZZY", table.getValueAt(0, 2));

                // Selecting the row fills stringPanel with that string's fields; the locale
                // lookups below depend on it.
                table.setRowSelectionInterval(0, 0);
                Component[] de = localeFields((Container) field(editor, "stringPanel"), "de");
                ((JTextField) de[1]).setText("Gut");
                ((JComboBox<?>) de[2]).setSelectedItem("TRANSLATED");
                // After the German text and state are set, the English text is emptied, and then
                // the first menu item saves.
                Component[] en = localeFields((Container) field(editor, "stringPanel"), "en");
                ((JTextField) en[1]).setText("");

                ((JMenuBar) field(editor, "menuBar")).getMenu(0).getItem(0).doClick();
            } catch (Exception e) {
                // Wraps the checked reflection exceptions, which the Runnable cannot throw;
                // invokeAndWait then passes the failure back to the test thread.
                throw new AssertionError(e);
            }
        });

        // Reads the saved file back fresh, apart from the editor's in-memory state.
        LocContext saved = LocSerializer.load("ui", file);
        LocString string = saved.getStringByKey("Dialog.Ok");
        assertEquals("Gut", string.getTranslationByLocale("de").getValue());
        assertEquals(LocState.TRANSLATED, string.getTranslationByLocale("de").getState());
        // An emptied field removes the locale's translation.
        assertNull(string.getTranslationByLocale("en"));
        // The SHORT tag survives the save.
        assertEquals(1, string.getTags().size());
    }

    @Test
    public void revertWithARowSelectedGivesBackTheFileAndTheTableStillWorks() throws Exception {
        File file = languageFile();

        SwingUtilities.invokeAndWait(() -> {
            try {
                LangEditor editor = open(file);
                JTable table = (JTable) field(editor, "table");
                // The German text is changed but not saved before the second menu item reverts.
                table.setRowSelectionInterval(0, 0);
                ((JTextField) localeFields((Container) field(editor, "stringPanel"), "de")[1]).setText("Gut");

                ((JMenuBar) field(editor, "menuBar")).getMenu(0).getItem(1).doClick();

                assertEquals(1, table.getRowCount());
                // Selects the row again after the revert, so the panel shows the values loaded
                // from the file.
                table.setRowSelectionInterval(0, 0);
                JTextField de = (JTextField) localeFields((Container) field(editor, "stringPanel"), "de")[1];
                assertEquals("Okay", de.getText());
                // Clearing the selection after the revert must not throw either.
                table.clearSelection();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Moving a string to another context while renaming it takes it out of its old context. */
    @Test
    public void aStringGivenANewKeyAndContextLeavesItsOldContext() throws Exception {
        File ui = languageFile();
        // app.xml is not created here; saving into the app context writes it.
        File app = new File(folder.getRoot(), "app.xml");

        SwingUtilities.invokeAndWait(() -> {
            try {
                Map<String, File> contextPaths = new HashMap<>();
                contextPaths.put("ui", ui);
                contextPaths.put("app", app);
                Constructor<LangEditor> constructor = LangEditor.class.getDeclaredConstructor(Map.class);
                constructor.setAccessible(true);
                LangEditor editor = constructor.newInstance(contextPaths);

                JTable table = (JTable) field(editor, "table");
                table.setRowSelectionInterval(0, 0);
                // Takes the components of the first sub-panel of stringPanel; the test uses index
                // 1 as the key field and index 7 as the context combo box.
                Component[] props = ((JPanel) ((Container) field(editor, "stringPanel")).getComponent(0)).getComponents();
                ((JTextField) props[1]).setText("Dialog.Accept");
                ((JComboBox<?>) props[7]).setSelectedItem("app");

                ((JMenuBar) field(editor, "menuBar")).getMenu(0).getItem(0).doClick();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The old context keeps no string after the move.
        assertEquals(0, LocSerializer.load("ui", ui).getStrings().size());
        LocContext moved = LocSerializer.load("app", app);
        assertEquals(1, moved.getStrings().size());
        // The translations move with the string under its new key.
        assertEquals("Okay", moved.getStringByKey("Dialog.Accept").getTranslationByLocale("de").getValue());
    }

    @Test
    public void aLanguageFileThatDoesNotExistYetGivesAnEmptyContext() {
        // A file that does not exist yet gives an empty context with the given name rather than an
        // error.
        LocContext context = LocSerializer.load("ui", new File(folder.getRoot(), "missing.xml"));
        assertEquals("ui", context.getContext());
        assertEquals(0, context.getStrings().size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aBrokenLanguageFileIsRefused() throws Exception {
        File file = folder.newFile("broken.xml");
        Files.write(file.toPath(), "<context".getBytes(StandardCharsets.UTF_8));
        // Truncated XML is refused with an IllegalArgumentException.
        LocSerializer.load("ui", file);
    }
}
