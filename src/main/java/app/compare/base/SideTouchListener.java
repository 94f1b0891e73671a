/*
 * Mirrors pan and zoom between a compare screen's two views: the listener for one index forwards
 * each event to its own view, then copies that view's scale and centre onto the other.
 */
package app.compare.base;

import android.view.MotionEvent;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Lets the touched view pan and zoom as usual, then sets the other view to its scale and centre.
 * Index 0 is the first view, 1 the second.
 */
public class SideTouchListener implements View.OnTouchListener {

    private final int index;
    private final BaseCompareActivity screen;

    public SideTouchListener(int index, BaseCompareActivity screen) {
        this.index = index;
        this.screen = screen;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SubsamplingScaleImageView touched = index == 0 ? screen.firstView() : screen.secondView();
        SubsamplingScaleImageView other = index == 0 ? screen.secondView() : screen.firstView();
        touched.onTouchEvent(event);
        other.setScaleAndCenter(touched.getScale(), touched.getCenter());
        // Returning true consumes every event, so only the forwarded onTouchEvent reacts to it.
        return true;
    }
}
