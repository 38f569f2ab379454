/*
 * Shows a start-screen image as a label with six rectangular hot areas. Mouse motion keeps
 * selectedButton on the area under the pointer, and paintComponent draws that button over the base
 * image. Five of the buttons carry a crop of a second, highlighted copy of the image. A press
 * followed by a release over the same area calls that button's press. The mouse adapter and
 * paintComponent share selectedButton, and the version string is painted last, on top.
 */
package com.sellenia.stimpy.app;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

public class ImageMainView extends JLabel {
    /**
     * Order matters: findButtonUnder returns the first entry whose area holds the point, so an
     * earlier area wins where two overlap.
     */
    private final List<Button> buttons = new ArrayList<Button>();
    private static final long serialVersionUID = 1L;
    
    /**
     * Null when the pointer is over no area, and then nothing extra is painted.
     */
    private Button selectedButton;

    public ImageMainView(ActionListener mapActionListener,
            ActionListener gridActionListener,
            ActionListener essActionListener,
            ActionListener rtlsActionListener,
            ActionListener selleniaActionListener,
            ActionListener mobileSurveyActionListener) {
        
        super(Resource.getImageIcon("mainview.png"));
        BufferedImage selectedMainView = Resource.getCompatibleBufferedImage("mainview-selected.png");
        // Areas are in the label's pixel coordinates, the same ones mouse event points use. They
        // also select the crop taken from the highlighted image.
        Rectangle2D.Double mapArea = new Rectangle2D.Double(666, 77, 190, 164);
        
        Rectangle2D.Double gridArea = new Rectangle2D.Double(644, 245, 236, 173);
        
        Rectangle2D.Double mobileSurveyArea = new Rectangle2D.Double(0, 189, 410, 70);
        
        Rectangle2D.Double essArea = new Rectangle2D.Double(0, 290, 410, 70);
        
        Rectangle2D.Double rtlsArea = new Rectangle2D.Double(0, 400, 410, 70);
        
        Rectangle2D.Double selleniaArea = new Rectangle2D.Double(740, 545, 160, 55);
        
        buttons.add(new Button(mapArea, cropAreaFrom(selectedMainView, mapArea), mapActionListener));
        buttons.add(new Button(gridArea, cropAreaFrom(selectedMainView, gridArea), gridActionListener));
        buttons.add(new Button(mobileSurveyArea, cropAreaFrom(selectedMainView, mobileSurveyArea), mobileSurveyActionListener));
        buttons.add(new Button(essArea, cropAreaFrom(selectedMainView, essArea), essActionListener));
        buttons.add(new Button(rtlsArea, cropAreaFrom(selectedMainView, rtlsArea), rtlsActionListener));
        // This area gets no crop from the highlighted image, unlike the other five.
        buttons.add(new Button(selleniaArea, selleniaActionListener));
        
        MouseAdapter mouse = new MouseAdapter() {
            
            // Remembers the area under the last press that landed inside an area; a press outside
            // all areas leaves it unchanged.
            Button pressedButton = null;

            @Override
            public void mouseMoved(MouseEvent e) {
                updateSelectedButton(e);
            }
            
            @Override
            public void mouseDragged(MouseEvent e) {
                updateSelectedButton(e);
            }

            private void updateSelectedButton(MouseEvent e) {
                Button button = findButtonUnder(e);
                // Identity comparison, so repaint runs only when the pointer enters, leaves or
                // changes area, not on every move.
                if(selectedButton != button) {
                    selectedButton = button;
                    repaint();
                }
            }
            
            @Override
            public void mousePressed(MouseEvent e) {
                Button button = findButtonUnder(e);
                if(button != null) {
                    pressedButton = button;
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                Button button = findButtonUnder(e);
                // Fires only when press and release fall on the same area. For example, pressing
                // on the map area and releasing on the grid area does nothing.
                if(button != null && button == pressedButton) {
                    pressedButton.press();
                    pressedButton = null;
                }
            }

            private Button findButtonUnder(MouseEvent e) {
                for (Button each : buttons) {
                    if(each.getHitArea().contains(e.getPoint())) {
                        return each;
                    }
                }
                return null;
            }
        };
        
        // Registered twice because motion events and press/release events arrive through separate
        // listener interfaces.
        addMouseMotionListener(mouse);
        addMouseListener(mouse);
    }
    
    /**
     * Copies the given rectangle 1:1 into a new image of the rectangle's size, with coordinates
     * cut to int. For mapArea (666, 77, 190, 164), the result is 190 by 164 pixels taken from
     * source x 666 to 856 and y 77 to 241. The ABGR type keeps the source alpha.
     */
    public static BufferedImage cropAreaFrom(BufferedImage input, Rectangle2D.Double rect) {
        BufferedImage result = new BufferedImage((int) rect.getWidth(), (int) rect.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2 = result.createGraphics();
        try {
            g2.drawImage(input, 0, 0, result.getWidth(), result.getHeight(), (int) rect.x, (int) rect.y, (int) (rect.x + rect.width), (int) (rect.y + rect.height), null);
        } finally {
            // Releases the graphics context even when drawing throws.
            g2.dispose();
        }
        return result;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The base icon is drawn first, then the highlight on top, then the version text.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        if(selectedButton != null) { 
            selectedButton.paint(g2);
        }

        // Set after the highlight is drawn, so it only affects the version string.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.drawString("Version " + Product.getInstance().getVersion(), 10, getHeight() - 10);
    }
}
