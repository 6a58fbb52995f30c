/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.graphics;

public class DrawingKit {
	/** Draws s from x, centred vertically on y; the alignment is not used by the stand-in. */
	public static void drawStringAligned(GC gc, String s, float x, float y, int alignment, boolean transparent) {
		gc.drawText(s, Math.round(x), Math.round(y - gc.getFontHeight() / 2f), transparent);
	}
}
