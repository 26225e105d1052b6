package com.pellalor.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CopyrightPanel extends SurfaceView {
	public CopyrightPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Black background for the orange text drawn in displayIntroduction.
		super.setBackgroundColor(Color.BLACK);		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		displayIntroduction(canvas);
	}
	
	

	protected void displayIntroduction(Canvas canvas) {
		Typeface fontDialog = Typeface.create("Dialog", Typeface.BOLD);
		
		Paint normal = new Paint();
		normal.setColor(Color.rgb(246, 83, 39));
		normal.setTypeface(fontDialog);

		String[] intro = new String[] {
				" ",
				" ",
				"بسم الله الرحمن الرحيم",
				" ",
				"اقْرَأْ بِاسْمِ رَبِّكَ الَّذِي خَلَقَ{1} خَلَقَ الْإِنسَانَ مِنْ عَلَقٍ{2} اقْرَأْ وَرَبُّكَ الْأَكْرَمُ{3} الَّذِي عَلَّمَ بِالْقَلَمِ{4} عَلَّمَ الْإِنسَانَ مَا لَمْ يَعْلَمْ{5}",
				" ",
				"صدق الله العظيم",
				" ",
				"برنامج الكتاب الإلكتروني الناطق",	
				"",
				"إعداد / الدكتور سامي خالد",
				" ",
				" ",
				" ",
				"Created by Sami Khaled",
				" ",
				"Author rights are proteced by ITIDA",
				" ",
				"Reference Number: 002011",
				" ",
				"Contact: +2 01000000000",
				" ",
				"email: sami.khaled@mail.example"
				};

		int fittingTextSize=getPreferredTextSize(normal, intro);
		normal.setTextSize(fittingTextSize);
		
		Rect rect = new Rect();

		int width = getWidth();
		
		int x = 0;
        int y = 0;
        for (int i = 0; i < intro.length; i++) {            
        	
        	normal.getTextBounds(intro[i], 0, intro[i].length(), rect);
            
        	// center each line horizontally and stack the lines with a 10px gap
        	x = (width - rect.width()) / 2;
            y += (rect.height() + 10);
            
            canvas.drawText(intro[i], x, y, normal);
                        
        }
		
	}
	
	
	/**
	 * Grows the size in steps of 5 from 15 until the summed line heights, each with the 10px gap
	 * that displayIntroduction puts before it, reach the view height or the widest line reaches
	 * the view width. It returns the size one step back, so if 25 is the first to reach a limit,
	 * it returns 20. On a zero-sized view the loop runs once and returns 10.
	 */
	private int getPreferredTextSize(Paint normal, String[] intro)
	{		
		int fittingTextSize = 10;
		int increment = 5;
		int totalTextWidth = 0;
		int totalTextHeight;
		
		do
		{
			fittingTextSize += increment;
			normal.setTextSize(fittingTextSize);
			Rect rect = new Rect();
			totalTextHeight = 0;
			
			for (String line : intro) 
			{
				normal.getTextBounds(line, 0, line.length(), rect);
				
				totalTextHeight += rect.height() + 10;
				// Running maximum over every size tried. Sizes only grow, so this is the widest
				// line at the current size.
				totalTextWidth = (totalTextWidth > rect.width()) ? totalTextWidth : rect.width();
			}
		}while((totalTextHeight < this.getHeight()) && (totalTextWidth < this.getWidth()));
		// the last tried size no longer fits, so step back to the previous one
		return fittingTextSize - increment;
	}	
	
	
}
