package c.f.a.i;

/**
 * Marker type for a dialog handed to button callbacks.
 */
public interface a {
}
