/*
 * Models a 3D triangle with libGDX vectors and answers geometric questions about it: containment,
 * overlap, intersection with lines, segments and other triangles, barycentric conversion and
 * recursive subdivision. Containment tests solve for coordinates in the basis of the two edges
 * leaving v0. Overlap, intersect and isTangent combine those tests with the segments from getEdges
 * and the plane from getPlane. The constructor copies the vertices, but getters, setters and
 * transform work on the stored vectors, so callers share them.
 */
package org.gardaria.svg;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.util.ArrayList;

public class Triangle {
	
	static {
		// Runs once at class initialization, before main or any constructor.
		GdxNativesLoader.load();
	}

	/**
	 * color is optional and may stay null; it is kept by reference.
	 */
	private Vector3 v0, v1, v2, color;

	/**
	 * Only the first color argument is used.
	 */
	public Triangle(Vector3 v0, Vector3 v1, Vector3 v2, Vector3... color) {
		super();
		this.v0 = v0.cpy();
		this.v1 = v1.cpy();
		this.v2 = v2.cpy();

		if (color.length > 0) {
			this.color = color[0];
		}

	}

	/**
	 * Splits the triangle into six triangles fanned around the barycenter and recurses into each.
	 * At level 1 or less it adds this triangle unchanged, so level n yields 6^(n-1) triangles; for
	 * example, level 3 gives 36. Children share this triangle's color vector.
	 */
	public void tesselate(int level, ArrayList<Triangle> out) {

		level--;
		if (level > 0) {

			Vector3 barycenter = v0.cpy().add(v1).add(v2).scl(0.333333333f);

			// m0, m1 and m2 are the midpoints of the edges opposite v0, v1 and v2.
			Vector3 m0 = v1.cpy().add(v2).scl(0.5f);

			Vector3 m1 = v0.cpy().add(v2).scl(0.5f);

			Vector3 m2 = v1.cpy().add(v0).scl(0.5f);

			// The children go round the triangle in the order v0, m2, v1, m0, v2, m1, so
			// neighbouring children share a side that ends at the barycenter.
			Triangle t0 = new Triangle(barycenter.cpy(), v0.cpy(), m2.cpy(), color);

			Triangle t1 = new Triangle(barycenter.cpy(), m2.cpy(), v1.cpy(), color);

			Triangle t2 = new Triangle(barycenter.cpy(), v1.cpy(), m0.cpy(), color);

			Triangle t3 = new Triangle(barycenter.cpy(), m0.cpy(), v2.cpy(), color);

			Triangle t4 = new Triangle(barycenter.cpy(), v2.cpy(), m1.cpy(), color);

			Triangle t5 = new Triangle(barycenter.cpy(), m1.cpy(), v0.cpy(), color);

			t0.tesselate(level, out);
			t1.tesselate(level, out);
			t2.tesselate(level, out);
			t3.tesselate(level, out);
			t4.tesselate(level, out);
			t5.tesselate(level, out);
		}

		else

			out.add(this);

	}

	public LineSegment[] getEdges() {

		// Edges run v0→v1, v1→v2 and v2→v0.
		return new LineSegment[] { new LineSegment(v0, v1), new LineSegment(v1, v2), new LineSegment(v2, v0) };
	}

	/**
	 * Returns base length times height, which is twice the geometric area; overlap only compares
	 * two results, so the factor cancels. For (0,0,0), (2,0,0), (0,3,0): base 2, height 3, result
	 * 6.
	 */
	float getArea() {
		Vector3 base = (v1.cpy().sub(v0));
		Vector3 a = v2.cpy().sub(v0);
		Vector3 p = base.cpy().nor().scl(a.dot(base) / base.len());
		a.sub(p);

		return a.len() * base.len();
	}

	/**
	 * Returns the centroid plus one point near each vertex, weighting that vertex 0.9 and each of
	 * the other two 0.05.
	 */
	public Vector3[] getSamples() {

		Vector3[] samples = new Vector3[4];

		samples[0] = getIsocenter();
		samples[1] = v0.cpy().scl(0.9f).add(v1.cpy().scl(0.05f)).add(v2.cpy().scl(0.05f));
		samples[2] = v1.cpy().scl(0.9f).add(v0.cpy().scl(0.05f)).add(v2.cpy().scl(0.05f));
		samples[3] = v2.cpy().scl(0.9f).add(v1.cpy().scl(0.05f)).add(v0.cpy().scl(0.05f));

		return samples;
	}

	/**
	 * Makes a deep copy, cloning color too, so the copy can be transformed independently.
	 */
	public Triangle cpy() {

		Triangle clone = new Triangle(v0.cpy(), v1.cpy(), v2.cpy());
		if (color != null) {
			clone.setColor(color.cpy());
		}

		return clone;

	}

	/**
	 * Transforms the vertices in place, including translation, and returns this for chaining; call
	 * cpy() first to keep the original.
	 */
	public Triangle transform(Matrix4 transform) {

		v0.mul(transform);
		v1.mul(transform);
		v2.mul(transform);

		return this;

	}

	public Vector3 getIsocenter() {

		return v0.cpy().add(v1).add(v2).scl(0.3333333333333f);
	}

	/**
	 * Solves [U·U U·V; U·V V·V](s,t) = (P·U, P·V), so a point off the plane is judged by its
	 * projection onto it. The point is inside when s, t and 1-s-t all exceed epsilon: strictly
	 * shrinks the region by 0.001, otherwise it grows by 0.001. For (0,0,0), (1,0,0), (0,1,0) and
	 * point (0.25,0.25,0) the system is the identity, so s=t=0.25 and the result is true.
	 */
	public boolean contains(Vector3 point, boolean strictly) {

		Vector3 U = v1.cpy().sub(v0);
		Vector3 V = v2.cpy().sub(v0);
		Vector3 P = point.cpy().sub(v0);

		float values[] = { U.len2(), U.dot(V), 0, U.dot(V), V.len2(), 0, 0, 0, 1 };
		final Matrix3 M = new Matrix3(values);

		// Collinear or coincident vertices give a zero determinant and contain no point.
		if (M.det() == 0)
			return false;

		final Vector2 W = new Vector2(P.dot(U), P.dot(V)).mul(M.inv());

		final float epsilon = strictly ? 0.001f : -0.001f;

		if (W.x > epsilon && W.y > epsilon && W.x + W.y < 1 - epsilon)
			return true;

		else
			return false;

	}

	/**
	 * Each coordinate must lie within 1 of a vertex's coordinate.
	 */
	public boolean hasVertex(Vector3 point) {

		if (v0.epsilonEquals(point, 1) || v1.epsilonEquals(point, 1) || v2.epsilonEquals(point, 1)) {
			return true;

		} else
			return false;

	}

	/**
	 * Returns the line's hit on this triangle's plane if that hit lies inside, boundary included;
	 * any non-Vector3 result gives null.
	 */
	public Vector3 intersect(Line line) {

		Object intersection = line.intersect(getPlane());
		if (intersection != null && intersection instanceof Vector3) {
			final Vector3 point = (Vector3) intersection;
			if (contains(point, false))
				return point;
			else
				return null;
		} else
			return null;

	}

	/**
	 * Coplanar triangles overlap when a vertex lies strictly inside the other, when edges cross
	 * away from their endpoints, or when the smaller triangle lies inside the larger. The strict
	 * tests and the endpoint exclusion keep triangles that only share a vertex or an edge from
	 * counting.
	 */
	public boolean overlap(Triangle other) {

		// Tester si les deux triangles sont dans le même plan.
		if (!getPlane().equals(other.getPlane()))
			return false;

		// Tester si un des sommets de l'un se trouve dans l'autre
		for (Vector3 vertex : other.getVertices()) {
			if (contains(vertex, true)) {
				return true;
			}
		}

		for (Vector3 vertex : getVertices()) {
			if (other.contains(vertex, true)) {
				return true;
			}
		}

		// Tester si une des arrêtes de l'un croise un des arrêtes de l'autre.
		for (LineSegment edge : other.getEdges()) {
			for (LineSegment edge2 : getEdges()) {
				final Vector3 intersection = edge.intersect(edge2);
				if (intersection != null && !edge.startOrEndWith(intersection, 0.01f)
						&& !edge2.startOrEndWith(intersection, 0.01f)) {
					return true;
				}
			}
		}

		// Tester si le petit est contenu dans le grand
		Triangle large = getArea() > other.getArea() ? this : other;
		Triangle small = large == this ? other : this;

		int count = 0;
		for (Vector3 v : small.getVertices()) {
			if (large.contains(v, false)) {
				count++;
			}
		}

		if (count == 3)
			return true;

		return false;

	}

	/**
	 * Points within 0.1 per axis are merged, so a segment through a vertex, which crosses two
	 * edges there, is listed once.
	 */
	public ArrayList<Vector3> intersect(LineSegment seg) {

		final ArrayList<Vector3> intersectionPoints = new ArrayList<Vector3>();

		for (LineSegment segment : getEdges()) {

			Vector3 cut = segment.intersect(seg);

			if (cut != null) {
				boolean newPoint = true;
				for (Vector3 cutPoint : intersectionPoints) {
					if (cutPoint.epsilonEquals(cut, 0.1f)) {
						newPoint = false;
						break;
					}
				}
				if (newPoint) {
					intersectionPoints.add(cut);
				}
			}
		}
		return intersectionPoints;
	}

	public Triangle[] slice(Plane plane) {

		return null;
	}

	/**
	 * Tests in this order: no plane intersection, coplanar containment, edge crossings, then an
	 * edge piercing the other face.
	 */
	public boolean intersect(Triangle other) {

		final Plane plane = new Plane(v0, v1, v2);
		final Plane otherPlane = new Plane(other.getIsocenter(), other.getNormal());

		Object planeIntersection = plane.intersects(otherPlane);

		if (planeIntersection == null)
			return false;

		// A Plane result means the planes coincide, so either triangle containing the other is
		// enough.
		if (planeIntersection instanceof Plane) {
			if (contains(other) || other.contains(this))
				return true;
		}

		for (LineSegment seg : getEdges()) {
			for (LineSegment segX : other.getEdges()) {
				if (seg.intersect(segX) != null)
					return true;
			}
		}

		// Tester si une arête de l'un perce la face de l'autre.
		for (LineSegment seg : getEdges()) {
			// The line can meet the face beyond the edge, so seg.contains limits the hit to the
			// segment.
			final Vector3 cut = other.intersect(new Line(seg.getV0(), seg.getDirection(false)));
			if (cut != null && seg.contains(cut))
				return true;
		}

		for (LineSegment segX : other.getEdges()) {
			final Vector3 cut = intersect(new Line(segX.getV0(), segX.getDirection(false)));
			if (cut != null && segX.contains(cut))
				return true;
		}

		return false;
	}

	public boolean contains(Triangle other) {

		if (contains(other.getV0(), false) && contains(other.getV1(), false) && contains(other.getV2(), false)) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns the stored vertex whose image under transform lies within 1 per axis of vertex, or
	 * null if there is none.
	 */
	public Vector3 getEquivalentVertex(Vector3 vertex, Matrix4 transform) {

		for (Vector3 v : getVertices()) {

			Vector3 image = v.cpy().mul(transform);

			if (image.epsilonEquals(vertex, 1)) {
				return v;
			}
		}

		return null;
	}

	public LineSegment getEquivalentEdge(LineSegment edge, Matrix4 transform) {

		for (LineSegment edgeX : getEdges()) {
			// Transforms a copy so this triangle's edges are unchanged.
			LineSegment image = edgeX.cpy().transform(transform);
			if (image.equals(edge)) {
				return edgeX;
			}
		}

		return null;
	}

	/**
	 * Normal is (v1-v0)×(v2-v0); getNormal crosses in the reverse order, giving the opposite
	 * direction.
	 */
	public Plane getPlane() {

		return new Plane(v0, (v1.cpy().sub(v0)).crs(v2.cpy().sub(v0)).nor());
	}

	public Vector3 getV0() {
		return v0;
	}

	public void setV0(Vector3 v0) {
		this.v0 = v0;
	}

	public Vector3 getV1() {
		return v1;
	}

	public void setV1(Vector3 v1) {
		this.v1 = v1;
	}

	public Vector3 getV2() {
		return v2;
	}

	public void setV2(Vector3 v2) {
		this.v2 = v2;
	}

	/**
	 * Solves e0·s + e1·t = point - v0 in x and y only and returns the weights (1-s-t, s, t).
	 * Returns null for a degenerate xy projection. For v0=(0,0,0), v1=(2,0,0), v2=(0,2,0) and
	 * point (1,1,0) the result is (0, 0.5, 0.5).
	 */
	public Vector3 getBarycentricCoords(Vector3 point) {

		final Vector3 e0 = v1.cpy().sub(v0);
		final Vector3 e1 = v2.cpy().sub(v0);

		// Matrix3 values are column-major, so e0 and e1 become columns.
		float[] values = { e0.x, e0.y, 0, e1.x, e1.y, 0, 0, 0, 1 };
		final Matrix3 M = new Matrix3(values);

		if (M.det() == 0)
			return null;

		Vector3 relativeCoords = (point.cpy().sub(v0)).mul(M.inv());

		Vector3 barycentricCoords = new Vector3(1 - relativeCoords.x - relativeCoords.y, relativeCoords.x,
				relativeCoords.y);

		return barycentricCoords;

	}

	/**
	 * Vertices form the columns, so the result is a·v0 + b·v1 + c·v2; applying (0, 0.5, 0.5) to
	 * the triangle above gives (1,1,0).
	 */
	public Vector3 getPointFromBarycentricCoords(Vector3 point) {

		float[] values = { v0.x, v0.y, v0.z, v1.x, v1.y, v1.z, v2.x, v2.y, v2.z };
		final Matrix3 M = new Matrix3(values);

		return point.cpy().mul(M);
	}

	public Vector3 getColor() {
		return color;
	}

	public void setColor(Vector3 color) {
		this.color = color;
	}

	@Override
	public String toString() {
		return "Triangle [v0=" + v0 + ", v1=" + v1 + ", v2=" + v2 + "]";
	}

	public void print(ProjectionCamera camera) {
	}

	public Vector3 getNormal() {

		return v2.cpy().sub(v0).crs(v1.cpy().sub(v0)).nor();
	}

	public Vector3[] getVertices() {
		return new Vector3[] { v0, v1, v2 };
	}

	public boolean contains(LineSegment edge) {
		for (LineSegment segment : getEdges()) {
			if (segment.equals(edge) || segment.contains(edge)) {
				return true;
			}
		}
		return false;
	}

	public boolean contains(Triangle other, boolean strictly) {
		for (Vector3 vertex : other.getVertices()) {
			final boolean condition = contains(vertex, strictly);
			if (!condition)
				return false;
		}

		return true;
	}

	/**
	 * Overloads rather than overrides Object.equals, so collections never call it.
	 */
	public boolean equals(Triangle other) {

		for (Vector3 vertex : other.getVertices()) {
			if (!hasVertex(vertex)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * True when the segment lies on an edge, when it meets the boundary at one point with neither
	 * end strictly inside, or when it runs along a collinear edge and shares part of it.
	 */
	public boolean isTangent(LineSegment edge) {
		if (contains(edge)) {
			return true;
		}
		ArrayList<Vector3> intersection = intersect(edge);
		if (intersection.size() == 1) {
			return !contains(edge.getV0(), true) && !contains(edge.getV1(), true);
		} else {
			for (LineSegment edgeX : getEdges()) {
				if (edgeX.getDirection(false).isOnLine(edge.getDirection(false))) {
					boolean cond1 = edgeX.contains(edge.getV0()) || edgeX.contains(edge.getV1());
					boolean cond2 = edge.contains(edgeX.getV0()) || edge.contains(edgeX.getV1());
					if (cond1 || cond2) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Measures the xy-projected angles at v0 and v1 in degrees and takes the third from the 180°
	 * sum; the triangle is valid only if each angle exceeds 1 degree.
	 */
	public boolean isValid() {

		final Vector2 a0 = new Vector2(v0.x, v0.y);
		final Vector2 a1 = new Vector2(v1.x, v1.y);
		final Vector2 a2 = new Vector2(v2.x, v2.y);

		float angle0 = Math.abs(a1.cpy().sub(a0).angle(a2.cpy().sub(a0)));
		float angle1 = Math.abs(a0.cpy().sub(a1).angle(a2.cpy().sub(a1)));

		float angle2 = 180 - angle0 - angle1;

		if (Math.min(Math.min(angle0, angle1), angle2) > 1)
			return true;
		else
			return false;
	}

	/**
	 * p lies just past edge v0–v2: s ≈ -0.009 is below -0.001, so this prints false.
	 */
	public static void main(String... args) {

		final Vector3 v0 = new Vector3(-0.5f, 1, 0.5f);
		final Vector3 v1 = new Vector3(0.5f, -1, 0.5f);
		final Vector3 v2 = new Vector3(0.5f, 1, 0.5f);

		final Vector3 p = new Vector3(-0.40990990990990983f, 1.0180180180180183f, 0.5f);

		final Triangle t = new Triangle(v0, v1, v2);

		System.out.println(t.contains(p, false));

	}

}
