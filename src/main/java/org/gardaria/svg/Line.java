/*
 * Models an infinite 3D line as an anchor point plus a direction vector, using libGDX vectors. It
 * can project points onto the line, measure distances to points and to other lines, and intersect
 * with lines and planes. Closest-point calculations go through dst(Line, ...), which
 * intersect(Line) and LineSegment build on. The anchor point is held by reference, so transform
 * and callers share that vector.
 */
package org.gardaria.svg;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;

public class Line {

	static {
		// Loads the libGDX native libraries once, when the class is first used.
		GdxNativesLoader.load();
	}

	private Vector3 point;
	private Vector3 direction;
	private Vector3 color = new Vector3();

	public Line(Vector3 point, Vector3 direction) {
		super();
		this.point = point;
		this.direction = direction;
	}

	public Line cpy ( ) {
		return new Line ( point.cpy() , direction.cpy() ) ;
	}
	
	/**
	 * Project the point on the line 
	 */
	public Vector3 prj(Vector3 point) {
		// Uses the parameter t = (p - point)·d / |d|². For example, with anchor (0,0,0), direction
		// (10,10,0) and p = (2,0,0), t = 20/200 = 0.1, which gives (1,1,0).
		Vector3 op = point.cpy().sub(this.point);
		float norm = op.dot(direction) / direction.len2();
		Vector3 p = this.point.cpy().add(direction.cpy().scl(norm));
		return p;
	}

	public float dst(Vector3 point) {
		Vector3 OM = this.point.cpy().sub(point);
		// Length of OM projected onto the unit direction. Pythagoras then leaves the perpendicular
		// part of OM.
		float OP = Math.abs(OM.dot(getDirection()) / getDirection().len());
		return (float) Math.sqrt(OM.len2() - OP * OP);
	}

	// Optional points receive the closest points on this line and on the other line
	public float dst(Line other, Vector3... points) {
		Vector3 S = other.getPoint().cpy().sub(getPoint());
		Vector3 V1 = getDirection().cpy();
		Vector3 V2 = other.getDirection().cpy();

		// Normal equations for the parameters s and t of the closest points: [V1·V1, -V1·V2;
		// -V1·V2, V2·V2][s;t] = [V1·S; -V2·S]. The third row and column are the identity, so the
		// 2x2 system fits a Matrix3.
		float[] values = { V1.len2(), -V1.dot(V2), 0, -V1.dot(V2), V2.len2(), 0, 0, 0, 1f };
		Matrix3 M = new Matrix3(values);
		float det = Math.abs(V1.len2() * V2.len2() - V1.dot(V2) * V1.dot(V2));
		// A determinant near zero means the lines are parallel. Any point of the other line then
		// gives the distance.
		if (det < 0.0001f) {
			if (points != null && points.length > 1) {
				points[0].set(prj(other.getPoint()));
				points[1].set(other.getPoint());
			}
			return dst(other.getPoint());
		}
		Vector3 result = null;

		try {

			// The solution leaves s in x and t in y. If inversion throws, result stays null and
			// the method returns positive infinity.
			result = new Vector3(V1.dot(S), -V2.dot(S), 1f).mul(M.inv());

		} catch (Exception e) {

			e.printStackTrace();

		}

		float dst = Float.POSITIVE_INFINITY;
		Vector3 p0 = new Vector3();
		Vector3 p1 = new Vector3();
		// Caller vectors are filled only when at least two are passed. Otherwise the results go to
		// local vectors.
		if (points != null && points.length > 1) {
			p0 = points[0];
			p1 = points[1];
		}

		if (result != null) {

			p0.set(getPoint().cpy().add(V1.cpy().scl(result.x)));
			p1.set(other.getPoint().cpy().add(V2.cpy().scl(result.y)));

			dst = p0.dst(p1);

		}

		return dst;

	}

	public Object intersect(Line other) {
		Vector3 p0 = new Vector3();
		Vector3 p1 = new Vector3();
		// Lines that pass within 0.1 of each other count as meeting. The closest point on this
		// line is returned.
		if (dst(other, p0, p1) < .1f) {
			return p0;
		}
		return null;
	}

	public boolean contains(Vector3 point) {
		Vector3 v = point.cpy().sub(this.point);
		// By Cauchy-Schwarz, |v·d| equals |v||d| only when v is parallel to d. The 0.001 tolerance
		// is absolute, so it scales with the vector lengths.
		if (Math.abs(Math.abs(v.dot(getDirection())) - v.len() * getDirection().len()) < .001f) {
			return true;
		}
		return false;
	}

	public Object intersect(Plane plane) {
		Vector3 N = plane.getNormal();
		// The direction is perpendicular to the plane normal, so the line is parallel to the
		// plane: either it lies in the plane or it never meets it.
		if (Math.abs(N.dot(getDirection())) < .001f) {
			if (plane.contains(this.point)) {
				return this;
			} else {
				return null;
			}

		}
		float D = -plane.getPoint().dot(N);
		// Solves N·(point + t·d) + D = 0 for t. getDirection returns a copy, so scl does not
		// change the stored direction.
		float t = -(N.dot(this.point) + D) / N.dot(getDirection());
		return this.point.cpy().add(getDirection().scl(t));
	}

	public boolean isAligned(Line other) {
		if (other.contains(this.point) && getDirection().isOnLine(other.getDirection())) {
			return true;
		}
		return false;
	}

	public Vector3 getDirection() {
		// Returns a copy, unlike getPoint, which returns the stored vector.
		return direction.cpy();
	}

	public boolean equals(Line other) {
		// Overloads rather than overrides Object.equals. libGDX isCollinear also requires the two
		// directions to point the same way.
		if (!getDirection().isCollinear(other.getDirection())) {
			return false;
		}
		if (other.dst(this.point) < 0.001f) {
			return true;
		}
		return false;
	}

	public Line transform(Matrix4 transform) {
		this.point.mul(transform);
		// Zeroing the translation makes the direction only rotate or scale, never shift.
		Matrix4 rotMat = transform.cpy().setTranslation(0, 0, 0);
		this.direction.mul(rotMat);
		return this;
	}

	public Vector3 getPoint() {
		return point;
	}

	public void setPoint(Vector3 point) {
		this.point = point;
	}

	public void setDirection(Vector3 direction) {
		this.direction = direction;
	}

	public Vector3 getColor() {
		return color;
	}

	public void setColor(Vector3 color) {
		this.color = color;
	}

	@Override
	public String toString() {
		return "Line [point=" + point + ", direction=" + direction + "]";
	}
	
	

	
	public static void main ( String ... strings ) {
		
		new Plane ( new Vector3( 1 , 0 , 0 ) , new Vector3 ( 1 , 1 , 1 ) ) ;
		
		Line l0 = new Line ( new Vector3 ( 0 , 0 , 0 ) , new Vector3( 10 , 10 , 0 )  ) ;
		
		System.out.println( l0.dst(new Vector3 ( 2f , 2f , 0f ) )) ;
		
		
		
		
	}
	
	
	

}
