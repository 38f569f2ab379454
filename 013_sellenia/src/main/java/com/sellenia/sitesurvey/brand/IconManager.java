/*
 * Loads images from the icons, splash and cad classpath folders and wraps them as JavaFX images,
 * image views, cursors and help labels. Every lookup goes through getResource, which tries a path
 * relative to this package first and then one from the classpath root. A missing icon usually
 * yields a null image. A resource that exists but cannot be read throws a RuntimeException, while
 * splash images become null on any error. Splash selection picks the file name from product
 * information by edition and release stage.
 */
package com.sellenia.sitesurvey.brand;

import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.sitesurvey.ui.SiteSurveyUI;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.util.ToolTipUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.ImageCursor;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class IconManager {

	private static final double HELP_ICON_SIZE = 16d;
	private static final String HELP_ICON_NAME = "obs.png";

	/**
	 * When the icon is absent the image is null, giving an empty ImageView.
	 */
	public static ImageView getIconAsImageView(String iconName) {
		return new ImageView(getIconAsJfxImage(iconName));
	}

	/**
	 * Only the height is fixed. The width follows the image's aspect ratio.
	 */
	public static ImageView getIconAsSizedImageView(String iconName, double size) {
		ImageView retval = getIconAsImageView(iconName);
		retval.setPreserveRatio(true);
		retval.setFitHeight(size);
		return retval;
	}
	
	public static ImageView getIconImageViewForToolBar(String iconName) {
		// Toolbar icons are shown at a quarter of their pixel size, so 64x64 becomes 16x16.
		return scaledImageView(getIconAsImageView(iconName), 0.25d);	
	}
	
	public static ImageView getScaledImageView(String iconName, double scaleFactor) {
		return scaledImageView(getIconAsImageView(iconName), scaleFactor);	
	}
	
	/**
	 * Both fit sizes come from the image's own pixels. For example, 40x20 at 0.5 becomes 20x10.
	 * The view must hold an image.
	 */
	public static ImageView scaledImageView(ImageView image, double scaleFactor) {
		image.setFitHeight(image.getImage().getHeight()*scaleFactor);
		image.setFitWidth(image.getImage().getWidth()*scaleFactor);
		return image;	
	}
	
	public static URL getIconURL(String iconName) {
		return getResource("icons", iconName);
	}		
	
	private static URL getResource(String resourceFolder, String resourceName) {
		// Relative to this class's package, with no leading slash.
		String pathName = resourceFolder+"/"+resourceName;
		URL url = IconManager.class.getResource(pathName);
		if(url == null){
			url = IconManager.class.getResource("/"+resourceFolder+"/"+resourceName);
		}
		return url;
	}

	public static final Image getSplashImage(String iconName) {
        URL url = getResource("splash", iconName);
        Image retval;
        try {
            // A missing resource leaves url null. The resulting exception, like any load error, is
            // turned into a null result.
            retval = new Image(url.toString());
        } catch (Exception e) {
        	retval = null;
        }
        return retval;
    }
	
	public static final Image getJFXImageForCadLayoutViewer(String imageName) {
        URL url = getResource("cad", imageName);
        Image retval;
        // An absent CAD image becomes a 10x10 gray placeholder. An existing one that cannot be
        // read throws.
        if (url == null) {
            retval = SwingFXUtils.toFXImage(createMissingImage(), null);
        } else {
            try {
                retval = new Image(url.openStream());
            } catch (IOException ex) {
                throw new RuntimeException("Failed to load icon resource: " + imageName, ex); // $NON-NLS
            }
        }
        return retval;
    }
	
	public static javafx.scene.Cursor getIconAsJfxCursor(String iconName) {
		// For example, "move" with CROSSHAIR becomes "move_crosshair_32x32.png".
		iconName = iconName+"_"+SiteSurveyUI.CURSOR_TYPE.getFileNameTag()+"_32x32.png";
		return new ImageCursor(getIconAsJfxImage(iconName));
	}
	
	public static javafx.scene.image.Image getToolbarIconAsJfxImage(String iconName) {
		URL url = IconManager.getIconURL(iconName);
        InputStream is;
        Image retval = null;
		try {
			if(url == null) {
				return retval;
			}
			is = url.openStream();
			// Decoded to fit within 16x16 with the aspect ratio kept and without smoothing.
			retval = new Image(is, 16d, 16d, true, false);
        } catch (IOException e) {
            throw new RuntimeException("Failed to load icon resource: "+iconName,e); // $NON-NLS
        }
        return retval;
	}
	
	public static javafx.scene.image.Image getIconAsJfxImage(String iconName) {
		URL url = IconManager.getIconURL(iconName);
        InputStream is;
        Image retval = null;
		try {
			if(url == null) {
				return retval;
			}
			is = url.openStream();
			try {
				retval = new Image(is);
			}
			finally {
				is.close();
			}
        } catch (IOException e) {
            throw new RuntimeException("Failed to load icon resource: "+iconName,e); // $NON-NLS
        }
        return retval;
	}

    public static BufferedImage createMissingImage() {
        BufferedImage retval = new BufferedImage(10, 10, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics g = retval.getGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 10, 10);
        return retval;
    }
    
    public static Image getSplashScreenImage(boolean isPro) {
    	Image splashImage;
    	// Edition is checked first, then beta before alpha, so a version flagged as both gets the
    	// beta image. The branches differ only in which product-information getter names the file.
    	if(isPro){
    		if(Version.getInstance().isBetaVersion()){
        		splashImage = IconManager.getSplashImage(ProductInformationUtil.INSTANCE.getSplashScreenImageProBeta());
	        }  else if (Version.getInstance().isAlphaVersion()) {
	            splashImage = IconManager.getSplashImage(ProductInformationUtil.INSTANCE.getSplashScreenImageProAlpha());
	        } else {                
	        	splashImage = IconManager.getSplashImage(ProductInformationUtil.INSTANCE.getSplashScreenImagePro());
	        }
    	} else {
    		if(Version.getInstance().isBetaVersion()){
        		splashImage = IconManager.getSplashImage(ProductInformationUtil.INSTANCE.getSplashScreenImageStdBeta());
	        }  else if (Version.getInstance().isAlphaVersion()) {
	            splashImage = IconManager.getSplashImage(ProductInformationUtil.INSTANCE.getSplashScreenImageStdAlpha());
	        } else { 	        	
	        	splashImage = IconManager.getSplashImage(ProductInformationUtil.INSTANCE.getSplashScreenImageStd());
	        }
    	}
        return splashImage;
    }
    
    public static List<Image> getApplicationIconsJfx(){
		List<Image> images = new ArrayList<>();
		// Absent icons come back null and are still added, so the list keeps one entry per
		// configured location.
		ProductInformationUtil.INSTANCE.getAppIconsLocations().forEach(iconName -> {
			images.add(IconManager.getIconAsJfxImage(iconName));
		});
		return images;
    }
    
    public static Cursor getIconAsJfxCursorByName(String iconName) {
        // Appends only ".png", unlike getIconAsJfxCursor, which also adds the cursor type tag and
        // size.
        iconName = ""+iconName+".png";
		return new ImageCursor(getIconAsJfxImage(iconName));
	}

	/**
	 * Shows the 16-pixel icon from getWarningIconAsImageView with an HTML tooltip of ToolTipUtil's
	 * TOOLTIP_WIDTH_300 width.
	 */
	public static Label createHelpIconLabelWithTooltip(final String tooltipText, final Insets insets){
		Label labelHelpDefinedAps = createHelpLabel(insets);
		labelHelpDefinedAps.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tooltipText, ToolTipUtil.TOOLTIP_WIDTH_300));
		return labelHelpDefinedAps;
	}

	private static Label createHelpLabel(Insets insets) {
		Label lblHelp = new Label();
		lblHelp.setPadding(insets);
		lblHelp.setGraphic(getWarningIconAsImageView());
		return lblHelp;
	}

	public static ImageView getWarningIconAsImageView(){
		return getIconAsSizedImageView(HELP_ICON_NAME, HELP_ICON_SIZE);
	}

}
