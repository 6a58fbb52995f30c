/* Stand-in for the elorn diagram toolkit (tree part only), written for Elbemex: not the real library. */
package elorn.geometry;

/** Rectangles are float[4]: x1, y1, x2, y2. */
public class Geometry {
	public static float[] copyPoints(float[] points) {
		return points.clone();
	}

	public static boolean rectangleContainsPoint(float[] r, float x, float y) {
		return x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
	}

	public static boolean rectangleContainsPoint(float[] r, float[] p) {
		return rectangleContainsPoint(r, p[0], p[1]);
	}

	/** A null rectangle merges into whatever is merged with it. */
	public static void setNullRectangle(float[] r) {
		r[0] = r[1] = Float.MAX_VALUE;
		r[2] = r[3] = -Float.MAX_VALUE;
	}

	public static void rectangleMergeWithRectangle(float[] r, float[] r2) {
		r[0] = Math.min(r[0], r2[0]);
		r[1] = Math.min(r[1], r2[1]);
		r[2] = Math.max(r[2], r2[2]);
		r[3] = Math.max(r[3], r2[3]);
	}
}
