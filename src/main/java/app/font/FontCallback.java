/*
 * Single-method interface, so a lambda can take FontLoader's FontResult.
 */
package app.font;

/**
 * Receives the outcome of a font request made through FontLoader.
 */
interface FontCallback {
    void onResult(FontLoader.FontResult result);
}
