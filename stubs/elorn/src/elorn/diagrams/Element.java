/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.diagrams;

/** Something shown in a diagram. */
public interface Element {
}
