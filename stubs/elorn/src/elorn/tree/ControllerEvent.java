/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.tree;

/** An event of a controller; type 2 is a selection change whose source is the selected node. */
public class ControllerEvent {
	public final int type;
	public final Object source;

	public ControllerEvent(int type, Object source) {
		this.type = type;
		this.source = source;
	}
}
