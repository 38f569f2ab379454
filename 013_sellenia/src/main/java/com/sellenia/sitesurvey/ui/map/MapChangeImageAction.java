/*
 * Swaps the image of an existing map for an image file the user picks in the chooser dialog opened
 * by the base class. The chosen files arrive in actionPerformedWithFiles, which passes the first
 * file to the map controller along with a callback built for that file. The callback runs the
 * resulting command on a background executor. On failure it shows an error alert whose text
 * depends on the exception type. On success it records the file's folder as recently used and
 * selects the first map returned. An analytics usage task tagged with the swap action type is
 * started before the controller call and ended after it.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.accesspoint.BackgroundExecutor;
import com.sellenia.accesspoint.CommandCallback;
import com.sellenia.accesspoint.ImageSizeMismatchException;
import com.sellenia.accesspoint.MapController;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.MaximumImageSizeExceededException;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableActionHelper;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class MapChangeImageAction extends MapChooserBasedAction 
{

  static final Logger LOGGER = Logger.getLogger(MapChangeImageAction.class);
  
  final MapController mapService;
  
  /**
   * Analytics key from ActionType.SWAP, used by both the start and the end usage task calls.
   */
  private final String action = ActionType.SWAP.getTypeAsString();
  
  public MapChangeImageAction(
      WindowContext parent, 
      MapController mapService,
      RecentlyUsedElementsList<FileEntry> recentlyUsedDirectories, 
      DisableableActionHelper actionHelper)
  {
    // No short description is passed, and the action is disabled under the same helper condition
    // as the crop, duplicate and remove actions.
    super(parent, 
        Messages.getString("MapChangeImageAction.name"), 
        null, //$NON-NLS-1$
        Messages.getString("MapChangeImageAction.longDescription"), //$NON-NLS-1$
        recentlyUsedDirectories, 
        actionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
    this.mapService = mapService;
  }

  

  @Override
  protected void actionPerformedWithFiles(List<File> files) 
  {
    mapService.startAnalyticsUsageTask(action);
    // A null or empty list logs the generic message and throws IllegalArgumentException, and the
    // usage task started above is not ended on that path; the base class itself only calls this
    // with a non-empty selection.
    if (files != null && files.size() > 0) 
    {
      // Only the first file is used, although the chooser allows several; picking three images
      // swaps in just the first one.
      mapService.changeMapImage(Optional.ofNullable(getParent()), files.get(0), resultCallback(files.get(0)));
      mapService.endAnalyticsUsageTask(action);
    } 
    else 
    {
      LOGGER.error(Messages.getString("MapChangeImageAction.genericException")); //$NON-NLS-1$
      
      throw new IllegalArgumentException();
    }
  }
  
  

  /**
   * The file is captured so that onSuccess can store its parent directory in the recent list.
   */
  private CommandCallback<Map> resultCallback(File file) {
    
    return new CommandCallback<>() {
      @Override
      public void executeResult(Runnable command) 
      {
        // Each result command gets a new BackgroundExecutor, so it runs off the calling thread.
        new BackgroundExecutor().execute(command);
      }
      
      @Override
      public void onFailure(Exception e) {
        // Use exception type for error message
        try 
        {
          // Rethrowing inside the try lets the catch clauses below pick the branch by runtime
          // type, tried top to bottom; a more specific type must stay above a more general one,
          // and the final Exception clause takes whatever is left.
          throw e;          
        } 
        catch(ImageSizeMismatchException sizeMismatch) 
        {
          // The message is filled with the width and height from the exception; for an 800 by 600
          // image the two placeholders become 800 and 600.
          reportError(getErrorDialogTitle(), MessageFormat.format(
              Messages.getString("MapChangeImageAction.imageWrongSizeMsg"), //$NON-NLS-1$
              sizeMismatch.getImageSize().getWidth(), 
              sizeMismatch.getImageSize().getHeight()));
        } 
        catch (UnknownImageFormatException e1) 
        {
          reportError(getErrorDialogTitle(), Messages.getString("MapChangeImageAction.unsupportedImageFormat")); //$NON-NLS-1$
        }
        catch(ImageLoaderException e1) 
        {
          LOGGER.warn(Messages.getString("MapChangeImageAction.genericException"), e1); //$NON-NLS-1$
          // Other loader failures are shown as "title: message".
          if(e1.getCause() instanceof MaximumImageSizeExceededException)
          {
            reportError(getErrorDialogTitle(), Messages.getString("MapChangeImageAction.imageTooLarge")); //$NON-NLS-1$
          }
          else
          {
            Optional<String> errorDialogTitle = getErrorDialogTitle();
            // getErrorDialogTitle always returns a present Optional, so get() does not throw here.
            reportError(errorDialogTitle, errorDialogTitle.get() + ": " + e1.getMessage());
          }
        }
        catch (Exception e1) {
          // Any exception not matched above gets the same "title: message" text.
          Optional<String> errorDialogTitle = getErrorDialogTitle();
          reportError(errorDialogTitle, errorDialogTitle.get() 
              + ": " + e1.getMessage());
        }
      }

      @Override
      public void onSuccess(Collection<Map> maps) {
        
        // When the result is empty, the recent directories and the current selection stay
        // unchanged.
        if(!maps.isEmpty()) 
        {
          // Store parent directory of selected file into recently used
          recentlyUsedDirectories.add(new FileEntry(file.getParentFile()));
          // If several maps come back, only the first one from the iterator is selected.
          mapService.selectMap(maps.iterator().next());
        }
      }
      
    };
  }

  /**
   * Always present, and built from the ErrorTitle resource on each call.
   */
  Optional<String> getErrorDialogTitle() {
    return Optional.of(Messages.getString("MapChangeImageAction.ErrorTitle")); //$NON-NLS-1$
  }


}
