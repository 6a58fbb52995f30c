/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** Colors used to draw a diagram. */
public class SwtResources {
	public Color getColor(RGB rgb) {
		return new Color(rgb);
	}

	public Color getSystemColor(int id) {
		return Display.getCurrent().getSystemColor(id);
	}
}
