package ratebottomsheet;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the rating-sheet library (not served): its conditions. Building it records the
 * install time once and counts one launch.
 */
public final class RateConditions {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public final SharedPreferences preferences;

    public RateConditions(Context context) {
        preferences = preferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains("pref_rate_install_days")) {
            editor.putLong("pref_rate_install_days", System.currentTimeMillis());
        }
        editor.putInt("pref_rate_cpt_launch_times", preferences.getInt("pref_rate_cpt_launch_times", 0) + 1);
        editor.apply();
    }

    /** Whether the given number of days has passed since the time {@code since} in ms. */
    public boolean daysPassed(long since, int days) {
        return System.currentTimeMillis() - since >= days * DAY_MS;
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("rate_bottom_sheet", Context.MODE_PRIVATE);
    }
}
