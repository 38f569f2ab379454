package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNote;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxNoteImageTag;
import com.sellenia.sitesurvey.ui.customnote.CustomNoteUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

/**
 * Adds the images from every note of the single access point that matches the segment's context.
 */
public class DocxAccessPointNote extends DocxNoteImage {

   private final AccessPointNote apNote;

   public DocxAccessPointNote(DataContext context, DocxTagSegment segment, P paragraph, DocxNoteImageTag tag) {
      super(context, segment, paragraph, tag);
      Iterator accessPoints = context.getAccessPointsMatchingContext(segment, null);
      // Takes the first match. The hasNext check below detects whether a second match exists.
      AccessPoint accessPoint = accessPoints.hasNext()?(AccessPoint)accessPoints.next():null;
      // exactly one access point must match the context
      if(accessPoint == null || accessPoints.hasNext()) {
         throw DocxException.createDataNotUniqueInContext(segment, "ap-note-image");
      } else {
         this.apNote = accessPoint.getAccessPointNote();
      }
   }

   public void generate(WordprocessingMLPackage wmlp) {
      // The access point may have no note object. Then nothing is generated.
      if(this.apNote == null) {
         return;
      }
      List<Image> images = new ArrayList<>();
      for(Note note : this.apNote.getNotes()) {
         this.loadNoteImages(note, images);
      }
      // Every image goes to the same index, before the previous one, so they are added last first.
      for(int i = images.size() - 1; i >= 0; i--) {
         this.addNoteImage(CustomNoteUtils.loadImage(images.get(i).getImageResource()), wmlp, this.getTag());
      }
   }

   private void loadNoteImages(Note note, List<Image> images) {
      // Notes without images are skipped. Images are collected in note order, then in image order
      // within each note.
      if(note.hasImages()) {
         for(Image image : note.getImages()) {
            images.add(image);
         }
      }

   }

   public AccessPointNote getAccessPointNote() {
      return this.apNote;
   }
}
