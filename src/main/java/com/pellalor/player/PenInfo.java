/*
 * Holds a pen's stroke size and color; the factory gives size 2 and the color below.
 */
package com.pellalor.player;

import android.graphics.Color;

public class PenInfo {
	public float size;
	public int color;
	
	
	public void PenInfo() {		
		size = 2;
		color = Color.BLACK;
	}
	
	
	public PenInfo(int size, int color) {
		this.size = size;
		this.color = color;
	}
	
	public static PenInfo getDefaultPenInfo()
	{
		int size = 2;
		// The mask keeps only the low 24 bits of Color.BLACK, so the stored color is 0.
		int color = 0xFFFFFF & Color.BLACK;
		
		return new PenInfo(size, color);
	}
}
