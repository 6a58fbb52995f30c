/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.diagrams;

import elorn.SwtResources;
import elorn.treediagram.TreeDiagramController;

/** What an element needs to react to the mouse. */
public class EditingContext extends DisplayingContext {
	protected final float[] mousePoint;

	public EditingContext(TreeDiagramController<?, ?> diagram, SwtResources resources, float[] mousePoint) {
		super(diagram, resources);
		this.mousePoint = mousePoint;
	}

	public float[] getMousePoint() {
		return mousePoint;
	}

	public void invalidate(Element element) {
		diagram.getCanvas().redraw();
	}

	public void showBalloon(String text) {
		diagram.getCanvas().setToolTipText(text);
	}
}
