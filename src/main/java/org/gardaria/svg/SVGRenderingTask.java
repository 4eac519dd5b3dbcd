/*
 * Pairs a rendering mode with the geometries to draw in it. The varargs array is kept as it was
 * passed in, without copying.
 */
package org.gardaria.svg;

public class SVGRenderingTask {

	private SvgDrawer.RENDERING_MODE mode;
	private Geometry[] geometries;

	public SVGRenderingTask(SvgDrawer.RENDERING_MODE mode, Geometry... geometries) {
		this.mode = mode;
		this.geometries = geometries;
	}

	public SvgDrawer.RENDERING_MODE getMode() {
		return mode;
	}

	public Geometry[] getGeometries() {
		return geometries;
	}

}
