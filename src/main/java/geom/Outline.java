package geom;

/**
 * The outline a cross-section editor may hold (ProfileEditor.outline); nothing reads or sets its
 * members, so it has none.
 */
public class Outline {
}
