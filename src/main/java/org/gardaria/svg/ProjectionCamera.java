package org.gardaria.svg;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;

public class ProjectionCamera extends PerspectiveCamera {

	private static final float FIELD_OF_VIEW = 45;

	// aspect is the picture's height over its width, width is in pixels
	public ProjectionCamera(float near, float far, float aspect, int width) {
		super(FIELD_OF_VIEW, width, width * aspect);
		this.near = near;
		this.far = far;
	}

	/**
	 * Turns a world point into picture coordinates, in place: x to the right, y down, z growing with depth.
	 * Call update() first, once the camera has moved.
	 */
	public Vector3 toPicture(Vector3 point) {
		project(point, 0, 0, viewportWidth, viewportHeight);
		point.y = viewportHeight - point.y;
		return point;
	}

	public Vector3 getPosition() {
		return position;
	}

	public void setPosition(Vector3 position) {
		this.position.set(position);
	}

}
