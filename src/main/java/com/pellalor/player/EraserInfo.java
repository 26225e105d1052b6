/*
 * Holds an eraser's size, which is 10 from both the no-argument constructor and the factory.
 */
package com.pellalor.player;

public class EraserInfo {
	public float size;
	
	
	public EraserInfo() {		
		size = 10;
	}
	
	
	public EraserInfo(float size) {
		this.size = size;		
	}
	
	
	

	public static EraserInfo getDefaultEraserInfo()
	{
		int size = 10;
		
		return new EraserInfo(size);
	}
}
