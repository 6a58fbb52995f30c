/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.treediagram;

import elorn.diagrams.DisplayingContext;
import elorn.diagrams.EditingContext;
import elorn.diagrams.Element;
import elorn.diagrams.Handle;
import elorn.graphics.GC;

import java.util.List;

/** The element shown for one node of a tree. */
public interface TreeElement extends Element {
	Object getModel();

	float getTotalHeight();

	void setReferencePoint(float[] point);

	void display(GC gc, DisplayingContext context);

	void getBounds(float[] boundingRectangle, DisplayingContext context);

	void hitTesting(float[] detectionPoint, float[] selectionAreaRectangle, int type, List<Element> resultList,
			EditingContext context);

	boolean toolTipRequest(float[] point, EditingContext context);

	void click(Handle handle, float[] point, EditingContext context);
}
