package c.f.a.j;

import c.f.a.c_2;

/**
 * A button's label, icon resource and the callback run when it is pressed.
 */
public class a {

    public String a;
    public int b;
    public c_2.a c;

    public a(String label, int iconResId,
             c_2.a callback) {
        a = label;
        this.b = iconResId;
        c = callback;
    }
}
