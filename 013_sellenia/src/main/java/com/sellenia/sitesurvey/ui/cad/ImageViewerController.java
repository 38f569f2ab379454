/*
 * Controller for the layout picker view. It lists every .jpg in the CAD working directory as a
 * named thumbnail and shows the chosen one in the large image view. Layouts judged blank, first by
 * file size and then by a pixel check, are shown as one shared watermarked placeholder that cannot
 * stay selected. initialize builds the list when the FXML loads, and setCadImportController must
 * come afterwards to preselect the current layout.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.IconManager;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.FontWeight;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ImageViewerController implements Initializable {

    @FXML
    private AnchorPane root;
    @FXML
    private ScrollPane scrollPane;
    @FXML
    private ImageView mainImageView;
    @FXML
    private GridPane imageContainer ;
    @FXML
    private ListView<ImageWithName> thumbnailList;
    @FXML
    private Label infoLabel;
    @FXML
    private SplitPane mainSplitPane;
    private static final int PREF_TNAIL_SIZE = 120;
    /**
     * A file of exactly this many bytes is treated as blank without decoding its pixels.
     */
    private static final int BLANK_FILE_SIZE = 16503;
    /**
     * Blank entries all hold this single instance, and both the cell styling and the selection
     * guard detect them by comparing with it via equals.
     */
    public static final Image BLANK_IMAGE_WATERMARKED = loadBlankWaterMarkedImage();

    private final ObservableList<ImageWithName> imageList = FXCollections.observableArrayList();

    private CADImportController cadImportController;
    
	@Override
	public void initialize(URL location, ResourceBundle resources) {   	  
		initImageList(); 
		initThumbnailContainer();
		infoLabel.setText(Messages.getString("ImageViewerDialog.InfoLabel"));
		// Both heights are 90% of the usable screen height, so a 1040-pixel work area gives 936
		// pixels.
		thumbnailList.setPrefHeight(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getHeight() * 0.9);
		mainImageView.setFitHeight(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getHeight() * 0.9);

	   }

	 public ListView<ImageWithName> getThumbNailList(){
		 return  this.thumbnailList;
	 }

	private static Image loadBlankWaterMarkedImage() {
    	return IconManager.getJFXImageForCadLayoutViewer("blank_slant.png");
    }

	private void initThumbnailContainer() {
		
		thumbnailList.setItems(imageList);
		thumbnailList.setCellFactory(listView -> new ListCell<ImageWithName>() {
            // A fresh VBox is built on every update; when the cell is empty the graphic is not
            // replaced.
            @Override protected void updateItem(ImageWithName imageWithName, boolean empty) {
                super.updateItem(imageWithName, empty);
                VBox vBox = new VBox();
                if (imageWithName!=null) {
                    Label label = new Label(imageWithName.getName());
                    label.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 12));
                    ImageView imageView = new ImageView(imageWithName.getImage());
                    imageView.setFitHeight(PREF_TNAIL_SIZE);
                    imageView.setFitWidth(PREF_TNAIL_SIZE);
                    imageView.setPreserveRatio(true);
                    imageView.setEffect(new DropShadow(5, Color.GRAY));
                    // The trailing empty label adds a blank line beneath each thumbnail.
                    vBox.getChildren().addAll(label,imageView, new Label(""));
                    vBox.setAlignment(Pos.CENTER);
                    vBox.autosize();

                    if(imageWithName.getImage().equals(BLANK_IMAGE_WATERMARKED)) {
                    	vBox.setStyle("-fx-background-color: lightgrey;");
                    	setTooltip(getTooltip(Messages.getString("ImageViewerDialog.BlankLayoutTooltip")));
                    } else {
                    	setTooltip(getTooltip(Messages.getString("ImageViewerDialog.Tooltip")));
                    }
                    setGraphic(vBox);
                }
            }

			private Tooltip getTooltip(String text) {
				Tooltip tooltip = new Tooltip(text);
				tooltip.setPrefWidth(220);
				tooltip.setWrapText(true);
				return tooltip;
			}
        });

		// blank layouts cannot be selected: revert to the previous selection
		thumbnailList.getSelectionModel().selectedItemProperty().addListener((value, oldItem, newItem )->{
			if (newItem == null) {
				return;
			}
			// value.getValue() is the newly selected item; reselecting oldItem is deferred with
			// Platform.runLater so the selection does not change while this change is still being
			// dispatched.
			if ( value.getValue().getImage().equals(BLANK_IMAGE_WATERMARKED)) {
				Platform.runLater(()-> thumbnailList.getSelectionModel().select(oldItem) );
			} else {
				mainImageView.setImage(newItem.getImage());
			}
		});
	}

	private void initImageList() {
		File imagePath = new File(CADImportController.WORKING_DIR_PATH);
		// Only names ending in lowercase .jpg are taken; others, including .JPG, are skipped.
		for (final File fileEntry : imagePath.listFiles()) {
			if (fileEntry.getName().endsWith(".jpg")) {
				try {
					Image image;
					if(isValidLayout(fileEntry)) {
						 image = new Image(fileEntry.toURI().toURL().toString());
						 

					} else {
						image = BLANK_IMAGE_WATERMARKED;					
					}
					String name = fileEntry.getName();
					// The display name drops the extension, so Floor1.jpg becomes Floor1; this
					// name is what later matches the current layout.
					imageList.add(new ImageWithName(image , name.substring(0, name.lastIndexOf('.'))));
				} catch (MalformedURLException e) {
					// A file whose URL cannot be built is logged and left out of the list.
					Logger.getLogger(ImageViewerController.class).error("Cannot load image", e);

				}
				
			}
		}
	}

	private boolean isValidLayout(File fileEntry)  {    
		
		// The cheap size check runs first so the full image decode only happens for files of other
		// sizes.
		if (fileEntry.length() == BLANK_FILE_SIZE) {
			Logger.getLogger(ImageViewerController.class).info("Early detection of blank file based on size");
			return false;
		} 
		
		try {			
			if (BlankImageDetector.isImageBlank(ImageIO.read(fileEntry))) {
				Logger.getLogger(ImageViewerController.class).info("Comprehensive detection of blank file based on pixel RGB");
				return false;
			}
		} catch (IOException e) {
			// A file that cannot be read is logged and still counted as a valid layout, since the
			// method then returns true.
			Logger.getLogger(ImageViewerController.class).error("Error while reading a layout file", e);
		}
		return true;
	}

	private void selectDefaultLayout() {
		ImageWithName selectedLayout = null;
		try {
			// The name match is exact and case-sensitive; when nothing matches, get() throws, the
			// exception is logged and selectedLayout stays null.
			selectedLayout = imageList.stream()
					.filter(x -> x.getName().equals(cadImportController.getCurrentLayoutName())).findFirst().get();
		} catch (NoSuchElementException e) {
			Logger.getLogger(ImageViewerController.class).error("No matching layout name found", e);
		}
		if (selectedLayout == null) {
			// Falls back to the first thumbnail, which may be a blank placeholder.
			thumbnailList.getSelectionModel().selectFirst();
		} else {
			thumbnailList.getSelectionModel().select(selectedLayout);
		}
	}

	public void setCadImportController(CADImportController cadImportController) {
		this.cadImportController = cadImportController;
		selectDefaultLayout();
	}

}
