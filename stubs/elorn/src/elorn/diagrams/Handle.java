/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.diagrams;

/** A handle of an element; the stand-in has none, so elements receive null. */
public class Handle {
}
