/*
 * Draws a program's progress as a ring of colored pie slices, one per phase, with the remaining
 * time or a percentage in the middle, and several simple demo shapes chosen by graphType. The
 * constructor loads the current program's phase colors, names and times from the database into
 * static arrays that all instances share. It also derives LEVEL_MAX_VALUE from the last phase
 * time. Each time onDraw runs, it reads level and the other public fields, computes the circle
 * geometry from the display metrics, uses the helpers to pick each phase's color, start time and
 * name, and writes the phase name into phaseLabel.
 */
package com.zalralix.mfr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class GraphView extends View {
	
	Canvas canvas;
	Context context;
	/**
	 * Only invalidateTimer touches this timer; it cancels it and clears the reference.
	 */
	CountDownTimer waitTimer;
	
	private int x = 1;
	/**
	 * Progress value compared directly with materialTimes, so one LEVEL_MAX_VALUE unit equals ten
	 * level units.
	 */
	public int level = 0;
	public int levelToShow=0;
	public int graphType = 10;
	public String textToShow="";
	public byte currentPhaseNumber = 0;
	
	float centerX = 0f;
	float centerY = 0f;
	float radius = 0f;
	float TEXT_SIZE=164;
	float DEGREES_IN_SIRCLE = 360;
	
	public boolean isLandscape = true;
	public boolean doorLocked = false;
	public TextView phaseLabel = null;
	public TextView phaseLabelSub = null;
	
	/**
	 * Static, so the value computed by the most recently built view applies to every instance.
	 */
	public static float LEVEL_MAX_VALUE;
	public DisplayMetrics mMetrics = null;
	public static float kTIME_UNIT =ConstantsMFR.kTIME_UNIT;
	public static float kTIME_UNIT_NUMBER = ConstantsMFR.kTIME_UNIT_NUMBER;

	// default maximum until a program's phase times are loaded
	static {
		LEVEL_MAX_VALUE = kTIME_UNIT * kTIME_UNIT_NUMBER * 1.0f;
	}

	double START_ANGLE = 0;
	public float mDensity = 2;
	
	public int isLandscapeInitial = 0;
	
	public static int phaseNumber=0;
	public static String[] materialColors;
	public static int[] materialTimes;

	public String colorShade="normal";
	public static String[] materialNames;
	
	/**
	 * Reads names and times at the indices of the colors list, so both lists must hold at least as
	 * many entries as there are colors.
	 */
	public GraphView(final Context context, boolean isLandscape, int phaseNumber, DisplayMetrics mMetrics, int isLandscapeInitial, TextView phaseLabel, TextView phaseLabelSub) {
		super(context);
		this.context = context;
		this.mMetrics = mMetrics;
		this.mDensity = mMetrics.density;
		x = this.mMetrics.widthPixels;
		this.isLandscapeInitial = isLandscapeInitial;
		mDensity = mMetrics.density;
		this.phaseLabel = phaseLabel;
		this.phaseLabelSub = phaseLabelSub;
		
		PhDataBaseConnector dbConnector = new PhDataBaseConnector(context);
		int progId = dbConnector.getCurrentProgId();
		ArrayList<String> colorsList = dbConnector.getPhaseColorsArrayForProgId(progId);
		ArrayList<String> namesList = dbConnector.getPhaseNamesArrayForProgId(progId);
		ArrayList<Integer> timesList = dbConnector.getPhaseTimesArrayForProgId(progId);	
		
		Object[] colors = colorsList.toArray();
		Object[] names = namesList.toArray();
		Object[] times = timesList.toArray();
		
		GraphView.phaseNumber = colors.length;
		materialColors = new String[colors.length]; 
		materialNames = new String[colors.length]; 
		materialTimes = new int[colors.length]; 		
		
		if (colors.length > 0) {
			// The last phase time is divided by kTIME_UNIT * 10 as a float and rounded up, plus
			// one. For example, if kTIME_UNIT is 60 and the last time is 1200, the result is
			// ceil(1200 / 600) + 1 = 3.
			GraphView.kTIME_UNIT_NUMBER = (int) Math.ceil((double)(((Integer)times[colors.length-1]) / (kTIME_UNIT * 10))) + 1;
			// The last phase time is integer-divided by ten, so 1205 gives 120. LEVEL_MAX_VALUE *
			// 10 then becomes the denominator of every sweep fraction in onDraw.
			GraphView.LEVEL_MAX_VALUE = (int) ((Integer)times[colors.length-1]) / 10;
		}
		for (int i = 0; i < colors.length; i++) {
			materialColors[i]=(String)colors[i];
			materialNames[i]=(String)names[i];
			materialTimes[i]=(Integer)times[i];
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		super.onDraw(canvas);
		this.x = this.mMetrics.widthPixels;
		centerX = (x + 0) / 2;
		// Leaves a 20 dp margin on each side. Because x is an int, centerX is truncated. For
		// example, with width 1080 and density 3, radius is (1080 - 120) / 2 = 480.
		radius = (x - mDensity * 20 * 2) / 2;
		float y;
		// If the metrics were captured in landscape and the view is now portrait, heightPixels
		// holds the short side, so it sizes the circle.
		if (!isLandscape && this.isLandscapeInitial==1) {
			this.x = this.mMetrics.heightPixels;
			centerX = (x + 0) / 2;
			radius = (x - mDensity * 20 * 2) / 2;
			// Places the circle's top 20 dp below the view's top. With the numbers above, centerY
			// is 60 + 480 = 540.
			centerY = mDensity * 20 + radius;
			TEXT_SIZE=(float) (radius * 0.5); 
		}
		else {if (!isLandscape) {
				this.x = this.mMetrics.widthPixels;
				centerX = (x + 0) / 2;
				radius = (x - mDensity * 20 * 2) / 2;
				centerY = mDensity * 20 + radius;
				TEXT_SIZE=(float) (radius * 0.5);
			}
		    else {
				// In landscape, y is the short side minus a 10 dp margin. A further 210 dp is kept
				// free, and the circle's top touches the view's top because centerY equals radius.
				float margin = this.mMetrics.density * 10;
				if(isLandscapeInitial==1)  {
					this.x = this.mMetrics.widthPixels;
					y = this.mMetrics.heightPixels - margin * 1.0f;
				}
				else {
					y = this.mMetrics.widthPixels - margin * 1.0f;
					this.x = this.mMetrics.heightPixels;
				}
				centerX = (x + 0) / 2;
				radius = (y - this.mMetrics.density * 200 - this.mMetrics.density * 10) / 2;
				centerY = (y - this.mMetrics.density * 200 - this.mMetrics.density * 10) / 2;
				TEXT_SIZE=(float) (radius * 0.9);
		}
	 }
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
				    
		paint.setColor(ContextCompat.getColor(context, R.color.whiteClear));
		paint.setAntiAlias(true);
		
		
		// Types 1 to 9 draw fixed 400-pixel test shapes driven by level and ignore the phase data.
		// In type 1, the blue square shows a bottom strip of height level. In type 2, the white
		// top strip grows with level.
		if (graphType==1) {
			canvas.drawPaint(paint);
			paint.setColor(Color.parseColor("#0055AA"));
			canvas.drawRect(0, 0, 400, 400, paint);
			paint.setColor(ContextCompat.getColor(context, R.color.white));
			canvas.drawRect(0, 0, 400, 400 - level, paint);			
		}
		
		if (graphType==2) {
			canvas.drawPaint(paint);
			paint.setColor(Color.parseColor("#0055AA"));
			canvas.drawRect(0, 0, 400, 400, paint);
			paint.setColor(ContextCompat.getColor(context, R.color.white));
			canvas.drawRect(0, 0, 400, level, paint);			
		}

		if (graphType==3) {
			canvas.drawPaint(paint);
			paint.setColor(Color.parseColor("#0055AA"));
			canvas.translate(getWidth()/7, getHeight() / 2);
			// level / 3 is integer division, so the angle changes only every third level step. It
			// swings up to 400 degrees either way.
			canvas.rotate((float) (400 * Math.sin(-level/3)));
			canvas.drawRect(0, 0, 400, 400, paint);
		}

		if (graphType==4) {
			canvas.drawPaint(paint);
			paint.setColor(Color.parseColor("#0055AA"));
			// Moves the square's origin around a circle of radius 200 centered at (200, 200), at
			// -level radians. The rotation below uses -level degrees.
			canvas.translate((float) (400 * 0.5 + 400 * 0.5 * Math.cos(-level)), (float) (400 * 0.5 + 400 * 0.5 * Math.sin(-level)));
			canvas.rotate( -level);
			canvas.drawRect(0, 0, 400, 400, paint);
		}
		
		if (graphType==5) {
			canvas.drawPaint(paint);
			paint.setColor(Color.parseColor("#0055AA"));
			if (level % 2 == 0) {
				canvas.translate(200, 200);
				canvas.rotate((float) Math.toDegrees(Math.PI/6));
				canvas.drawRect(0, 0, 400, 400, paint);				
			}
			else {
				canvas.translate(200, 200);
				canvas.rotate(-(float) Math.toDegrees(Math.PI/6));
				paint.setColor(Color.parseColor("#2200AA"));
				canvas.drawRect(0, 0, 400, 400, paint);
			}
		}
		
		if (graphType==6) {
			canvas.drawPaint(paint);

			if (level % 40 == 0) {
				paint.setColor(Color.parseColor("#0055AA"));
			}
			else {
				paint.setColor(Color.parseColor("#BB33AA"));
			}
			canvas.translate(400, 200);
			canvas.rotate(45);
			canvas.drawRect(0, 0, 400, 400, paint);

			if (level % 50 == 0) {
				paint.setColor(Color.parseColor("#BB33AA"));
			}
			else {
				paint.setColor(Color.parseColor("#0055AA"));
			}
			canvas.drawRect(200, 0, 400, 400, paint);
			
			canvas.translate(400, 200);
			canvas.rotate(-45);
			paint.setColor(Color.parseColor("#2200AA"));
			canvas.drawRect(0, 0, 400, 400, paint);
			paint.setColor(Color.parseColor("#0055AA"));
		}
		
		if (graphType==7) {
			canvas.drawPaint(paint);
			canvas.translate((float) (400 * 0.5 + 400 * 0.5 * Math.cos(-level)), (float) (400 * 0.5 + 400 * 0.5 * Math.sin(-level)));
			canvas.rotate( -level);
			
			paint.setColor(Color.parseColor("#11BB11"));
			canvas.drawRect(0, 0, 400, 400, paint);
			paint.setColor(ContextCompat.getColor(context, R.color.white));
			canvas.drawRect(0, 80, 80, 400, paint);
			canvas.drawRect(400-80, 80, 400, 400, paint);			
			canvas.drawArc(120, -80, 400-120, 160, 0, 360, true, paint);			
			
		}

		if (graphType==8) {
			canvas.drawPaint(paint);
			canvas.translate(getWidth()/7, getHeight() / 2);
			canvas.rotate( (float) (400 * Math.sin(-level/3)));
			paint.setColor(Color.parseColor("#11BB11"));
			canvas.drawRect(0, 0, 400, 400, paint);
			paint.setColor(ContextCompat.getColor(context, R.color.white));
			canvas.drawRect(0, 80, 80, 400, paint);
			canvas.drawRect(400-80, 80, 400, 400, paint);			
			canvas.drawArc(120, -80, 400-120, 160, 0, 360, true, paint);			
		}
		
		if (graphType==9) {
			canvas.drawPaint(paint);
			paint.setColor(Color.parseColor("#11BB11"));
			// The sweep reaches a full circle when level is 400. For example, level 100 gives 90
			// degrees.
			canvas.drawArc(120, 0, 400-120, 160, 0, level * 360f / 400, true, paint);
			
		}
		
		
		if (this.graphType == 10 || this.graphType == 11) {
		 
		 	for (int i=0;i<phaseNumber;i++) { // for every phase
					
				// A phase is current when level lies between its start time and the next phase's
				// start time. For the last phase, percentForInt wraps i + 1 to index 0.
				if (level >= this.percentForInt(i)	
						&& level < this.percentForInt(i+1)
						)
				{

					for (int j=0;j<=i-1;j++) { // draw the already finished phases
						// A sweep fraction is a phase time divided by the program's length,
						// LEVEL_MAX_VALUE * 10. Adding -90 moves the start from the 3 o'clock
						// position, where Canvas angles begin, to 12 o'clock.
						float startFraction=(float)(this.percentForInt(j) / (LEVEL_MAX_VALUE*10.0));
						float endFraction= (float)(this.percentForInt(j+1) / (LEVEL_MAX_VALUE*10.0));
						paint.setColor(Color.parseColor(colorForInt(j)));
						canvas.drawArc(centerX-radius, centerY-radius, centerX+radius, centerY+radius, (float)START_ANGLE+startFraction*360-90, (endFraction-startFraction)*360, true, paint);
					}
					
					paint.setColor(Color.parseColor(colorForInt(i)));
					
					// Worked example: times {0, 300, 900, 1200} give a denominator of 1200. At
					// level 600, phase 1 is current. Phase 0 fills -90 to 0 degrees, and phase 1
					// starts at 0 with a sweep of (0.5 - 0.25) * 360 = 90 degrees.
					float startFraction=(float)(this.percentForInt(i) / (LEVEL_MAX_VALUE*10.0));
					float endFraction= (float)((float)level / (LEVEL_MAX_VALUE*10.0));
					canvas.drawArc(centerX-radius, centerY-radius, centerX+radius, centerY+radius, (float)START_ANGLE+startFraction*360-90, (endFraction-startFraction)*360, true, paint);
					
					// The name is set only while the label is empty, so a phase change shows up
					// only after the label is cleared.
					if (phaseLabel.getText().length() == 0) {
						phaseLabel.setText(phaseNameForInt(i));						
					}					
				}
			}
			
		 
			// The "[" check appends the phase-number suffix only once per label text.
			if (!phaseLabel.getText().toString().contains("["))
			{
				phaseLabel.setText(phaseLabel.getText() + " [Ph.# " + 
						String.format("%d", this.currentPhaseNumber)
						+ "]");
			}
			
			// These pale slices are drawn after the solid ones, so every phase except the last
			// gets a translucent tint on top, including the finished ones.
			for (int k=0;k<phaseNumber-1;k++) { //for all main phases, draw them pale
				paint.setColor(Color.parseColor(paleColorForInt(k)));
				float startFraction=(float)(this.percentForInt(k) / (LEVEL_MAX_VALUE*10.0));
				float endFraction= (float)(this.percentForInt(k+1) / (LEVEL_MAX_VALUE*10.0));
				canvas.drawArc(centerX-radius, centerY-radius, centerX+radius, centerY+radius, (float)START_ANGLE+startFraction*360-90, (endFraction-startFraction)*360, true, paint);
			}	
			
		
		paint.setColor(ContextCompat.getColor(context, R.color.white));
		// A white disc of 0.7 radius covers the middle, so the slices appear as a ring 0.3 radius
		// wide with room for the text.
		canvas.drawArc(centerX-radius*0.7f, centerY-radius*0.7f, centerX+radius*0.7f, centerY+radius*0.7f, 0, 360, true, paint);
		
		
		paint.setColor(ContextCompat.getColor(context, R.color.progress));
		
		
		// A negative level is shown as zero. levelToShow is clamped too but is not used in this
		// text.
		double shownLevel =level;
		if (shownLevel < 0) {
			shownLevel =0;
		}
		
		if (levelToShow < 0) {
			levelToShow =0;
		}
		
		if (this.graphType == 11) {
			// Percentage of the whole program. For example, with level 600 and LEVEL_MAX_VALUE
			// 120, the result is 60 / 120 * 100 = 50%.
			textToShow=(int)((shownLevel/10. / ((LEVEL_MAX_VALUE * 1.0))*100.))+"%";
		}
		
		if (this.graphType == 10) {
			// Remaining amount in LEVEL_MAX_VALUE units. For example, 120 - 600 / 10 = 60 is
			// formatted by Utils.floatToTime.
			textToShow=floatToTime((float)(LEVEL_MAX_VALUE/ 1.0 - shownLevel / 10.*1.0));
		}
		paint.setTextSize(TEXT_SIZE);
    	
		float textShiftFactor = (float)0.25;
	    if (isLandscape) {
	    	paint.setTextSize(TEXT_SIZE / 1.8f);
			textShiftFactor = (float) 0.24; 
	    }
	    
		// Roughly centers the text by treating each character as about half the text size wide:
		// the x offset is a quarter of the text size per character. Adding size / 2.6 to the
		// baseline lowers the text so it sits about midway vertically.
		canvas.drawText(textToShow, 0, textToShow.length(), centerX-textShiftFactor * paint.getTextSize() * textToShow.length(), (float) (centerY+paint.getTextSize()/2.6), paint);
		
	}
	}
	
public void invalidateTimer() {
	if (waitTimer!=null) {
		waitTimer.cancel();
	}
	waitTimer = null;
}
/**
 * Returns the phase's color, wrapping indices past the end by modulo. With no phases, it falls
 * back to the initial value. Any colorShade other than "normal" replaces the phase color with one
 * fixed color, and an unrecognised shade gets the last fixed value.
 */
private String colorForInt(int k) {
	String color="#FFFFFF";
	if (materialColors.length == 0) {		
		return color;
	}
	else {	
		if (k < materialColors.length) {
			color=materialColors[k];
		}
		else {
			color=materialColors[k % materialColors.length];
		}
	
	if (!colorShade.equalsIgnoreCase("normal")) {
		if (colorShade.equalsIgnoreCase("red")) {
			color=("#DF5002");
		}
		else {
			if (colorShade.equalsIgnoreCase("green")) {
				color=("#81B647");
			}
			else {
				if (colorShade.equalsIgnoreCase("undefined")) {
				color="#D4D4D4";
				}
				else {
				color=("#059FD9");
				}
			}
		}
	}
	return color;
	}
}

private String paleColorForInt(int k) {
	String color="#FFFFFF";
	
	if (materialColors.length == 0) {
		return color;
	}
	else {
	if (k < materialColors.length) {
		color=materialColors[k];
	}
	else {
		color=materialColors[k % materialColors.length];
	}
	// Inserting "33" after "#" turns a #RRGGBB string into #AARRGGBB with alpha 0x33, about 20
	// percent opacity, which Color.parseColor accepts.
	color = color.replace("#","#33");
	
	if (!colorShade.equalsIgnoreCase("normal")) {
		if (colorShade.equalsIgnoreCase("red")) {
			color=("#33DF5002");
		}
		else {
			if (colorShade.equalsIgnoreCase("green")) {
				color=("#3381B647");
			}
			else {
				if (colorShade.equalsIgnoreCase("undefined")) {
				color="#33D4D4D4";
				}
				else {
				color=("#33059FD9");
				}
			}
		}
	}
	return color;
	}
}


/**
 * Returns the phase's start time, wrapping the index by modulo. With an empty array, the modulo by
 * zero throws ArithmeticException, so callers need at least one phase.
 */
public static float percentForInt(int i) {
	return (float)materialTimes[i % materialTimes.length];
}

public String phaseNameForInt(int i) {	
	PhNameGenerator nameGenerator = new PhNameGenerator();
	// The cast requires the view to have been built with a MainActivity context. Otherwise, it
	// throws ClassCastException.
	nameGenerator.setActivity((MainActivity) context);
	nameGenerator.findPhaseNames();
	
	// Reads a static list filled by findPhaseNames. An empty string comes back only when that list
	// is null, and i must be within the list's size.
	if (PhNameGenerator.phNamesList != null) {
		return PhNameGenerator.phNamesList.get(i);
	}		
	return "";	
}


public static String floatToTime(float a) {
	return Utils.floatToTime(a);
}

public void setCountDownTimer() {
}
}
