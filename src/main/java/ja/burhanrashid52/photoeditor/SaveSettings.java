/*
 * Holds immutable options made by Builder. Both options default to true, so a plain new
 * Builder().build() keeps transparency and clears the editor after saving. The getters are
 * package-private and are read by PhotoEditor.saveAsFile.
 */
package ja.burhanrashid52.photoeditor;

/**
 * How PhotoEditor saves: whether the added views are cleared once they are in the saved picture,
 * and whether the picture keeps its transparent pixels (else it is flattened on white).
 */
public class SaveSettings {
    private final boolean clearViewsEnabled;
    private final boolean transparencyEnabled;

    private SaveSettings(Builder builder) {
        clearViewsEnabled = builder.clearViewsEnabled;
        transparencyEnabled = builder.transparencyEnabled;
    }

    boolean isClearViewsEnabled() {
        return clearViewsEnabled;
    }

    boolean isTransparencyEnabled() {
        return transparencyEnabled;
    }

    public static class Builder {
        /**
         * The defaults apply to any option the caller does not set.
         */
        private boolean clearViewsEnabled = true;
        private boolean transparencyEnabled = true;

        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            this.clearViewsEnabled = clearViewsEnabled;
            return this;
        }

        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            this.transparencyEnabled = transparencyEnabled;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
