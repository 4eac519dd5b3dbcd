/*
 * Turns a triangle into an SVG polygon element with a black outline. Only the x and y of each
 * vertex are printed, so the depth value is dropped.
 */
package org.gardaria.svg;

import com.badlogic.gdx.math.Vector3;

import java.util.Locale;

public class SvgPrinter {

	// color components go from 0 to 1, a triangle without color is left unfilled
	public static String writeTriangle(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 color) {
		// Each component is scaled and then truncated. For example, 0.5 gives 127, and 1 gives
		// 255.
		String fill = color == null ? "none"
				: String.format("rgb(%d,%d,%d)", (int) (color.x * 255), (int) (color.y * 255), (int) (color.z * 255));
		// Locale.ROOT makes %f use a dot as the decimal separator, which SVG needs. Each
		// coordinate is printed with six decimals.
		return String.format(Locale.ROOT, "<polygon points=\"%f,%f %f,%f %f,%f\" fill=\"%s\" stroke=\"black\" />", v0.x,
				v0.y, v1.x, v1.y, v2.x, v2.y, fill);
	}

	public static String writeTriangle(Triangle triangle) {
		return writeTriangle(triangle.getV0(), triangle.getV1(), triangle.getV2(), triangle.getColor());
	}

}
