/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.tree;

public interface ControllerListener {
	void handleControllerEvent(ControllerEvent event);
}
