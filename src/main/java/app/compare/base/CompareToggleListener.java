/*
 * Flips which of an overlay screen's two stacked views is shown on each click; it registers itself
 * on the first view only, when constructed.
 */
package app.compare.base;

import android.view.View;

/**
 * Each tap shows the other picture of an overlay screen. The hidden view gets no taps, so the
 * listener serves both views.
 */
public final class CompareToggleListener implements View.OnClickListener {

    private final BaseCompareActivity screen;

    public CompareToggleListener(BaseCompareActivity screen) {
        this.screen = screen;
        screen.firstView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Example: the first view INVISIBLE gives showFirst true, so the first is shown and the
        // second hidden; GONE also counts as hidden.
        boolean showFirst = screen.firstView().getVisibility() != View.VISIBLE;
        screen.firstView().setVisibility(showFirst ? View.VISIBLE : View.INVISIBLE);
        screen.secondView().setVisibility(showFirst ? View.INVISIBLE : View.VISIBLE);
    }
}
