package c.f.a.j;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;

/**
 * A button's label, icon resource and the callback run when it is pressed.
 */
public class a {

    public String a;
    public int b;
    public AbstractDialog.OnClickListener c;

    public a(String label, int iconResId,
             AbstractDialog.OnClickListener callback) {
        a = label;
        this.b = iconResId;
        c = callback;
    }
}
