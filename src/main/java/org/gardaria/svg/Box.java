package org.gardaria.svg;

import com.badlogic.gdx.math.Vector3;

public class Box extends Geometry {

	// The corners of each face, by index: bit 0 sets x, bit 1 y and bit 2 z to the upper side
	private static final int[][] FACES = { { 0, 1, 3, 2 }, { 4, 5, 7, 6 }, { 0, 1, 5, 4 }, { 2, 3, 7, 6 }, { 0, 2, 6, 4 }, { 1, 3, 7, 5 } };

	private Vector3 position;
	private Vector3 size;

	// position is the centre of the box
	public Box(Vector3 position, Vector3 size) {
		this.position = position;
		this.size = size;
	}

	@Override
	protected void defineMesh(int tesselation) {

		Vector3 half = size.cpy().scl(0.5f);
		Vector3[] corners = new Vector3[8];
		for (int i = 0; i < 8; i++) {
			corners[i] = position.cpy().add((i & 1) == 0 ? -half.x : half.x, (i & 2) == 0 ? -half.y : half.y,
					(i & 4) == 0 ? -half.z : half.z);
		}

		for (int[] face : FACES) {
			new Triangle(corners[face[0]], corners[face[1]], corners[face[2]], color).tesselate(tesselation, triangles);
			new Triangle(corners[face[0]], corners[face[2]], corners[face[3]], color).tesselate(tesselation, triangles);
		}
	}

}
