/*
 * Represents a 3D segment between two endpoint vectors, held by reference, with an optional color.
 * It offers length and direction, containment and point distances. Segment intersection and
 * segment distance are done by extending segments into Line objects and then checking the results
 * against the segment bounds. transform and translate change the endpoint vectors in place and
 * return this for chaining.
 */
package org.gardaria.svg;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import java.util.Objects;

public class LineSegment {

	private Vector3 v0 ;
	private Vector3 v1 ;
	private Vector3 color ;
	
	public LineSegment(Vector3 v0, Vector3 v1) {
		super();
		this.v0 = v0;
		this.v1 = v1;
	}
	
	
	public LineSegment transform ( Matrix4 transform ) {
		
		v0.mul(transform) ;
		v1.mul(transform) ;
		
		return this ;
		
	}
	
	public LineSegment cpy ( ) {
		return new LineSegment( v0.cpy() , v1.cpy() ) ;
	}
	
	
	
	public Vector3 getDirection ( boolean normalized ) {
		Vector3 dir = v1.cpy().sub(v0) ;
		if ( normalized ) {
			dir.nor() ;
		}
		return dir ;
	}
	
	public float len ( ) {
		return v0.dst(v1) ;
	}
	
	public float getLen2 ( )  {
		return v0.dst2(v1);
	}
	
	/**
	 * Same computation as getDirection.
	 */
	public Vector3 getDir ( boolean normalized ) {
		Vector3 dir = v1.cpy().sub(v0) ;
		if ( normalized ) {
			dir.nor();
		}
		return dir ;
		
	}
	
	public boolean contains ( Vector3 point ) {
		// A point lies on the segment only when its distances to both ends add up to the length.
		// For (0,0,0)-(4,0,0), the point (2,1,0) gives 2.236 + 2.236 - 4 = 0.47, so it is outside.
		// The tolerance is an absolute 0.1.
		if ( Math.abs(point.dst(v0) + point.dst(v1) - v1.dst(v0)) < 0.1f) {
			return true ;
		}
		return false ;
	}
	
	public boolean contains ( LineSegment other ) {
		if (contains(other.getV0()) && contains(other.getV1()) ) {
			return true ;
		}
		return false ;
	}
	
	
	public Vector3 intersect (Line line  ) {
		
		// The temporary line shares the v0 vector. Line.intersect returns either a Vector3 or
		// null, hence the instanceof check.
		Line lineX = new Line( v0 , v1.cpy().sub(v0) ) ;
		
		Object intersection = lineX.intersect(line) ;
		
		
		if ( intersection instanceof Vector3 ) {
			Vector3 cutPoint = (Vector3) intersection ;
			return contains( cutPoint ) ? cutPoint : null  ;
			 
		} 
		return null ;
		
	}
	
	public Vector3 intersect ( LineSegment other ) {
		Line line = new Line ( other.getV0() , other.getV1().cpy().sub(other.getV0()) ) ;
		Vector3 intersection = intersect(line) ;
		// The point already lies on this segment. This checks that it also lies within the other
		// segment's bounds.
		if ( intersection != null && other.contains(intersection) ) {
			return intersection ;
		}
		return null ;
	}
	
	public  float dst ( LineSegment other ) {
		
		Vector3 p0 = new Vector3() ;
		Vector3 p1 = new Vector3() ;
		
		
		float distance = new Line ( v0 , v1.cpy().sub(v0) ).dst(new Line( other.getV0() , other.getV1().cpy().sub(other.getV0()) ) , p0 , p1 ) ;
		
		// The closest points of the two infinite lines are used only if each lies on its own
		// segment, in either pairing. Otherwise the minimum is at an endpoint, so four
		// endpoint-to-segment distances are compared.
		if ( contains(p0) && other.contains(p1) || contains(p1) && other.contains(p0) ) {
			return distance ; 
		} 
		
		return Math.min(Math.min(dst(other.getV0()) , dst(other.getV1())) , Math.min( other.dst(v0) , other.dst(v1) )) ;
		
	}
	
	public float dst ( Vector3 point ) {
		
		Vector3 dir = v1.cpy().sub(v0) ;
		// Clamping t to [0,1] keeps the nearest point on the segment. For (0,0,0)-(4,0,0) and the
		// point (6,3,0), t = 24/16 = 1.5 becomes 1, giving a distance of √13 ≈ 3.61. A zero-length
		// segment uses v0.
		float t = dir.isZero() ? 0f : MathUtils.clamp(point.cpy().sub(v0).dot(dir) / dir.len2() , 0f , 1f) ;
		return v0.cpy().add(dir.scl(t)).dst(point) ;
		
	}
	
	
	public boolean startOrEndWith ( Vector3 point , float epsilon ) {
		
		if ( v0.dst(point ) < epsilon  || v1.dst(point) < epsilon ) {
			return true ; 
		}
		return false ; 
		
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
	public Vector3 getColor() {
		return color;
	}
	public void setColor(Vector3 color) {
		this.color = color;
	}
	
	
	
	public boolean equals ( LineSegment other ) {
		
		// Matches endpoints within 0.01 in either order and ignores color.
		if ( other.startOrEndWith( v0 , .01f ) && other.startOrEndWith(v1, .01f) ) {
			return true ; 
		}
		return false ;
		
	}
	
	
	@Override
	public int hashCode() {
		return Objects.hash(color, v0, v1);
	}


	/**
	 * Exact comparison that includes color, unlike the tolerant overload. Java picks between the
	 * two by the argument's static type.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LineSegment other = (LineSegment) obj;
		if (Objects.equals(color, other.color) && Objects.equals(v0, other.v0) && Objects.equals(v1, other.v1)) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		return "LineSegment [v0=" + v0 + ", v1=" + v1 + "]";
	}
	
	public Vector3 getCenter ( ) {
		return v0.cpy().add(v1).scl(.5f) ;
		
		
	}
	
	public LineSegment translate ( Vector3 translation ) {
		v0.add(translation) ;
		v1.add(translation) ;
		return this  ;
	}

	
	
}
