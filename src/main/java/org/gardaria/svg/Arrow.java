/*
 * A Geometry subtype that stores a start and an end vector.
 */
package org.gardaria.svg;

import com.badlogic.gdx.math.Vector3;

public class Arrow extends Geometry {

	private Vector3 start ;
	private Vector3 end ;
	
	@Override
	protected void defineMesh(int tesselation ) {
		
	}

}
