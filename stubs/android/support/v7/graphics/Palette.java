package android.support.v7.graphics;

/**
 * Stand-in for the support library's Palette (palette-v7 is served at no version): only the type
 * that Dashboard_000.setPalette names. Nothing calls a member of it.
 */
public final class Palette {
}
