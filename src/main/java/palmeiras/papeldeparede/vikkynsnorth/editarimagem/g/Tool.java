/*
 * Kinds of editing tool that ToolsAdapter rows report back through OnToolSelectedListener.
 */
package palmeiras.papeldeparede.vikkynsnorth.editarimagem.g;

public enum Tool {
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER
}
