/*
 * Builds a confirm dialog in code. The setters only store an icon, texts, colour resource ids,
 * button labels, listeners and cancelability. build() then creates a Dialog holding a vertical
 * column of icon, title, message and description, followed by a row of two equal-width buttons,
 * and show() displays it. build() must run before show(), because show() uses the dialog that
 * build() creates. Setter calls made after build() do not change an already built dialog until
 * build() runs again, and that creates a new Dialog.
 */
package dialog.confirm;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ConfirmDialogBuilder {

    private Activity activity;
    /**
     * Stays null until build() runs, so calling show() first throws NullPointerException.
     */
    private Dialog dialog;

    private Drawable icon;
    private String title;
    private String message;
    private String description;
    private String negativeButtonText;
    private String positiveButtonText;
    /**
     * The colours are colour resource ids, not ARGB values; 0, the default, keeps the platform
     * colour.
     */
    private int titleColor;
    private int messageColor;
    private int descriptionColor;
    private int negativeButtonColor;
    private int positiveButtonColor;
    private boolean cancelable = true;
    /**
     * The listeners may stay null, and the button then does nothing when tapped.
     */
    private DialogCancelListener negativeListener;
    private DialogContinueListener positiveListener;

    public ConfirmDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public ConfirmDialogBuilder setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public ConfirmDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialogBuilder setTitleColor(int color) {
        this.titleColor = color;
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialogBuilder setMessageColor(int color) {
        this.messageColor = color;
        return this;
    }

    public ConfirmDialogBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Alias of setDescription; setCancelText, setContinueText and the other alias setters forward
     * in the same way.
     */
    public ConfirmDialogBuilder setDetailText(String description) {
        return setDescription(description);
    }

    public ConfirmDialogBuilder setDetailColor(int color) {
        this.descriptionColor = color;
        return this;
    }

    public ConfirmDialogBuilder setNegativeButtonText(String text) {
        this.negativeButtonText = text;
        return this;
    }

    public ConfirmDialogBuilder setCancelText(String text) {
        return setNegativeButtonText(text);
    }

    public ConfirmDialogBuilder setNegativeButtonColor(int color) {
        this.negativeButtonColor = color;
        return this;
    }

    public ConfirmDialogBuilder setCancelColor(int color) {
        return setNegativeButtonColor(color);
    }

    public ConfirmDialogBuilder setNegativeListener(DialogCancelListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public ConfirmDialogBuilder setPositiveButtonText(String text) {
        this.positiveButtonText = text;
        return this;
    }

    public ConfirmDialogBuilder setContinueText(String text) {
        return setPositiveButtonText(text);
    }

    public ConfirmDialogBuilder setPositiveButtonColor(int color) {
        this.positiveButtonColor = color;
        return this;
    }

    public ConfirmDialogBuilder setContinueColor(int color) {
        return setPositiveButtonColor(color);
    }

    public ConfirmDialogBuilder setPositiveListener(DialogContinueListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialogBuilder setContinueListener(DialogContinueListener listener) {
        return setPositiveListener(listener);
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ConfirmDialogBuilder build() {
        dialog = new Dialog(activity);
        // Removes the title bar; this must happen before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);

        // Padding is 16 dp converted to pixels, e.g. 32 px at density 2.0.
        int padding = dp(16);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        ImageView iconView = new ImageView(activity);
        // A null icon still leaves an empty 64 dp square at the top.
        iconView.setImageDrawable(icon);
        layout.addView(iconView, new LinearLayout.LayoutParams(dp(64), dp(64)));

        TextView titleView = addText(layout, title, titleColor);
        // Size 20 is in sp, the default unit of the single-argument setTextSize.
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // The message and description views are added even when their text is null, which leaves
        // blank padded lines.
        addText(layout, message, messageColor);
        addText(layout, description, descriptionColor);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, padding, 0, 0);
        // The negative button is added first, so in a left-to-right layout it sits on the left and
        // the positive button on the right.
        Button negativeButton = addButton(buttons, negativeButtonText, negativeButtonColor);
        Button positiveButton = addButton(buttons, positiveButtonText, positiveButtonColor);
        layout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The listener fields are read at click time, so a listener set after build() still takes
        // effect. Tapping never dismisses the dialog by itself, so the listener must do that.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (negativeListener != null) {
                    negativeListener.onClick(view, dialog);
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positiveListener != null) {
                    positiveListener.onClick(view, dialog);
                }
            }
        });

        dialog.setContentView(layout);
        // Returning this lets a caller write build().show().
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView addText(LinearLayout layout, String text, int color) {
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, dp(8), 0, 0);
        textView.setText(text);
        // Colour 0 skips the lookup, since ContextCompat.getColor would throw
        // Resources.NotFoundException for id 0.
        if (color != 0) {
            textView.setTextColor(ContextCompat.getColor(activity, color));
        }
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private Button addButton(LinearLayout layout, String text, int color) {
        Button button = new Button(activity);
        button.setText(text);
        if (color != 0) {
            // setBackgroundColor replaces the button's whole background drawable, including its
            // shape and its pressed-state feedback.
            button.setBackgroundColor(ContextCompat.getColor(activity, color));
        }
        // Width 0 with weight 1 splits the row equally between the two buttons, each with a 4 dp
        // margin on the left and right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(dp(4), 0, dp(4), 0);
        layout.addView(button, params);
        return button;
    }

    private int dp(int value) {
        // The cast truncates toward zero, e.g. 64 dp at density 1.33 is 85.12 and becomes 85 px.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
