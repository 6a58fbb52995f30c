/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.tree;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/** Gives the tree of an input: roots, children, and how each node is shown. */
public interface TreePresenter<I, E> {
	List<? extends E> getRoots(I input);

	boolean hasChildren(E element);

	List<? extends E> getChildren(E element);

	String getKey(E element);

	String getText(E element);

	Image getImage(E element);
}
