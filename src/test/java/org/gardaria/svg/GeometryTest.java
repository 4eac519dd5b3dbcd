/*
 * Checks the geometry types on small shapes with round coordinates, so each expected value can be
 * worked out by hand: line and segment distance and intersection, plane intersection, and triangle
 * containment, overlap and tesselation.
 */
package org.gardaria.svg;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

public class GeometryTest {

	@Test
	public void lineDistanceAndIntersection() {
		// A Line is a point and a direction, as the crossing at (1,0,0) shows; (0,0,3) lies 3 off
		// the diagonal, straight out along z.
		Line diagonal = new Line(new Vector3(0, 0, 0), new Vector3(10, 10, 0));
		assertEquals(0, diagonal.dst(new Vector3(2, 2, 0)), 0.01f);
		assertEquals(3, diagonal.dst(new Vector3(0, 0, 3)), 0.01f);

		Line xAxis = new Line(new Vector3(), new Vector3(1, 0, 0));
		assertTrue(new Vector3(1, 0, 0).epsilonEquals((Vector3) xAxis.intersect(new Line(new Vector3(1, -1, 0), new Vector3(0, 1, 0))), 0.01f));
		// A parallel line at y 1 and a skew line at z 1 both give null.
		assertNull(xAxis.intersect(new Line(new Vector3(0, 1, 0), new Vector3(2, 0, 0))));
		assertNull(xAxis.intersect(new Line(new Vector3(0, 1, 1), new Vector3(0, 1, 0))));
		assertTrue(xAxis.contains(new Vector3(-2, 0, 0)));
		// A line lying on above but running the other way still yields a point, whose y is 1.
		Line above = new Line(new Vector3(0, 1, 0), new Vector3(1, 0, 0));
		assertEquals(1, ((Vector3) above.intersect(new Line(new Vector3(5, 1, 0), new Vector3(-2, 0, 0)))).y, 0.01f);
	}

	@Test
	public void planeIntersections() {
		// A plane is a point and a normal: z = 0 meets x = 2 along y, in either direction, through
		// (2,0,0).
		Plane ground = new Plane(new Vector3(5, 5, 0), new Vector3(0, 0, 1));
		Line line = (Line) ground.intersects(new Plane(new Vector3(2, 5, 5), new Vector3(1, 0, 0)));
		assertTrue(line.getPoint().epsilonEquals(2, 0, 0, 1e-4f));
		assertTrue(line.getDirection().isCollinear(Vector3.Y) || line.getDirection().isCollinearOpposite(Vector3.Y));

		// A parallel plane gives null, and a coincident one, even with its normal flipped, is
		// returned itself.
		assertNull(ground.intersects(new Plane(new Vector3(0, 0, 1), new Vector3(0, 0, 1))));
		Plane same = new Plane(new Vector3(1, 1, 0), new Vector3(0, 0, -1));
		assertSame(same, ground.intersects(same));
	}

	@Test
	public void triangleContainsPoints() {
		Triangle t = new Triangle(new Vector3(0, 0, 0), new Vector3(1, 0, 0), new Vector3(0, 1, 0));
		// true leaves the boundary out, so the corner counts only with false; (0.6,0.6) is outside
		// because 0.6 + 0.6 > 1.
		assertTrue(t.contains(new Vector3(0.2f, 0.2f, 0), true));
		assertFalse(t.contains(new Vector3(0.6f, 0.6f, 0), false));
		assertTrue(t.contains(new Vector3(0, 0, 0), false));
		assertFalse(t.contains(new Vector3(0, 0, 0), true));

		Triangle main = new Triangle(new Vector3(-0.5f, 1, 0.5f), new Vector3(0.5f, -1, 0.5f), new Vector3(0.5f, 1, 0.5f));
		// The point's x lies within the triangle's span, but its y is just over the top edge at y
		// = 1, so it is outside.
		assertFalse(main.contains(new Vector3(-0.40990990990990983f, 1.0180180180180183f, 0.5f), false));
	}

	@Test
	public void triangleOverlap() {
		Triangle t = new Triangle(new Vector3(0, 0, 0), new Vector3(4, 0, 0), new Vector3(0, 4, 0));
		// The cases are partly covered, wholly inside and apart, and the same shape raised to z 1
		// does not overlap. piercing crosses z 0 along x 1 from y 1 to 1.5, which is inside t.
		assertTrue(t.overlap(new Triangle(new Vector3(1, 1, 0), new Vector3(5, 1, 0), new Vector3(1, 5, 0))));
		assertTrue(t.overlap(new Triangle(new Vector3(0.5f, 0.5f, 0), new Vector3(1, 0.5f, 0), new Vector3(0.5f, 1, 0))));
		assertFalse(t.overlap(new Triangle(new Vector3(5, 5, 0), new Vector3(9, 5, 0), new Vector3(5, 9, 0))));
		assertFalse(t.overlap(new Triangle(new Vector3(1, 1, 1), new Vector3(5, 1, 1), new Vector3(1, 5, 1))));
		Triangle piercing = new Triangle(new Vector3(1, 1, -1), new Vector3(1, 1, 1), new Vector3(1, 2, 1));
		assertTrue(t.intersect(piercing) && piercing.intersect(t));
	}

	@Test
	public void triangleTesselation() {
		// The fourth vector is the colour. Level 1 keeps the triangle whole, and level 3 gives 36
		// pieces that share its colour object and sum to its area of 18.
		Triangle t = new Triangle(new Vector3(0, 0, 0), new Vector3(6, 0, 0), new Vector3(0, 6, 0), new Vector3(1, 0, 0));
		ArrayList<Triangle> out = new ArrayList<Triangle>();
		t.tesselate(1, out);
		assertEquals(1, out.size());
		out.clear();
		t.tesselate(3, out);
		assertEquals(36, out.size());
		float area = 0;
		for (Triangle piece : out) {
			area += piece.getArea();
			assertSame(t.getColor(), piece.getColor());
		}
		assertEquals(t.getArea(), area, 0.01f);
	}

	@Test
	public void segmentIntersection() {
		LineSegment s = new LineSegment(new Vector3(0, 0, 0), new Vector3(2, 2, 0));
		// The diagonals of the square cross at (1,1,0). The segment on x + y = 8 misses, and the
		// nearest points of the last pair, (2,0) and (2,1), are 1 apart.
		assertTrue(new Vector3(1, 1, 0).epsilonEquals(s.intersect(new LineSegment(new Vector3(0, 2, 0), new Vector3(2, 0, 0))), 0.01f));
		assertNull(s.intersect(new LineSegment(new Vector3(3, 5, 0), new Vector3(5, 3, 0))));
		assertEquals(1, new LineSegment(new Vector3(0, 0, 0), new Vector3(4, 0, 0)).dst(new LineSegment(new Vector3(2, 1, 0), new Vector3(2, 5, 0))), 0.01f);
	}

}
