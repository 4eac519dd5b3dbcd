/*
 * Runs the program end to end and tests its parts: the scene written to an SVG file, debug
 * printouts, MeshBuilder's clipping of overlapping triangles, camera projection, draw order in
 * SvgDrawer and box meshing. printed lets tests check the standard output of code that prints.
 */
package org.gardaria.svg;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector3;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ApplicationTest {

	private static String printed(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		// The old stream is put back in finally, so a failing run cannot leave later tests
		// printing into the buffer.
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void rendersTheSceneInsideThePicture(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("scene.svg");
		Application.main(file.toString());
		String svg = Files.readString(file);

		assertTrue(svg.startsWith("<svg") && svg.trim().endsWith("</svg>"));
		assertTrue(svg.contains("fill=\"rgb(255,255,0)\" stroke=\"black\""));
		assertTrue(svg.contains("fill=\"rgb(255,0,0)\""));
		// Every decimal x,y pair in the file is a polygon point and must lie inside the 1024 by
		// 683 picture; 24 triangles of three points give 72.
		Matcher points = Pattern.compile("(-?\\d+\\.\\d+),(-?\\d+\\.\\d+)").matcher(svg);
		int count = 0;
		while (points.find()) {
			count++;
			float x = Float.parseFloat(points.group(1));
			float y = Float.parseFloat(points.group(2));
			assertTrue(x >= 0 && x <= 1024 && y >= 0 && y <= 683, points.group());
		}
		assertEquals(24 * 3, count);
	}

	@Test
	public void writesOneTriangle() {
		// \R splits on any line break; the polygon is followed by three more lines.
		String[] lines = printed(Application::testGCoords).trim().split("\\R");
		assertEquals("<polygon points=\"90.000000,20.000000 30.000000,140.000000 205.000000,180.000000\" fill=\"rgb(0,0,0)\" stroke=\"black\" />", lines[0]);
		assertEquals(4, lines.length);
	}

	@Test
	public void clipsTheDebugTriangles() {
		String out = printed(MeshBuilder::main);
		assertTrue(out.substring(out.indexOf("results!")).contains("rgb(0,255,0)"));

		// Two triangles at z -1 and -2 are passed to the clipping helpers both transformed and as
		// given, and every slice must keep a negative z like the inputs.
		Triangle big = new Triangle(new Vector3(0, 0, -1), new Vector3(8, 0, -1), new Vector3(0, 8, -1));
		Triangle small = new Triangle(new Vector3(1, 1, -2), new Vector3(3, 1, -2), new Vector3(1, 3, -2));
		Triangle flatBig = big.cpy().transform(MeshBuilder.toScreenSpace);
		ArrayList<Triangle> slices = new ArrayList<Triangle>(List.of(MeshBuilder.triangleInsideTriangle(flatBig, small.cpy().transform(MeshBuilder.toScreenSpace), big, small)));
		slices.addAll(List.of(MeshBuilder.vertexInsideTriangle(flatBig, new LineSegment(new Vector3(2, 2, 0), new Vector3(2, 10, 0)), new Vector3(2, 2, 0), big, small)));
		for (Triangle slice : slices)
			for (Vector3 v : slice.getVertices())
				assertTrue(v.z < 0, slice.toString());

		MeshBuilder.index = 4000; // as earlier scans leave it
		// The third face has its corners on one line, so it has no area.
		ArrayList<Triangle> faces = new ArrayList<Triangle>(List.of(big, small, new Triangle(new Vector3(20, 20, 0), new Vector3(21, 21, 0), new Vector3(22, 22, 0))));
		MeshBuilder builder = new MeshBuilder();
		builder.setFaces(faces);
		builder.setCamera(new ProjectionCamera(1, 60, 1, 720));
		// scanMesh works on the list it is given, and afterwards no two faces in that list may
		// overlap in screen space.
		printed(() -> builder.scanMesh(faces));
		for (Triangle face : faces)
			for (Triangle faceX : faces)
				assertTrue(face == faceX || !face.cpy().transform(MeshBuilder.toScreenSpace).overlap(faceX.cpy().transform(MeshBuilder.toScreenSpace)));
	}

	@Test
	public void cameraProjection() {
		// A 720 pixel square picture seen from z 20 toward the origin puts the origin at 360,360;
		// world up gives a smaller picture y, and a farther point gives a larger z.
		ProjectionCamera camera = new ProjectionCamera(1, 60, 1, 720);
		camera.setPosition(new Vector3(0, 0, 20));
		camera.lookAt(new Vector3());
		camera.update();

		Vector3 center = camera.toPicture(new Vector3());
		assertEquals(360, center.x, 0.01f);
		assertEquals(360, center.y, 0.01f);
		assertTrue(camera.toPicture(new Vector3(0, 1, 0)).y < center.y);
		assertTrue(camera.toPicture(new Vector3(1, 0, 0)).x > center.x);
		assertTrue(camera.toPicture(new Vector3(0, 0, -5)).z > center.z);
	}

	@Test
	public void nearerFacesAreWrittenLast() {
		ProjectionCamera camera = new ProjectionCamera(1, 60, 1, 720);
		camera.setPosition(new Vector3(0, 0, 20));
		camera.lookAt(new Vector3());

		// A red unit box sits at the origin and a larger blue box lies 5 behind it; every blue
		// polygon must come before any red one, so the nearer faces are painted over the farther
		// ones.
		Box near = new Box(new Vector3(), new Vector3(1, 1, 1));
		near.setColor(new Vector3(1, 0, 0));
		near.defineMesh(1);
		Box far = new Box(new Vector3(0, 0, -5), new Vector3(3, 3, 3));
		far.setColor(new Vector3(0, 0, 1));
		far.defineMesh(1);

		SvgDrawer drawer = new SvgDrawer();
		drawer.addRenderable(new SVGRenderingTask(SvgDrawer.RENDERING_MODE.FILLED, near, far));
		drawer.begin(camera);
		drawer.render(camera);
		String svg = drawer.end();

		assertTrue(svg.lastIndexOf("rgb(0,0,255)") < svg.indexOf("rgb(255,0,0)"));
	}

	@Test
	public void boxMesh() {
		// Half sizes of 1, 0.5 and 1 put every vertex on a corner. Six faces of two triangles give
		// 12, and at level 2 each triangle becomes six, 72 in all.
		Box box = new Box(new Vector3(), new Vector3(2, 1, 2));
		box.defineMesh(1);
		assertEquals(12, box.getTriangles().size());
		for (Triangle face : box.getTriangles())
			for (Vector3 v : face.getVertices())
				assertTrue(Math.abs(v.x) == 1 && Math.abs(v.y) == 0.5f && Math.abs(v.z) == 1);

		Box fine = new Box(new Vector3(), new Vector3(2, 1, 2));
		fine.defineMesh(2);
		assertEquals(72, fine.getTriangles().size());
	}

}
