// Stand-in here for codemybrainsout's RatingDialog (com.codemybrainsout.rating:ratingdialog, "smart app rate",
// JitPack only, not served by any registry available to this build): real package, class and member names,
// only what gerant_main uses. Like the library it shows itself once every `session` starts (counted in the
// "RatingDialog" preferences) and never again after "never" or a rating; its layout is built in code.
package com.codemybrainsout.ratingdialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

public class RatingDialog extends AppCompatDialog implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    private static final String SESSION_COUNT = "session_count";
    private static final String SHOW_NEVER = "show_never";
    private final String MyPrefs = "RatingDialog";

    private final Context context;
    private final Builder builder;
    private SharedPreferences sharedpreferences;
    private TextView tvTitle, tvNegative, tvPositive;
    private RatingBar ratingBar;
    private final float threshold;
    private final int session;
    private boolean thresholdPassed = true;

    public RatingDialog(Context context, Builder builder) {
        super(context);
        this.context = context;
        this.builder = builder;
        this.session = builder.session;
        this.threshold = builder.threshold;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        tvTitle = new TextView(context);
        tvTitle.setText(builder.title);
        tvTitle.setTextSize(18);
        // With no color given, the title keeps the theme's text color in this stub; the library
        // falls back to black instead.
        if (builder.titleTextColor != 0) {
            tvTitle.setTextColor(ContextCompat.getColor(context, builder.titleTextColor));
        }
        root.addView(tvTitle);

        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setOnRatingBarChangeListener(this);
        root.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        tvNegative = new Button(context);
        tvNegative.setText(builder.negativeText);
        if (builder.negativeTextColor != 0) {
            tvNegative.setTextColor(ContextCompat.getColor(context, builder.negativeTextColor));
        }
        tvNegative.setOnClickListener(this);
        tvPositive = new Button(context);
        tvPositive.setText(builder.positiveText);
        if (builder.positiveTextColor != 0) {
            tvPositive.setTextColor(ContextCompat.getColor(context, builder.positiveTextColor));
        }
        tvPositive.setOnClickListener(this);
        buttons.addView(tvNegative);
        buttons.addView(tvPositive);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void onClick(View view) {
        if (view == tvNegative) {
            // "never": the dialog does not come back
            dismiss();
            showNever();
        } else if (view == tvPositive) {
            // "not now"
            dismiss();
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
        if (ratingBar.getRating() >= threshold) {
            thresholdPassed = true;
            if (builder.ratingThresholdClearedListener != null) {
                builder.ratingThresholdClearedListener.onThresholdCleared(this, ratingBar.getRating(), thresholdPassed);
            } else {
                openPlaystore();
                dismiss();
            }
        } else {
            thresholdPassed = false;
            if (builder.ratingThresholdFailedListener != null) {
                builder.ratingThresholdFailedListener.onThresholdFailed(this, ratingBar.getRating(), thresholdPassed);
            } else {
                openForm();
            }
        }
        if (builder.ratingDialogListener != null) {
            builder.ratingDialogListener.onRatingSelected(ratingBar.getRating(), thresholdPassed);
        }
        showNever();
    }

    private void openPlaystore() {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Impossible d'ouvrir le Play Store", Toast.LENGTH_SHORT).show();
        }
    }

    /** Below the threshold: asks for a written suggestion instead of a store review. */
    private void openForm() {
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView formTitle = new TextView(context);
        formTitle.setText(builder.formTitle);
        final EditText feedback = new EditText(context);
        feedback.setHint(builder.feedbackFormHint);
        Button submit = new Button(context);
        submit.setText(builder.submitText);
        Button cancel = new Button(context);
        cancel.setText(builder.cancelText);
        submit.setOnClickListener(v -> {
            String text = feedback.getText().toString().trim();
            // This stub ignores an empty suggestion silently. The library also refuses it, but
            // first plays a shake animation on the text field.
            if (text.isEmpty()) {
                return;
            }
            if (builder.ratingDialogFormListener != null) {
                builder.ratingDialogFormListener.onFormSubmitted(text);
            }
            dismiss();
        });
        cancel.setOnClickListener(v -> dismiss());
        form.addView(formTitle);
        form.addView(feedback);
        form.addView(submit);
        form.addView(cancel);
        setContentView(form);
    }

    /** Shows the dialog only when this start is the `session`-th one since it last showed. */
    @Override
    public void show() {
        if (checkIfSessionMatches(session)) {
            super.show();
        }
    }

    private boolean checkIfSessionMatches(int session) {
        if (session == 1) {
            return true;
        }
        sharedpreferences = context.getSharedPreferences(MyPrefs, Context.MODE_PRIVATE);
        if (sharedpreferences.getBoolean(SHOW_NEVER, false)) {
            return false;
        }
        int count = sharedpreferences.getInt(SESSION_COUNT, 1);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if (session == count) {
            editor.putInt(SESSION_COUNT, 1);
            editor.commit();
            return true;
        } else if (session > count) {
            count++;
            editor.putInt(SESSION_COUNT, count);
            editor.commit();
            return false;
        } else {
            editor.putInt(SESSION_COUNT, 2);
            editor.commit();
            return false;
        }
    }

    private void showNever() {
        sharedpreferences = context.getSharedPreferences(MyPrefs, Context.MODE_PRIVATE);
        sharedpreferences.edit().putBoolean(SHOW_NEVER, true).commit();
    }

    public static class Builder {
        private final Context context;
        private String title, positiveText, negativeText, playstoreUrl;
        /**
         * These four texts stay null unless set, so the form shows empty texts in this stub. The
         * library's Builder fills them with default strings from its own resources.
         */
        private String formTitle, submitText, cancelText, feedbackFormHint;
        private int positiveTextColor, negativeTextColor, titleTextColor;
        private RatingThresholdClearedListener ratingThresholdClearedListener;
        private RatingThresholdFailedListener ratingThresholdFailedListener;
        private RatingDialogFormListener ratingDialogFormListener;
        private RatingDialogListener ratingDialogListener;
        private int session = 1;
        private float threshold = 1;

        public interface RatingThresholdClearedListener {
            void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        public interface RatingThresholdFailedListener {
            void onThresholdFailed(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        public interface RatingDialogListener {
            void onRatingSelected(float rating, boolean thresholdCleared);
        }

        public Builder(Context context) {
            this.context = context;
            this.playstoreUrl = "market://details?id=" + context.getPackageName();
            this.title = "Comment trouvez-vous l'application ?";
            this.positiveText = "Plus tard";
            this.negativeText = "Jamais";
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder positiveButtonText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeButtonText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder positiveButtonTextColor(int positiveTextColor) {
            this.positiveTextColor = positiveTextColor;
            return this;
        }

        public Builder negativeButtonTextColor(int negativeTextColor) {
            this.negativeTextColor = negativeTextColor;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            this.feedbackFormHint = formHint;
            return this;
        }

        public Builder formSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder formCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder playstoreUrl(String playstoreUrl) {
            this.playstoreUrl = playstoreUrl;
            return this;
        }

        public Builder onThresholdCleared(RatingThresholdClearedListener ratingThresholdClearedListener) {
            this.ratingThresholdClearedListener = ratingThresholdClearedListener;
            return this;
        }

        public Builder onThresholdFailed(RatingThresholdFailedListener ratingThresholdFailedListener) {
            this.ratingThresholdFailedListener = ratingThresholdFailedListener;
            return this;
        }

        public Builder onRatingChanged(RatingDialogListener ratingDialogListener) {
            this.ratingDialogListener = ratingDialogListener;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener ratingDialogFormListener) {
            this.ratingDialogFormListener = ratingDialogFormListener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(context, this);
        }
    }
}
