/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.graphics;

import org.eclipse.swt.graphics.Color;

/** Wraps an SWT GC. */
public class GC {
	protected final org.eclipse.swt.graphics.GC gc;

	public GC(org.eclipse.swt.graphics.GC gc) {
		this.gc = gc;
	}

	public Color getBackground() {
		return gc.getBackground();
	}

	public Color getForeground() {
		return gc.getForeground();
	}

	public void setBackground(Color c) {
		gc.setBackground(c);
	}

	public void setForeground(Color c) {
		gc.setForeground(c);
	}

	public void setLineWidth(int w) {
		gc.setLineWidth(w);
	}

	public void fillGradientRectangle(int x, int y, int w, int h, boolean vertical) {
		gc.fillGradientRectangle(x, y, w, h, vertical);
	}

	public void drawRectangle(int x, int y, int w, int h) {
		gc.drawRectangle(x, y, w, h);
	}

	public void drawText(String s, int x, int y, boolean transparent) {
		gc.drawText(s, x, y, transparent);
	}

	public int getFontHeight() {
		return gc.getFontMetrics().getHeight();
	}
}
