/*
 * Collects text styling values in a map keyed by StyleKey and applies them all to a TextView in
 * one pass. applyStyles sends each entry to a protected apply method, so a subclass can change how
 * one style is applied by overriding that method alone.
 */
package ja.burhanrashid52.photoeditor;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TextViewStyler {

    /**
     * The kinds of style a value can be stored under; each value must have the type that its case
     * in applyStyles casts to.
     */
    protected enum StyleKey {
        SIZE("TextSize"),
        COLOR("TextColor"),
        GRAVITY("Gravity"),
        FONT_FAMILY("FontFamily"),
        BACKGROUND("Background"),
        TEXT_APPEARANCE("TextAppearance");

        private String label;

        StyleKey(String label) {
            this.label = label;
        }
    }

    /**
     * Holds one value per key; storing again replaces the earlier value.
     */
    private Map<StyleKey, Object> styles = new HashMap<>();

    protected void applyBackgroundColor(TextView view, int color) {
        view.setBackgroundColor(color);
    }

    protected void applyBackground(TextView view, Drawable drawable) {
        // setBackground needs API 16 (Jelly Bean); older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    protected void applyTypeface(TextView view, Typeface typeface) {
        view.setTypeface(typeface);
    }

    protected void applyGravity(TextView view, int gravity) {
        view.setGravity(gravity);
    }

    void applyStyles(TextView view) {
        // Entries are applied in the HashMap's iteration order, which follows neither insertion
        // order nor enum order.
        for (Map.Entry<StyleKey, Object> entry : styles.entrySet()) {
            switch (entry.getKey()) {
                case SIZE:
                    // The cast unboxes a stored Float; a value of any other type throws
                    // ClassCastException.
                    applyTextSize(view, (float) entry.getValue());
                    break;
                case COLOR:
                    applyTextColor(view, (int) entry.getValue());
                    break;
                case FONT_FAMILY:
                    applyTypeface(view, (Typeface) entry.getValue());
                    break;
                case GRAVITY:
                    applyGravity(view, (int) entry.getValue());
                    break;
                // A background may be a Drawable or a color int; a value of any other type is
                // skipped.
                case BACKGROUND:
                    if (entry.getValue() instanceof Drawable) {
                        applyBackground(view, (Drawable) entry.getValue());
                    } else if (entry.getValue() instanceof Integer) {
                        applyBackgroundColor(view, (int) entry.getValue());
                    }
                    break;
                case TEXT_APPEARANCE:
                    if (entry.getValue() instanceof Integer) {
                        applyTextAppearance(view, (int) entry.getValue());
                    }
                    break;
            }
        }
    }

    protected void applyTextAppearance(TextView view, int textAppearance) {
        // The overload without a context exists from API 23 (M); older releases pass the view's
        // context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextAppearance(textAppearance);
        } else {
            view.setTextAppearance(view.getContext(), textAppearance);
        }
    }

    protected void applyTextColor(TextView view, int color) {
        view.setTextColor(color);
    }

    protected void applyTextSize(TextView view, float size) {
        // Android reads this single-argument size in scaled pixels (sp).
        view.setTextSize(size);
    }

    public void setColor(int color) {
        // The int is boxed to Integer, which the COLOR case in applyStyles unboxes.
        styles.put(StyleKey.COLOR, color);
    }
}
