/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.geometry;

/** The affine map of one rectangle onto another, on the x axis: {scale, offset}. */
public class Transformation {
	public static float[] newTransformation(float[] from, float[] to) {
		float scale = (to[2] - to[0]) / (from[2] - from[0]);
		return new float[] {scale, to[0] - from[0] * scale};
	}

	public static float transformX(float[] tr, float x, float y) {
		return tr[0] * x + tr[1];
	}
}
