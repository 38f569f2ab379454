/*
 * Loads font files from /fonts on the classpath, both as AWT fonts and as families registered with
 * JavaFX. It applies the regular bundled font to Swing defaults and measures text through JavaFX
 * Text nodes. AWT loading returns ESSFont's fallback on any failure. JavaFX loading only logs
 * failures.
 */
package com.sellenia.sitesurvey.brand;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javafx.scene.text.Text;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.log4j.Logger;

public class FontManager {
    private static final Logger LOGGER = Logger.getLogger( FontManager.class );

    private FontManager() {
        // Throws even when called through reflection, so no instance can exist.
        throw new AssertionError( "Instantiating utility class." ); // $NON-NLS
    }
    
    public static void registerAndSetUIFont() {
        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Registering the font lets it be found by name. Its 12-point plain form then becomes the
        // Swing default below.
        ge.registerFont(ESSFont.REGULAR.getFont());
        setUIFont (new FontUIResource(ESSFont.REGULAR.getDefaultFont()));
    }
    
    protected static final Font getFont(String fontFileName) {
    	// Starts as the fallback. A missing resource, or a read or format error, therefore yields
    	// the sans-serif font rather than null, and the error is logged instead of thrown.
    	Font retval = ESSFont.getFallbackFont();
    	try (InputStream is = getFontAsInputStream(fontFileName)) {
            if(is != null){
                retval = Font.createFont(Font.TRUETYPE_FONT, is);
            }
        } catch (IOException | FontFormatException ex) {
            LOGGER.error( "font can't be created: "+ex.getMessage());
            ex.printStackTrace();
        }
    	return retval;
    }
    
    protected static void loadJfxFont(String fontFileName) {
    	try (InputStream is = getFontAsInputStream(fontFileName)) {
            if(is != null){
            	// The returned Font is discarded. The call only makes the family known to JavaFX
            	// name lookups.
            	javafx.scene.text.Font.loadFont(is, ESSFont.DEFAULT_FONT_SIZE);
            }
        } catch (IOException ex) {
            LOGGER.error( "JFX font "+fontFileName+" can't be loaded: "+ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    private static InputStream getFontAsInputStream(String fontFileName){
        return getResource("fonts", fontFileName);
    }
    
    private static InputStream getResource(String resourceFolder, String iconName) {
        // The leading slash resolves from the classpath root. For example, "Roboto-Regular.ttf"
        // becomes /fonts/Roboto-Regular.ttf.
        return FontManager.class.getResourceAsStream("/"+resourceFolder+"/"+iconName);
    }
    
    private static final void setUIFont (FontUIResource f){
        Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
          Object key = keys.nextElement();
          Object value = UIManager.get (key);
          // Only entries that already hold a FontUIResource are replaced. Other values, including
          // plain Font objects, are left as they are.
          if (value != null && value instanceof FontUIResource)
            UIManager.put (key, f);
          
        }
    }
    
    public static double getTextWidth(final String text){
    	return getTextWidth(text, null);
    }
    
    /**
     * Measures a detached Text node. A null font keeps the node's default font, and a null text
     * gives 0.
     */
    public static double getTextWidth(final String text, javafx.scene.text.Font font){
    	double width = 0d;
        if(text != null) {        	
       	 	Text t = new Text(text);
       	 	if(font != null) {
       	 		t.setFont(font); // must be set before get width
       	 	}
           width = t.getLayoutBounds().getWidth();
        }
        return width;
    }    
    public static double getTextHeight(final String text){
    	return getTextHeight(text, null);
    }
    /**
     * Works like getTextWidth but reads the layout bounds' height.
     */
    public static double getTextHeight(final String text, javafx.scene.text.Font font){
    	double height = 0d;
        if(text != null) {
       	 	Text t = new Text(text);
       	 	if(font != null) {
       	 		t.setFont(font); // must be set before get height
       	 	}
           height = t.getLayoutBounds().getHeight();
        }
        return height;
    }
    
}
