/*
 * Mutable drawing settings with defaults: width 720, height 0 until set, cotations and IDs on,
 * FILLED mode, stroke colour all zero, facades off. No setter validates its value, so negative
 * sizes and null mode or colour are accepted.
 */
package org.gardaria.svg;

import com.badlogic.gdx.math.Vector3;

public class DressingDrawingConfig {

	
	private int width = 720 ;
	private int height ;
	private boolean generateCotations = true ;
	private boolean generateIDs = true ;
	private SvgDrawer.RENDERING_MODE mode = SvgDrawer.RENDERING_MODE.FILLED ;
	/**
	 * The same Vector3 instance is returned by the getter and replaced by the setter, never
	 * copied. Changing the vector a caller holds therefore changes this config.
	 */
	private Vector3 strokeColor = new Vector3() ;
	private boolean printFacades = false ;
	
	
	
	
	
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public boolean isGenerateCotations() {
		return generateCotations;
	}
	public void setGenerateCotations(boolean generateCotations) {
		this.generateCotations = generateCotations;
	}
	public boolean isGenerateIDs() {
		return generateIDs;
	}
	public void setGenerateIDs(boolean generateIDs) {
		this.generateIDs = generateIDs;
	}
	public SvgDrawer.RENDERING_MODE getMode() {
		return mode;
	}
	public void setMode(SvgDrawer.RENDERING_MODE mode) {
		this.mode = mode;
	}
	public boolean isPrintFacades() {
		return printFacades;
	}
	public void setPrintFacades(boolean printFacades) {
		this.printFacades = printFacades;
	}
	public Vector3 getStrokeColor() {
		return strokeColor;
	}
	public void setStrokeColor(Vector3 strokeColor) {
		this.strokeColor = strokeColor;
	}
	
	
	
	
	
	
	
	

}
