/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.treediagram;

import elorn.SwtResources;
import elorn.diagrams.DisplayingContext;
import elorn.diagrams.EditingContext;
import elorn.diagrams.Element;
import elorn.graphics.GC;
import elorn.tree.ControllerEvent;
import elorn.tree.ControllerListener;
import elorn.tree.TreePresenter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Shows the tree of its presenter on a canvas: one element per node, one under the other, the
 * presenter's text beside each. A click goes to the element under it and is told to the listeners
 * as a selection (type 2) of that element's node, or of null.
 */
public class TreeDiagramController<I, E> {
	protected final Composite canvas;
	protected final TreePresenter<I, E> presenter;
	protected TreeElementFactory factory;
	protected final SwtResources resources;
	protected final List<ControllerListener> listeners = new ArrayList<ControllerListener>();
	protected final List<TreeElement> elements = new ArrayList<TreeElement>();

	public TreeDiagramController(Composite canvas, TreePresenter<I, E> presenter, TreeElementFactory factory,
			Class<? extends SwtResources> resourcesClass) {
		this.canvas = canvas;
		this.presenter = presenter;
		this.factory = factory;
		try {
			this.resources = resourcesClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
		canvas.addListener(SWT.Paint, this::paint);
		canvas.addListener(SWT.MouseDown, this::mouseDown);
		canvas.addListener(SWT.MouseHover, this::mouseHover);
	}

	public Composite getCanvas() {
		return canvas;
	}

	public TreePresenter<I, E> getPresenter() {
		return presenter;
	}

	public List<TreeElement> getElements() {
		return elements;
	}

	public void setElementFactory(TreeElementFactory factory) {
		this.factory = factory;
	}

	public void addListener(ControllerListener listener) {
		listeners.add(listener);
	}

	public void setInput(I input) {
		elements.clear();
		float[] y = {20};
		for (E root : presenter.getRoots(input)) {
			TreeElement el = add(null, root, 10, y);
			if (presenter.hasChildren(root))
				for (E child : presenter.getChildren(root))
					add(el, child, 30, y);
		}
		canvas.redraw();
	}

	@SuppressWarnings("unchecked")
	private TreeElement add(TreeElement parent, E node, float x, float[] y) {
		TreeElement el = factory.createElement((TreeDiagramController<?, Object>) this, parent, node);
		el.setReferencePoint(new float[] {x, y[0]});
		y[0] += el.getTotalHeight() + 4;
		elements.add(el);
		return el;
	}

	/** Puts back the canvas colors after an element changed them. */
	public void resetGc(GC gc, DisplayingContext context) {
		gc.setBackground(canvas.getBackground());
		gc.setForeground(canvas.getForeground());
	}

	@SuppressWarnings("unchecked")
	void paint(Event e) {
		GC gc = new GC(e.gc);
		DisplayingContext context = new DisplayingContext(this, resources);
		float[] r = new float[4];
		for (TreeElement el : elements) {
			el.display(gc, context);
			resetGc(gc, context);
			el.getBounds(r, context);
			gc.drawText(presenter.getText((E) el.getModel()), Math.round(r[2]) + 6,
					Math.round((r[1] + r[3]) / 2 - gc.getFontHeight() / 2f), true);
		}
	}

	TreeElement elementAt(float[] p, EditingContext context) {
		List<Element> hits = new ArrayList<Element>();
		for (TreeElement el : elements)
			el.hitTesting(p, null, 0, hits, context);
		return hits.isEmpty() ? null : (TreeElement) hits.get(0);
	}

	void mouseDown(Event e) {
		float[] p = {e.x, e.y};
		EditingContext context = new EditingContext(this, resources, p);
		TreeElement el = elementAt(p, context);
		if (el != null)
			el.click(null, p, context);
		ControllerEvent event = new ControllerEvent(2, el == null ? null : el.getModel());
		for (ControllerListener l : listeners)
			l.handleControllerEvent(event);
		canvas.redraw();
	}

	void mouseHover(Event e) {
		float[] p = {e.x, e.y};
		EditingContext context = new EditingContext(this, resources, p);
		TreeElement el = elementAt(p, context);
		if (el == null || !el.toolTipRequest(p, context))
			canvas.setToolTipText(null);
	}
}
