/*
 * Reuses the side-by-side listener unchanged for the overlay screen, with the same index and
 * screen.
 */
package app.compare.base;

/**
 * The overlay keeps its two views aligned the same way as the side-by-side screen.
 */
public final class OverlayTouchListener extends SideTouchListener {

    public OverlayTouchListener(int index, BaseCompareActivity screen) {
        super(index, screen);
    }
}
