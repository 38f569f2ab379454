/*
 * Builds the template markup for the notes section of a report as a list of Word paragraphs. The
 * tag strings are built once into static constants through TemplateTools. Each public method joins
 * them into five paragraphs whose loop-start, if and end tags pair up across paragraph boundaries.
 * getProjectNotesTemplate yields the same note block as getNotesTemplate, wrapped in an outer
 * project-notes loop that opens in the first paragraph and closes in the last. The page type in
 * ReportSettings sets the note image width, and alignment and font are passed unchanged to every
 * paragraph.
 */
package com.sellenia.sitesurvey.report.oneclick;

import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.createDataTag;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.createParagraph;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.createTag;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.encloseInTag;
import static com.sellenia.sitesurvey.report.oneclick.TemplateTools.toJson;

import com.sellenia.sitesurvey.report.template.tags.DocxComparator;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.JcEnumeration;
import org.jvnet.jaxb2_commons.ppp.Child;

public class NoteTemplates {

    /**
     * Closes the outer project-notes loop; only getProjectNotesTemplate uses it, placed after
     * NOTE_LOOP_END so the inner notes loop closes first.
     */
    private static final String PROJECT_NOTES_LOOP_END = encloseInTag(toJson(createTag("loop-end", createTag("type", "project-notes"))));

    private static final String PROJECT_NOTES_LOOP_START = encloseInTag(toJson(createTag("loop-start", createTag("type", "project-notes"))));

    /**
     * Separates the note-image tag from the image loop tags on either side of it.
     */
    private static final String EMPTY_SPACE = " ";

    /**
     * Closes the most recently opened if tag; each method uses it twice, once for the text
     * condition and once for the image condition.
     */
    private static final String END_IF_TAG = encloseInTag(toJson(createTag("endif", createTag())));

    /**
     * Condition that holds when the count of notes, filtered to include those with images, is
     * greater than zero, using the primary alias of DocxComparator.GREATER as the comparator.
     */
    private static final String IF_HAS_IMAGE_TAG = encloseInTag(
            toJson(createTag("if", createTag("count", createTag("type", "notes", "filter", createTag("include",
                    createTag("has-images", Boolean.TRUE.toString())), "comparator", DocxComparator.GREATER.getPrimaryAlias(), "compare-to", "0")))));

    /**
     * Same shape as IF_HAS_IMAGE_TAG, but the filter includes notes that have text.
     */
    private static final String IF_HAS_TEXT = encloseInTag(
            toJson(createTag("if", createTag("count", createTag("type", "notes", "filter", createTag("include",
                    createTag("has-text", Boolean.TRUE.toString())), "comparator", DocxComparator.GREATER.getPrimaryAlias(), "compare-to", "0")))));

    private static final String IMAGE_LOOP_END = encloseInTag(toJson(createTag("loop-end", createTag("type", "note-images"))));

    private static final String IMAGE_LOOP_START = encloseInTag(toJson(createTag("loop-start", createTag("type", "note-images"))));

    /**
     * Data tags are wrapped directly, without the toJson step used for the loop and if tags.
     */
    private static final String NOTE_TEXT_TAG = encloseInTag(createDataTag("note-text"));

    private static final String NOTE_LOOP_END = encloseInTag(toJson(createTag("loop-end", createTag("type", "notes"))));

    /**
     * Renders as the updater, then the update time in parentheses, then a colon.
     */
    private static final String NOTE_INFO = encloseInTag(createDataTag("note-updated-by"))
            + " (" + encloseInTag(createDataTag("note-updated-at")) + "):";

    private static final String NOTE_LOOP_START = encloseInTag(toJson(createTag("loop-start", createTag("type", "notes"))));

    /**
     * The paragraph order carries the nesting. The first opens the notes loop and the text
     * condition, and the second closes the text condition and opens the image condition. The third
     * holds the image loop, the fourth closes the image condition and the fifth closes the notes
     * loop.
     */
    public static List<Child> getNotesTemplate(ReportSettings settings, WordprocessingMLPackage wordMLPackage, JcEnumeration align,
            Font font) {
        List<Child> notes = new ArrayList<>();

        //        Notes:
        //        * {{loop start: 'notes'}} {{note-updated-by}} ({{note-updated-at}}):
        //           * {{#if count: notes, filter: {include: {has-text: true}}, comparator: > 0}} {{note-text}}{{endif}}
        //           * {{#if count: notes, filter: {include: {has-images: true}}, comparator: > 0}}
        //			        {{loop start: 'note-images'}} {{note-image width-in-millis: 'widthInMillis'}} {{loop end: 'note-images'}}
        //	        * {{endif}}
        //        * {{loop end: 'notes'}}
        notes.add(createParagraph(wordMLPackage, NOTE_LOOP_START + NOTE_INFO + IF_HAS_TEXT, align, font));

        notes.add(createParagraph(wordMLPackage, NOTE_TEXT_TAG + END_IF_TAG + IF_HAS_IMAGE_TAG, align, font));

        // Each note image is given 36 percent of the page's document width in millis, so a
        // document width of 200 gives about 72. Double.toString writes the value as a decimal
        // string.
        notes.add(
                createParagraph(wordMLPackage,
                        IMAGE_LOOP_START + EMPTY_SPACE
                                + encloseInTag(toJson(createTag("note-image",
                                        createTag("width-in-millis",
                                                Double.toString(settings.getPageType().getDocumentWidthInMillis() * 0.36)))))
                                + EMPTY_SPACE + IMAGE_LOOP_END,
                        align, font));
        notes.add(
                createParagraph(wordMLPackage, END_IF_TAG, align, font));
        notes.add(createParagraph(wordMLPackage, NOTE_LOOP_END, align, font));
        return notes;
    }

    public static List<Child> getProjectNotesTemplate(ReportSettings settings, WordprocessingMLPackage wordMLPackage, JcEnumeration align,
            Font font) {
        List<Child> notes = new ArrayList<>();

        //        Notes:
        //        {{loop start: 'project-notes'}}
        //        * {{loop start: 'notes'}} {{note-updated-by}} ({{note-updated-at}}):
        //           * {{#if count: notes, filter: {include: {has-text: true}}, comparator: > 0}} {{note-text}}{{endif}}
        //           * {{#if count: notes, filter: {include: {has-images: true}}, comparator: > 0}}
        //			        {{loop start: 'note-images'}} {{note-image width-in-millis: 'widthInMillis'}} {{loop end: 'note-images'}}
        //	        * {{endif}}
        //        * {{loop end: 'notes'}}
        //        {{loop end: 'project-notes'}}
        notes.add(createParagraph(wordMLPackage, PROJECT_NOTES_LOOP_START + NOTE_LOOP_START + NOTE_INFO + IF_HAS_TEXT, align, font));

        notes.add(createParagraph(wordMLPackage, NOTE_TEXT_TAG + END_IF_TAG + IF_HAS_IMAGE_TAG, align, font));

        // Same image paragraph as in getNotesTemplate, with the same 36 percent width.
        notes.add(
                createParagraph(wordMLPackage,
                        IMAGE_LOOP_START + EMPTY_SPACE
                                + encloseInTag(toJson(createTag("note-image",
                                        createTag("width-in-millis",
                                                Double.toString(settings.getPageType().getDocumentWidthInMillis() * 0.36)))))
                                + EMPTY_SPACE + IMAGE_LOOP_END,
                        align, font));
        notes.add(
                createParagraph(wordMLPackage, END_IF_TAG, align, font));
        // The inner notes loop ends before the outer project-notes loop so the tags stay nested.
        notes.add(createParagraph(wordMLPackage, NOTE_LOOP_END + PROJECT_NOTES_LOOP_END, align, font));
        return notes;
    }
}
