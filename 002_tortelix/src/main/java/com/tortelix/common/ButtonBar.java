/*
 * Keeps two flags, collapsed and shown, and after every change makes each registered component
 * visible only when the bar is shown and the section expanded. The arrow button alternates between
 * expand and collapse. Each of these sets the flag, calls apply and then tells the listener.
 * build, buildCollapsed, refresh and setVisible all end in the same apply. Registered components
 * and the header stay wherever the caller laid them out; the bar only switches their visibility.
 */
package com.tortelix.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The toggle of a collapsible section of a form: a small arrow button that hides and shows the
 * components registered with it (add, addComponent, addCollapsible), and tells its
 * CollapsibleListener, if any.
 * <p>
 * The bar is placed by the caller, usually beside the section's heading (the header given to the
 * constructor, which stays where the caller put it). The arrow points right while the section is
 * collapsed and down while it is expanded. Hiding the bar itself (setVisible(false)) hides the
 * heading and the whole section with it.
 */
public class ButtonBar extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Width and height of the arrow icon in pixels; both triangles are drawn inside this square.
     */
    private static final int ARROW_SIZE = 9;

    private final JComponent header;
    private final CollapsibleListener listener;
    /**
     * Components whose visibility follows the section; only add puts them here, and the arrow
     * button is never among them.
     */
    private final List<JComponent> controlled = new ArrayList<JComponent>();
    private final JButton toggleButton;
    private boolean collapsed;
    /**
     * Mirrors setVisible so that apply keeps the section hidden while the bar itself is hidden,
     * whatever collapsed says.
     */
    private boolean shown = true;

    /**
     * A section under a heading. It starts expanded.
     *
     * @param header the heading of the section; hidden and shown with the bar
     * @param leading true puts the arrow at the leading edge of the bar, false at the trailing edge
     */
    public ButtonBar(JComponent header, boolean leading) {
        this(header, leading, false, null);
    }

    /**
     * A toggle that reports to a listener.
     *
     * @param collapsed the starting state
     * @param listener told of each change
     */
    public ButtonBar(boolean collapsed, CollapsibleListener listener) {
        this(null, true, collapsed, listener);
    }

    /**
     * A toggle that reports to a listener. It starts collapsed.
     */
    public ButtonBar(CollapsibleListener listener) {
        this(null, true, true, listener);
    }

    private ButtonBar(JComponent header, boolean leading, boolean collapsed,
                      CollapsibleListener listener) {
        super(new BorderLayout());
        this.header = header;
        this.listener = listener;
        // The starting state is set directly rather than through collapse or expand, so the
        // listener hears nothing until the first change.
        this.collapsed = collapsed;
        setOpaque(false);
        toggleButton = new JButton();
        toggleButton.setBorderPainted(false);
        toggleButton.setContentAreaFilled(false);
        toggleButton.setFocusable(false);
        toggleButton.setMargin(new Insets(0, 0, 0, 0));
        toggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // ButtonBar.this reads the field. A bare name would capture the constructor's
                // parameter, which keeps the starting state forever.
                if (ButtonBar.this.collapsed) {
                    expand();
                } else {
                    collapse();
                }
            }
        });
        // The button is the panel's only child and is not registered in controlled, so collapsing
        // never hides the arrow itself.
        super.add(toggleButton, leading ? BorderLayout.LINE_START : BorderLayout.LINE_END);
        // Gives the button its first icon, matching the starting state.
        updateArrow();
    }

    /**
     * Registers a component of the section; it is shown only while the section is expanded.
     */
    public void add(JComponent component) {
        controlled.add(component);
        // Visibility is set at once, so a component added to a collapsed or hidden section starts
        // hidden. A component added twice is listed twice, which only repeats the same setVisible.
        component.setVisible(shown && !collapsed);
    }

    /** Same as add. */
    public void addComponent(JComponent component) {
        add(component);
    }

    /** Same as add. */
    public void addCollapsible(JComponent component) {
        add(component);
    }

    /** Expands the section once its components have been added. */
    public void build() {
        // Goes through expand, so the listener is told even when the section was already expanded;
        // buildCollapsed does the same through collapse.
        expand();
    }

    /** Collapses the section once its components have been added. */
    public void buildCollapsed() {
        collapse();
    }

    /** Applies the current state again, to components added since. */
    public void refresh() {
        apply();
    }

    /** Hides the section's components and tells the listener. */
    public void collapse() {
        // The flag changes before apply and before the listener, so a listener reading the bar
        // sees the new state; toggled receives true for collapsed.
        collapsed = true;
        apply();
        if (listener != null) {
            listener.collapsed();
            listener.toggled(true);
        }
    }

    /** Shows the section's components and tells the listener. */
    public void expand() {
        collapsed = false;
        apply();
        if (listener != null) {
            listener.expanded();
            listener.toggled(false);
        }
    }

    /**
     * Hides or shows the bar together with its heading and section. Shown again, the section
     * keeps its collapsed or expanded state.
     */
    @Override
    public void setVisible(boolean visible) {
        // Stored before apply so registered components follow the bar; collapsed is left alone,
        // which is how showing the bar restores the earlier state.
        shown = visible;
        super.setVisible(visible);
        if (header != null) {
            header.setVisible(visible);
        }
        apply();
    }

    private void apply() {
        // Example: shown true and collapsed false shows the components; either flag the other way
        // hides them all.
        boolean visible = shown && !collapsed;
        for (JComponent component : controlled) {
            component.setVisible(visible);
        }
        updateArrow();
    }

    private void updateArrow() {
        // toggleButton is still null while the JPanel constructor runs
        if (toggleButton != null) {
            // A new icon each time; it points down when expanded and right when collapsed.
            toggleButton.setIcon(new ArrowIcon(!collapsed));
        }
    }

    /**
     * A filled triangle pointing right (collapsed) or down (expanded) in the text colour.
     */
    private static class ArrowIcon implements Icon {
        private final boolean down;

        ArrowIcon(boolean down) {
            this.down = down;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // A disabled component gets a gray arrow whatever its foreground.
            Color color = c.isEnabled() ? c.getForeground() : Color.GRAY;
            g.setColor(color);
            int[] xs;
            int[] ys;
            if (down) {
                // With ARROW_SIZE 9 at origin 0,0 the corners are (0,2), (8,2) and (4,7): a
                // 9-pixel base on top and the point below.
                xs = new int[] {x, x + ARROW_SIZE - 1, x + (ARROW_SIZE - 1) / 2};
                ys = new int[] {y + 2, y + 2, y + ARROW_SIZE - 2};
            } else {
                // Corners (2,0), (7,4) and (2,8): a vertical edge at x 2 and the point at mid
                // height on the right.
                xs = new int[] {x + 2, x + ARROW_SIZE - 2, x + 2};
                ys = new int[] {y, y + (ARROW_SIZE - 1) / 2, y + ARROW_SIZE - 1};
            }
            g.fillPolygon(xs, ys, 3);
        }

        public int getIconWidth() {
            return ARROW_SIZE;
        }

        public int getIconHeight() {
            return ARROW_SIZE;
        }
    }
}
