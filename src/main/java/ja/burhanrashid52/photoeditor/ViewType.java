package ja.burhanrashid52.photoeditor;

/**
 * Kinds of things the editor puts on the picture.
 */
public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
