/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.treediagram;

public interface TreeElementFactory {
	TreeElement createElement(TreeDiagramController<?, Object> controller, TreeElement parent, Object model);
}
