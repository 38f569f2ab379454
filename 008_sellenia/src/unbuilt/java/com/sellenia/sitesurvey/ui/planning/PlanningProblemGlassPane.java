/*
 * Overlay drawn over a frame that dims its contents with a translucent tint and centers a white
 * rounded card listing the problems that block planning, grouped by map. The constructor builds
 * the card once, and setPlanningProblems rebuilds only the inner problems panel. That panel gets
 * one button per map, wired to the caller's action for that map, followed by one label per
 * problem. Empty mouse listeners stop clicks from reaching the components under the pane, and the
 * Close button hides the frame passed in.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.brand.IconManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class PlanningProblemGlassPane extends JPanel {

    // STATIC VARIABLES

    private static final long serialVersionUID = 1L;

    // INSTANCE VARIABLES

    private final JPanel panel;
    /**
     * Rebuilt by setPlanningProblems and laid out in two columns: map buttons on the left, problem
     * labels on the right.
     */
    private JPanel problemsPanel;
    /**
     * Content pane background with alpha 160 of 255, so what lies beneath still shows through,
     * dimmed.
     */
    private final Color fadeoutColor;

    public PlanningProblemGlassPane(JFrame frame) {
        // Non-opaque, so Swing paints the frame beneath first and paintComponent's translucent
        // fill then dims it.
        setOpaque(false);
        panel = new JPanel(new MigLayout("", "[][]"));
        panel.setBorder(new Border() {

            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(Color.WHITE);
                // Fills from 5 px in at the left and top out to the far edges, with 10 px corner
                // arcs. The card is non-opaque, so this shape is its only white background.
                g.fillRoundRect(x + 5, y + 5, width - 5, height - 5, 10, 10);
            }

            public boolean isBorderOpaque() {
                return false;
            }

            public Insets getBorderInsets(Component c) {
                // A 10 px inset on every side keeps the card's content clear of the rounded edge
                // drawn above.
                return new Insets(10, 10, 10, 10);
            }
        });
        panel.setBackground(Color.WHITE);
        panel.setOpaque(false);

        JLabel label = new JLabel(Messages.getString("PlanningProblemGlassPane.AdviseOfThingsToDoBeforePlanningIsPossibleText")); //$NON-NLS-1$
        Font font = label.getFont();
        // Title is two points larger than the label's default font.
        label.setFont(font.deriveFont((float) (font.getSize() + 2)));
        // Spans both columns and wraps, so the problems panel starts on a fresh row.
        panel.add(label, "span 2, alignx center, wrap");

        problemsPanel = new JPanel(new MigLayout("insets 0", "[][]"));
        problemsPanel.setBackground(Color.WHITE);
        panel.add(problemsPanel, "gaptop 20px, wrap");

        JButton closeButton = new JButton(Messages.getString("PlanningProblemGlassPane.CloseButtonText")); //$NON-NLS-1$
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                frame.setVisible(false);
            }
        });
        // skip 1 leaves the first column empty, putting the button in the second column, flush
        // right.
        panel.add(closeButton, "skip 1, alignx right, gaptop 30px");
        add(panel);

        // Has no handlers. Registering it makes this pane a mouse target, so events stop here and
        // do not reach the components beneath.
        MouseAdapter nullMouseAdapter = new MouseAdapter() {
        };

        addMouseListener(nullMouseAdapter);
        addMouseMotionListener(nullMouseAdapter);
        Color contentPaneBackground = frame.getContentPane().getBackground();
        fadeoutColor = new Color(contentPaneBackground.getRed(), contentPaneBackground.getGreen(), contentPaneBackground.getBlue(), 160);
    }

    /**
     * Paints the whole pane in the translucent fade color; the card is a child component and is
     * painted over it afterwards.
     */
    protected void paintComponent(Graphics g) {
        g.setColor(fadeoutColor);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * super.doLayout lets the default FlowLayout size the card, and this then moves it to the
     * center. Example: an 800x600 pane and a 300x200 card give location (250, 200).
     */
    public void doLayout() {
        super.doLayout();
        Dimension panelSize = panel.getPreferredSize();
        int x = (getWidth() - panelSize.width) / 2;
        int y = (getHeight() - panelSize.height) / 2;
        panel.setLocation(x, y);
    }

    public void setPlanningProblems(Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> problems,
            Map<com.sellenia.survey.model.map.Map, ActionListener> actions) {
        // Clears the previous rows so that repeated calls replace the content rather than append
        // to it.
        problemsPanel.removeAll();
        for (Map.Entry<com.sellenia.survey.model.map.Map, List<PlanningProblem>> each : problems.entrySet()) {
            JButton button = new JButton(each.getKey().getName());
            button.addActionListener(actions.get(each.getKey()));
            // wmax 240px caps the map button's width, so a long map name cannot widen the first
            // column past 240 px.
            problemsPanel.add(button, "wmax 240px");
            List<PlanningProblem> list = each.getValue();
            for (int i = 0; i < list.size(); i++) {
                String constraints;
                // The first problem sits beside its map button, and later ones skip the first
                // column so they line up under it; each ends its row. If a map's list is empty,
                // its button is added with no wrap, so the next map's button takes the second
                // column of that row.
                if (i >= 1) {
                    constraints = "skip 1, wrap";
                } else {
                    constraints = "wrap";
                }
                JLabel label = new JLabel(list.get(i).getResolution(), getIcon(list.get(i)), SwingConstants.LEFT);
                // Puts the text to the left of the icon.
                label.setHorizontalTextPosition(SwingConstants.LEFT);
                problemsPanel.add(label, constraints);
            }
        }
        // Lays out the new rows now and also queues a revalidation up the hierarchy, so the card's
        // preferred size, and with it its centered position, follow.
        problemsPanel.validate();
        problemsPanel.revalidate();
    }

    /**
     * Picks the icon for each problem kind. Any other kind gives null, and the label then shows
     * text only.
     */
    private Icon getIcon(PlanningProblem planningProblem) {
        switch (planningProblem) {
        case COVERAGE_AREA_MISSING:
            return PlanningPlugin.COVERAGE_AREA_TOOL_ICON;
        case SCALE_NOT_DEFINED:
            return IconManager.getIcon("scale_24x24.png"); //$NON-NLS-1$
        case FLOOR_NOT_ALIGNED:
            return IconManager.getIcon("floor_alignment_24x24.png"); //$NON-NLS-1$
        default:
            return null;
        }
    }
}
