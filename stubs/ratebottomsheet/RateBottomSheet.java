package ratebottomsheet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratatix.ditto.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Stand-in for the rating-sheet library (not served): the bottom sheet that asks for a rating.
 * "Rate" opens the store page and stops the prompt, "Later" sets the remind time to now, and "No"
 * stops the prompt.
 */
public final class RateBottomSheet extends BottomSheetDialogFragment {

    /** Told the choice made: 0 rate, 1 later, 2 no. */
    public interface OnChoiceListener {
        void onChoice(int choice);
    }

    private final OnChoiceListener listener;

    public RateBottomSheet() {
        this(null);
    }

    public RateBottomSheet(OnChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.rate_title);
        sheet.addView(title);
        int[] labels = {R.string.rate_now, R.string.rate_later, R.string.rate_never};
        for (int i = 0; i < labels.length; i++) {
            final int choice = i;
            Button button = new Button(context);
            button.setText(labels[i]);
            button.setOnClickListener(v -> choose(choice));
            sheet.addView(button);
        }
        return sheet;
    }

    private void choose(int choice) {
        Context context = requireContext();
        SharedPreferences.Editor editor = RateConditions.preferences(context).edit();
        if (choice == 1) {
            editor.putLong("pref_rate_remind_interval", System.currentTimeMillis());
        } else {
            editor.putBoolean("pref_rate_is_agree_show_bottom_sheet", false);
        }
        editor.apply();
        if (choice == 0) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        }
        if (listener != null) {
            listener.onChoice(choice);
        }
        dismiss();
    }
}
