/*
 * Pairs a Paint with a per-thread StringBuilder store. The ThreadLocal starts empty, so each
 * thread's first get returns null until it sets one.
 */
package unnamed;

import android.graphics.Paint;

/** Asks a Paint whether it can draw a text; builders holds one StringBuilder per thread. */
public final class GlyphChecker {
    public static final ThreadLocal<StringBuilder> builders = new ThreadLocal<>();
    public final Paint paint;

    public GlyphChecker(Paint paint) {
        this.paint = paint;
    }
}
