/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.diagrams;

import elorn.SwtResources;
import elorn.treediagram.TreeDiagramController;

/** What an element needs to draw itself. */
public class DisplayingContext {
	protected final TreeDiagramController<?, ?> diagram;
	protected final SwtResources resources;

	public DisplayingContext(TreeDiagramController<?, ?> diagram, SwtResources resources) {
		this.diagram = diagram;
		this.resources = resources;
	}

	public SwtResources getResources() {
		return resources;
	}

	public TreeDiagramController<?, ?> getDiagram() {
		return diagram;
	}
}
