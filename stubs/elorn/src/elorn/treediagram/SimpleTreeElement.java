/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.treediagram;

import elorn.diagrams.DisplayingContext;
import elorn.diagrams.EditingContext;
import elorn.diagrams.Element;
import elorn.diagrams.Handle;
import elorn.graphics.GC;

import java.util.List;

/** A node drawn as a small box at its reference point; its whole row answers the mouse. */
public class SimpleTreeElement implements TreeElement {
	protected final TreeDiagramController<?, Object> controller;
	protected final TreeElement parent;
	protected final Object model;
	protected float[] point = {0, 0};

	public SimpleTreeElement(TreeDiagramController<?, Object> controller, TreeElement parent, Object model) {
		this.controller = controller;
		this.parent = parent;
		this.model = model;
	}

	public Object getModel() {
		return model;
	}

	public float getHeight() {
		return 16;
	}

	public float getTotalHeight() {
		return getHeight() + 4;
	}

	public void setReferencePoint(float[] point) {
		this.point = point;
	}

	public void display(GC gc, DisplayingContext context) {
		float[] r = new float[4];
		getBounds(r, context);
		gc.drawRectangle(Math.round(r[0]), Math.round(r[1]), Math.round(r[2] - r[0]), Math.round(r[3] - r[1]));
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		boundingRectangle[0] = point[0];
		boundingRectangle[1] = point[1] - 5;
		boundingRectangle[2] = point[0] + 10;
		boundingRectangle[3] = point[1] + 5;
	}

	public void hitTesting(float[] detectionPoint, float[] selectionAreaRectangle, int type, List<Element> resultList,
			EditingContext context) {
		float half = getTotalHeight() / 2;
		if (detectionPoint[0] >= point[0] && Math.abs(detectionPoint[1] - point[1]) < half)
			resultList.add(this);
	}

	public boolean toolTipRequest(float[] point, EditingContext context) {
		return false;
	}

	public void click(Handle handle, float[] point, EditingContext context) {
	}
}
