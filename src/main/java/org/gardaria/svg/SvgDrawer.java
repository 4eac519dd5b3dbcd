/*
 * Writes a scene as SVG text. begin opens an svg element sized to the camera viewport. render
 * projects every triangle of every FILLED task, sorts them, and appends one polygon for each. end
 * closes the element and returns the text. begin must run first, because render and end append to
 * the builder it creates.
 */
package org.gardaria.svg;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Comparator;

public class SvgDrawer {

	public enum RENDERING_MODE {
		FILLED;
	}

	private final ArrayList<SVGRenderingTask> renderables = new ArrayList<SVGRenderingTask>();
	private StringBuilder document;

	public void addRenderable(SVGRenderingTask task) {
		renderables.add(task);
	}

	public void begin(ProjectionCamera camera) {
		document = new StringBuilder(String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\">%n",
				Math.round(camera.viewportWidth), Math.round(camera.viewportHeight)));
	}

	public void render(ProjectionCamera camera) {

		ArrayList<Triangle> faces = new ArrayList<Triangle>();
		// Updates the camera before any projection, so that toPicture uses the camera's current
		// position.
		camera.update();

		for (SVGRenderingTask task : renderables) {
			if (task.getMode() != RENDERING_MODE.FILLED)
				continue;
			for (Geometry geometry : task.getGeometries()) {
				for (Triangle triangle : geometry.getTriangles()) {
					// toPicture rewrites its argument in place, so it is applied to the vertices
					// of the cpy() result rather than those of the geometry's own triangle.
					Triangle face = triangle.cpy();
					for (Vector3 vertex : face.getVertices())
						camera.toPicture(vertex);
					faces.add(face);
				}
			}
		}

		// Painter's order: the faces whose farthest vertex lies deepest first, so that the nearer ones cover them
		faces.sort(Comparator.comparingDouble((Triangle face) -> Math.max(face.getV0().z, Math.max(face.getV1().z, face.getV2().z)))
				.reversed());

		for (Triangle face : faces)
			document.append(SvgPrinter.writeTriangle(face)).append(System.lineSeparator());
	}

	public String end() {
		return document.append("</svg>").append(System.lineSeparator()).toString();
	}

}
