/*
 * Base for shapes built from triangles. A subclass's defineMesh appends triangles to the shared
 * list, and getTriangles returns that same list, not a copy. The color is stored for subclasses to
 * use.
 */
package org.gardaria.svg;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

public abstract class Geometry {

	protected final ArrayList<Triangle> triangles = new ArrayList<Triangle>();
	protected Vector3 color;

	protected abstract void defineMesh(int tesselation);

	public ArrayList<Triangle> getTriangles() {
		return triangles;
	}

	public void setColor(Vector3 color) {
		this.color = color;
	}

}
