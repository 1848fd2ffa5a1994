/*
 * Draws a scrolling timing diagram for the program currently selected in the database. It shows 17
 * labelled relay rows, translucent bands for each program phase, a vertical grid labelled every 60
 * steps, a red current-time marker, and black cells wherever the supplied int array holds 1. The
 * constructor loads phase colors, names and times from PhDataBaseConnector into static arrays,
 * derives the step count from the last phase time, and reads the economizer state and packed
 * economizer phases. A CountDownTimer advances currentTick and invalidates, and each onDraw picks
 * one of three regimes from currentTick: marker moving over a fixed grid, grid scrolling under a
 * fixed marker, then marker moving over the final window. drawCurrentTick advances
 * currentGridShift, which later draw steps in the same frame read.
 */
package com.zalralix.mfr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.View;

import com.zalralix.mfr.javastruct.JavaStruct;
import com.zalralix.mfr.javastruct.StructException;

import java.util.ArrayList;
import java.util.Random;

public class DiagramView1 extends View {
	/**
	 * Set at the start of each onDraw and used by the helper draw methods, so they may only run
	 * from within onDraw.
	 */
	Canvas canvas;

	/**
	 * Also used by the constructor to size kTIME_UNIT_NUMBER; the draw code and the timer use
	 * their own literal 30 for the step width.
	 */
	public static float kTIME_UNIT = 30;
	/**
	 * Static, and overwritten by every constructor with the number of 30-step units covering the
	 * last phase time, plus one.
	 */
	public static float kTIME_UNIT_NUMBER = 57;
	/**
	 * Number of time columns; the constructor replaces it with the last phase time divided by 10.
	 */
	public int stepsNumber = 1800;

	/**
	 * Rows drawn; must not exceed the 17 entries of horizontalTitles.
	 */
	int relayNumber = 17;
	/**
	 * Ints per time step in data: step k starts at index k * 24, and model_1_mappingForInt picks
	 * the slot within it.
	 */
	int channelsInData = 24;

	/**
	 * Column at which the marker stops and the grid starts scrolling; halfTime * step is 300 px
	 * with a 30 px step.
	 */
	public int halfTime = 10;
	public int stepsOnGraphToShow = 24;
	/**
	 * Computed from the initial stepsNumber of 1800, giving 1778, and again in the constructor
	 * from the program's stepsNumber.
	 */
	public int stepsToMoveGraph = stepsNumber - (stepsOnGraphToShow - 2);
	public int graphShift = 0;
	public int mScale = 1;
	/**
	 * Offsets added to every drawn x and y; the shown code never changes them.
	 */
	public float mainX = 0;
	public float mainY = 0;
	float horizontalGap = 5;
	float verticalGap = 5;
	/**
	 * Marker position in pixels from the grid origin, raised by 40 on every timer tick; it alone
	 * selects the drawing regime.
	 */
	public float currentTick = 0;
	/**
	 * Columns the grid has scrolled; drawCurrentTick raises it once per frame in the scrolling
	 * regime, not once per timer tick.
	 */
	int currentGridShift = 0;
	public String currentTickString = "";

	/**
	 * One entry per successfully unpacked 4-byte economizer phase; colorForInt indexes it by phase
	 * index when economizerEnabled.
	 */
	public ArrayList<EcoPhaseData> phasesEcoList = null;
	/**
	 * One code per phase color (w, d, s or a space); must be built before findPhasesForEcoProgram
	 * reads it.
	 */
	public ArrayList<String> phasesParameters = null;
	public boolean economizerEnabled = false;

	boolean showTimer;
	CountDownTimer waitTimer;

	/**
	 * Static, so every new instance overwrites the phase arrays that the static percentForInt and
	 * all instances read.
	 */
	public static int phaseNumber;
	public static String[] materialColors;
	public static String[] materialNames;
	public static int[] materialTimes;
	/**
	 * Economizer duration for spin phases with duration enabled, else 0; sized in the constructor
	 * before findPhasesForEcoProgram fills it.
	 */
	public static int[] spinAddedTimes;

	/**
	 * Grid lines are labelled every 60 steps, with label x / 60.
	 */
	public static int frequencyKoeff = 60;
	public static float LEVEL_MAX_VALUE = kTIME_UNIT * kTIME_UNIT_NUMBER * 1;

	Context context;

	/**
	 * Relay states, 24 ints per step; must be non-null by the first draw, since drawData reads its
	 * length.
	 */
	int[] data = null;
	
	String [] horizontalTitles = {
								"(2a) hot water", 
								"(2b) hot water", 
								"(4a) cold water",
								"(4b) cold water",
								"(6a) extract",
								"(6b) supply water",
								"(7a) rapid advance", 
								"(8a) softener",
								"(8b) bleach", 
								"(9a) payment bay",
								"(9b) delay relays", 
								"(10a) low level", 
								"(10b) high level",
								"(11a) pwr. press. sw.", 
								"(11b) door lock", 
								"(12a) drain valve",	
								"(12b) door release"
	};
	
	/**
	 * Builds phase state in a fixed order: arrays sized from the color count, then the economizer
	 * flag, the phase codes, and the economizer phases, which need both phasesParameters and
	 * spinAddedTimes to exist.
	 */
	public DiagramView1 (Context context, boolean showTimerFlag, int[] dataArray) {
		super(context);
		this.context = context;
		new Random();
		graphShift = 0;
		this.data = dataArray;

		//initialize data
		PhDataBaseConnector db = new PhDataBaseConnector(context);
		int progId = db.getCurrentProgId();
		ArrayList<String> materialColorsArray = db.getPhaseColorsArrayForProgId(progId);
		ArrayList<String> materialNamesArray = db.getPhaseNamesArrayForProgId(progId);
		ArrayList<Integer> materialTimesArray = db.getPhaseTimesArrayForProgId(progId);
		Object[] materialColorsObjArray = materialColorsArray.toArray();
		Object[] materialNamesObjArray = materialNamesArray.toArray();
		Object[] materialTimesObjArray = materialTimesArray.toArray();

		//get economizer
		EcoProgData ecoProgData = db.getCurrentEcoProgramData();

		// Phase count comes from the colors list; names and times must have at least as many
		// entries, or the copy loop below throws.
		phaseNumber = materialColorsObjArray.length;
		materialColors = new String[phaseNumber];
		materialNames = new String[phaseNumber];
		materialTimes = new int[phaseNumber]; 
		spinAddedTimes = new int[phaseNumber]; 

		findEconomizerOnOff();
		findPhasesParameters();
		findPhasesForEcoProgram(ecoProgData);

		// Derives the time axis from the last phase time. For 18000: 18000 / 300f = 60 gives
		// kTIME_UNIT_NUMBER 61. The integer division 18000 / 10 gives LEVEL_MAX_VALUE and
		// stepsNumber 1800, and ceil sees an already truncated int, so 18005 also gives 1800.
		// stepsToMoveGraph becomes 1800 - 22 = 1778. With no phases the defaults stay.
		if (materialColorsObjArray.length > 0) {
			kTIME_UNIT_NUMBER = (int) Math.ceil((Integer)materialTimesObjArray[materialColorsObjArray.length - 1]/(kTIME_UNIT*10)) + 1;
			LEVEL_MAX_VALUE = (Integer)materialTimesObjArray[materialColorsObjArray.length - 1]/10;
			stepsNumber = (int) Math.ceil((Integer)materialTimesObjArray[materialColorsObjArray.length - 1]/10);
			stepsToMoveGraph = stepsNumber - (stepsOnGraphToShow - 2);
		}
		for (int j = 0; j < materialColorsObjArray.length; j++) {
			materialColors[j] = (String)materialColorsObjArray[j];
			materialNames[j] = (String)materialNamesObjArray[j];
			materialTimes[j] = (Integer)materialTimesObjArray[j];
		}		
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Stored for the helper methods, which draw through this field rather than through a
		// parameter.
		this.canvas = canvas;
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		// 60 px of the height is reserved; a 740 px view gives rows (740 - 60) / 17 = 40 px apart,
		// with a 12 px title gap.
		float heightForRelay = (height - 60f) / relayNumber;
		float verticalTitleGap = heightForRelay * 0.3f;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		this.canvas.drawPaint(paint);

		// Left edge of the grid in pixels; row titles are drawn to its left.
		float verticalShared = 240;
		float horizontalShared = 10;
		float titleHorizontalShared = 60;

		// Pixel width of one time step.
		float siftX = 30;
		// x of the row titles; row lines also stop this / 6 px short of the right edge.
		float verticalTitleShift = 40;

		paint.setColor(Color.parseColor("#000000"));

		float passXForLines = verticalShared + mainX;

		paint.setColor(Color.parseColor("#000000"));
		// Layering follows call order: row lines, marker, translucent phase bands over them,
		// vertical grid, then data cells on top. drawCurrentTick must run before the steps that
		// read currentGridShift.
		drawHorizontalLines(paint, verticalShared, passXForLines, horizontalShared, titleHorizontalShared, siftX, verticalTitleShift ,relayNumber ,heightForRelay, 
				verticalTitleGap, width, height);

		drawCurrentTick(paint, verticalShared, passXForLines, horizontalShared, titleHorizontalShared, siftX, verticalTitleShift ,relayNumber ,heightForRelay, 
				verticalTitleGap, width, height);
				
		drawColoredPhases(paint, verticalShared, passXForLines, horizontalShared, titleHorizontalShared, siftX, verticalTitleShift ,relayNumber ,heightForRelay, 
				verticalTitleGap, width, height);				
					
		drawVerticalLines(paint, verticalShared, passXForLines, horizontalShared, titleHorizontalShared, siftX, verticalTitleShift ,relayNumber ,heightForRelay, 
				verticalTitleGap, width, height);

		drawData(paint, verticalShared, passXForLines, horizontalShared, titleHorizontalShared, siftX, heightForRelay, verticalTitleGap, relayNumber);
		}

	/**
	 * Fills the upper half of each row band, from half a row above its line down to the line. A
	 * cell is black where the data slot is 1 and transparent otherwise, and slots past the end of
	 * data draw transparent. The regime bounds match drawCurrentTick, except that the scrolling
	 * regime here extends 20 steps further.
	 */
	private void drawData(Paint paint, float verticalShared, float passXForLines, float horizontalShared, 
			float titleHorizontalShared, float siftX, float heightForRelay, 
			float verticalTitleGap, int relayNumber) {

		float left = verticalShared + mainX;
		int color = 0;
		float step = siftX;

		for (int k = 0; k < stepsNumber; k++) {
			for (int i = 0; i < channelsInData; i++) {
				// Only channels 0 to 16 map to a row; 17 to 23 return -1 and are skipped, so i
				// doubles as the row index.
				int mappedIndex = model_1_mappingForInt(i);
				if (mappedIndex == -1) {
					continue;
				}
				paint.setColor(Color.TRANSPARENT);
				// Marker regime: columns are drawn unshifted up to 44 steps past the origin, with
				// data read from offset currentGridShift.
				if (currentTick <= halfTime * step) {
					paint.setColor(Color.TRANSPARENT);
					if(left <= verticalShared + mainX + (stepsOnGraphToShow + 20) * step) {
						if ((k + currentGridShift) * channelsInData + mappedIndex < data.length) {
							color = data[mappedIndex + (k + currentGridShift) * channelsInData];
							if (color == 1) {
								paint.setColor(Color.BLACK);
							}
							else {
								paint.setColor(Color.TRANSPARENT);
							}
						}
						canvas.drawRect(left, titleHorizontalShared  + (i * heightForRelay - 0.5f * heightForRelay + mainY), left + step, titleHorizontalShared + (i * heightForRelay + mainY ), paint);
					}

				} else if (currentTick <= (stepsToMoveGraph + halfTime + 20) * step)
				{
					// Scrolling regime: columns move left by currentTick - halfTime * step. Only
					// those landing between the origin and 34 steps past it, and not among the
					// first currentGridShift columns, are drawn.
					if (left - currentTick + halfTime * step >= verticalShared + mainX && left - currentGridShift * step >= verticalShared + mainX &&
							left - currentTick + halfTime * step <= verticalShared + mainX + (stepsOnGraphToShow + 10) * step) {
						if ((k + currentGridShift) * channelsInData + mappedIndex < data.length) {
							color = data[mappedIndex + (k + currentGridShift) * channelsInData];
							if (color == 1) {
								paint.setColor(Color.BLACK);
							}
							else {
								paint.setColor(Color.TRANSPARENT);
							}
						}
						canvas.drawRect(left - currentTick + halfTime * step, titleHorizontalShared + (i * heightForRelay - 0.5f * heightForRelay + mainY), left - currentTick + halfTime * step + step, titleHorizontalShared + (i * heightForRelay + mainY), paint);												
					}
				} else {
					// End regime: the window is frozen at data step stepsToMoveGraph and drawn
					// unshifted up to 34 steps past the origin.
					paint.setColor(Color.TRANSPARENT);
					if(left <= verticalShared + mainX + (stepsOnGraphToShow + 10) * step) {
						if ((k + stepsToMoveGraph) * channelsInData + mappedIndex < data.length) {
							color = data[mappedIndex + (k + stepsToMoveGraph) * channelsInData];	
							if (color == 1) {
								paint.setColor(Color.BLACK);
							}
							else {
								paint.setColor(Color.TRANSPARENT);
							}
						}
					}
					if(left <= verticalShared + mainX + (stepsOnGraphToShow + 10) * step) {
						canvas.drawRect(left, titleHorizontalShared  + (i * heightForRelay - 0.5f * heightForRelay + mainY), left + step, titleHorizontalShared + (i * heightForRelay + mainY ), paint);												
					}
				}
			}			
			// Each step advances one column even when every channel was skipped or clipped.
			left += step;
		}
	}
	
	/**
	 * Paints one full-height band per pair of adjacent phase times, spanning time i to i + 1 at
	 * one step per 10 time units, so the last phase gets no band of its own. With times 0, 3000
	 * and 9000 and a 30 px step, the bands are 9000 and 18000 px wide.
	 */
	private void drawColoredPhases(Paint paint, float verticalShared, float passXForLines, float horizontalShared, 
			float titleHorizontalShared, float siftX, float verticalTitleShift, int relayNumber, float heightForRelay, 
			float verticalTitleGap, int width, int height) {

		float beforeShift = 0;
		float left = verticalShared + mainX;
		paint.setColor(Color.TRANSPARENT);
		// Re-read every frame so band alpha follows the activity's current operating mode.
		findEconomizerOnOff();

		// Marker regime: bands start at the origin, unshifted.
		if(currentTick <= halfTime * siftX){

			for (int i = 0; i < phaseNumber - 1; i++ ) {
				paint.setColor(Color.parseColor(colorForInt(i)));
				float percent = percentForInt(i + 1) - percentForInt(i);
				float step = siftX;
				float xShift = step * (percent);	
				canvas.drawRect(left - beforeShift,
						titleHorizontalShared - heightForRelay +  mainY - verticalTitleGap,
						left - beforeShift +  xShift, 
						height + mainY, paint);
				left += xShift;	
			}
		} else if (currentTick <= (halfTime + stepsToMoveGraph) * siftX)
		{
			for (int i = 0; i < phaseNumber - 1; i++ ) {
				paint.setColor(Color.parseColor(colorForInt(i)));
				float percent = percentForInt(i + 1) - percentForInt(i);
				float step = siftX;
				float xShift = step * (percent);				

				// Bands wholly left of the origin match neither branch and are skipped; the second
				// branch can only match when the band starts at or right of the origin.
				if (left - currentTick + halfTime * step < verticalShared + mainX
						&& left - currentTick + halfTime * step + xShift >= verticalShared + mainX) {
					// phase partly scrolled out: clip it at the left edge of the grid
					canvas.drawRect(verticalShared  + mainX, titleHorizontalShared - heightForRelay + mainY - verticalTitleGap, left - currentTick + halfTime * step + xShift,

							height + mainY, paint);

				}  else if (left - currentTick + halfTime * step >= verticalShared + mainX
						|| left - currentTick + halfTime * step + step * (percent) >= verticalShared + mainX) {

					canvas.drawRect(left - currentTick + halfTime * step, titleHorizontalShared - heightForRelay + mainY - verticalTitleGap, left - currentTick + halfTime * step + step * (percent),
							height + mainY, paint);
				}
				left += step * percent;	
			}
		} else {
			// End regime: bands are shifted back by currentGridShift columns, which is at most
			// stepsToMoveGraph + 1.
			for (int i = 0; i < phaseNumber - 1; i++ ) {
				float percent = (percentForInt(i + 1) - percentForInt(i));
				paint.setColor(Color.parseColor(colorForInt(i)));
				canvas.drawRect(left - currentGridShift * siftX,
						titleHorizontalShared - heightForRelay +  mainY - verticalTitleGap,
						left - currentGridShift * siftX +  siftX * (percent), 
						height + mainY, paint);	
				left += siftX * (percent);
			}
		}
	}
	
	
	/**
	 * Draws the 4 px red marker and, in the scrolling regime, raises currentGridShift by one per
	 * call up to stepsToMoveGraph + 1. Its x is origin + currentTick, then stays at origin +
	 * halfTime * step, then origin + currentTick - stepsToMoveGraph * step, which joins the middle
	 * position: with step 30 and stepsToMoveGraph 1778, tick 53640 sits at 300 px and tick 53680
	 * at 340 px.
	 */
	private void drawCurrentTick(Paint paint, float verticalShared, float passXForLines, float horizontalShared, 
								 float titleHorizontalShared, float siftX, float verticalTitleShift, int relayNumber, float heightForRelay, 
								 float verticalTitleGap, int width, int height) {
		paint.setColor(Color.RED);

		float step = siftX;
		float left = verticalShared + mainX;
		
		if (currentTick <= halfTime * step){
			left = currentTick + verticalShared + mainX;
		} else if (currentTick <= (halfTime + stepsToMoveGraph) * step) {
			left = halfTime * step + verticalShared + mainX;
			if (currentGridShift <= stepsToMoveGraph) {
				currentGridShift++;
			}
		} if (currentTick > (halfTime + stepsToMoveGraph) * step) {
			left = currentTick - (stepsToMoveGraph + halfTime) * step + halfTime * step + verticalShared + mainX;
		}
		
		canvas.drawRect(left, titleHorizontalShared - heightForRelay + mainY - verticalTitleGap, left + 4, height + mainY, paint);
		paint.setColor(Color.BLACK);		
	}
	
	
	
	/**
	 * Draws one grid line per step boundary, stepsNumber + 1 in all, and labels every 60th in 10
	 * px text nudged left by 3 px per character. Because x is a multiple of 60 there, x % 60 + x /
	 * 60 is just x / 60, so labels read 0, 1, 2 before any shift is added.
	 */
	private void drawVerticalLines(Paint paint, float verticalShared, float passXForLines, 
								   float horizontalShared, float titleHorizontalShared, float siftX, 
			                       float verticalTitleShift, int relayNumber, float heightForRelay, 
			                       float verticalTitleGap, int width, int height) {

		float step = siftX;

		paint.setColor(Color.BLACK);
		paint.setTextSize(10);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		String title = "";
		float verticalTransferX = verticalShared + mainX;	
		int localHourNumber;
		float left = verticalTransferX;

		// Marker regime: every line is drawn, including those past the right edge.
		if (currentTick <= halfTime * step){
			for (int x = 0; x < stepsNumber + 1 ; x++) {	

				canvas.drawLine(left - 0,
						titleHorizontalShared - heightForRelay +  mainY - verticalTitleGap,
						left - 0,
						height + mainY, paint);

				if((x % frequencyKoeff == 0)){
					localHourNumber = x % frequencyKoeff + x / frequencyKoeff;
					title = "" + localHourNumber ;
					canvas.drawText(title, 0, title.length(), left - title.length() * 3, titleHorizontalShared - heightForRelay +  mainY - verticalTitleGap + 3, paint);
				}
				left += step;
			}
		} else if (currentTick <= (stepsToMoveGraph + halfTime) * step) {
			for (int x = 0; x < stepsNumber + 1 ; x++) {
				
				// Scrolling regime: lines move left with the marker offset, those left of the
				// origin are skipped, and labels add currentGridShift.
				if (left - currentTick + halfTime * step >= verticalShared + mainX) {
					canvas.drawLine(left - currentTick + halfTime * step ,
							titleHorizontalShared - heightForRelay +  mainY - verticalTitleGap,
							left - currentTick + halfTime * step ,
							height + mainY, paint);

					if((x % frequencyKoeff == 0)){

						localHourNumber = x % frequencyKoeff + x / frequencyKoeff + currentGridShift;
						title = "" + localHourNumber ;
						// Labels of three or more digits are drawn only when x + currentGridShift
						// is odd; since x is a multiple of 60 here, that depends only on the
						// parity of currentGridShift.
						if (title.length() <= 2) {

							canvas.drawText(title, 0, title.length(), left - title.length() * 3 - currentTick + halfTime * step, titleHorizontalShared - heightForRelay +  mainY - verticalTitleGap + 3, paint);

						} else {
							if ((x + currentGridShift) % 2 == 1) {
								canvas.drawText(title, 0, title.length(), left - title.length() * 3  - currentTick + halfTime * step, titleHorizontalShared - heightForRelay +  mainY - verticalTitleGap + 3, paint);
							}							
						}
					}
				}

				left += step;
			}
		} else {
			// End regime: lines are shifted back by currentGridShift columns while label x is not,
			// and labels add currentGridShift + stepsToMoveGraph.
			for (int x = 0; x < stepsNumber + 1 ; x++) {

				canvas.drawLine(left - currentGridShift * step, titleHorizontalShared - heightForRelay +  mainY - verticalTitleGap,
						left - currentGridShift * step, 
						height + mainY, paint);

				if((x % frequencyKoeff == 0)){

					localHourNumber = x % frequencyKoeff + x / frequencyKoeff + currentGridShift + stepsToMoveGraph;
					title = "" + localHourNumber ;
					if (title.length() <= 2) {

						canvas.drawText(title, 0, title.length(), left - title.length() * 3, titleHorizontalShared - heightForRelay +  mainY  - verticalTitleGap + 3, paint);

					} else {
						if ((x + currentGridShift + stepsToMoveGraph) % 2 == 1) {
							canvas.drawText(title, 0, title.length(), left - title.length() * 3, titleHorizontalShared - heightForRelay +  mainY - verticalTitleGap + 3, paint);
						}							
					}
				}

				left += step;
			}
		}
	}	

	/**
	 * Draws one line per row from the grid origin to just short of the right edge, with its bold
	 * 20 px title at x 40 and the title's baseline on that line.
	 */
	private void drawHorizontalLines(Paint paint, float verticalShared, float passXForLines, float horizontalShared, float titleHorizontalShared, float siftX, 
							  float verticalTitleShift, int relayNumber, float heightForRelay, 
							  float verticalTitleGap, int width, int height) {
		
		for (int i = 0; i < relayNumber; i++) {	
			canvas.drawLine(mainX + verticalShared, titleHorizontalShared + i * heightForRelay + mainY , width - verticalTitleShift/6,
					titleHorizontalShared + i * heightForRelay + mainY, paint);

			// Throws if relayNumber exceeds the 17 titles.
			String title = horizontalTitles[i];
			paint.setTextSize(20);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			canvas.drawText(title, 0, title.length(),
					verticalTitleShift ,
					titleHorizontalShared + i * heightForRelay + mainY + 0,
					paint);		
		}		
	}
	
	/**
	 * Cancels any earlier timer, then every 1000 ms raises currentTick by 40 px (4/3 of a 30 px
	 * step) and invalidates the view. After 2,000,000 ms, onFinish starts a fresh timer, so
	 * ticking continues until invalidateTimer, with currentTick carried over.
	 */
	public void setCountDownTimer() {

		invalidateTimer();
		waitTimer = new CountDownTimer(2000000, 1000) {

			public void onTick(long millisUntilFinished) {
								
					currentTick += 40;
					// Regime bounds use a literal 30 for the step width, matching siftX in onDraw.
					if (currentTick > halfTime * 30 && currentTick <= (halfTime + stepsToMoveGraph) * 30) {
						graphShift += 1;
					}
				invalidate();
			}

			public void onFinish() { 				
				setCountDownTimer();
			}
		};
		waitTimer.start();
	}
	/**
	 * Cancels and drops the current timer; with none, it only clears the field.
	 */
	private void invalidateTimer() {
		if (waitTimer != null) {
			waitTimer.cancel();
		}
		this.waitTimer = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Nothing restarts the timer once the view has left the screen.
		invalidateTimer();
		super.onDetachedFromWindow();
	}

	/**
	 * Returns the phase color with an alpha byte inserted after '#': #55 by default, or, with the
	 * economizer on, #DD for phases whose economizer duration is enabled. Stored colors must be
	 * #RRGGBB, since #AARRGGBB would yield ten hex digits that Color.parseColor rejects. With no
	 * colors it returns opaque white.
	 */
	private String colorForInt(int i) {
		if (materialColors.length == 0) {
			return "#FFFFFF";
		}
		String color;
		if (i < materialColors.length) {
			color = materialColors[i];
		} else {
			// Indices past the end wrap, and the wrapped index also picks the economizer phase, so
			// phasesEcoList needs an entry for each index reached when economizerEnabled.
			i = i % materialColors.length;
			color = materialColors[i];
		}
		if(economizerEnabled){
			if( this.phasesEcoList.get(i).getDurationEnabled() == 0){
				return color.replace("#", "#55");
			} else {
				return color.replace("#","#DD");
			}				
		}
		return color.replace("#", "#55");
	}

	/**
	 * Converts a phase time to steps by integer division by 10, so 3005 gives 300; the index
	 * wraps, and an empty array gives 0.
	 */
	public static float percentForInt(int i) {
		if (materialTimes.length == 0) {
			return 0;
		}
		i = i % materialTimes.length;
		return materialTimes[i]/10;
	}

	/**
	 * Maps row i (0 to 16) to its slot within a 24-int data step, so row 0 reads slot 4; rows
	 * above 16 return -1, and a negative i throws.
	 */
	public int model_1_mappingForInt(int i) {
		int[] mapping = {
					4, 3, 5,   2,   6,   1,   18,   8, 7, 15,   12, 9, 14,          17, 11,   10,  13
		};
		if (i > 16) {
			return -1;
		}
		return mapping[i];
	} 

	/**
	 * Decodes the current economizer program's phases, 4 bytes each via JavaStruct, into
	 * phasesEcoList, and fills spinAddedTimes. A spin phase gets its duration value when its
	 * duration is enabled; every other phase gets 0. The argument is not read; the data are
	 * fetched again from the database.
	 */
	public void findPhasesForEcoProgram(EcoProgData program) {
		PhDataBaseConnector db = new PhDataBaseConnector(context);			
		EcoProgData currentProgData = db.getCurrentEcoProgramData();
		byte [] packedPhases = currentProgData.phases;
		phasesEcoList = new ArrayList<EcoPhaseData>();
		byte[] phaseBytes;
		if(packedPhases.length > 0){
			// The packed length must be a multiple of 4, or reading i + 3 throws.
			for(int i = 0; i < packedPhases.length; i=i+4){
				EcoPhaseData ecoPhase = new EcoPhaseData();
				phaseBytes = new byte [] {packedPhases[i], packedPhases[i+1], packedPhases[i+2], packedPhases[i+3]};
				try {
					JavaStruct.unpack(ecoPhase, phaseBytes);
					phasesEcoList.add(ecoPhase);
					// A phase whose unpack fails is not added, so every later phase lands one
					// index earlier; indices beyond phasesParameters leave spinAddedTimes
					// untouched.
					if (phasesEcoList.size() - 1 < phasesParameters.size()){
						if (phasesParameters.get(phasesEcoList.size() - 1).equalsIgnoreCase("s")) {
							if (ecoPhase.getDurationEnabled() == 0) {
								spinAddedTimes[phasesEcoList.size() - 1] = 0;
							} else {
								spinAddedTimes[phasesEcoList.size() - 1] = ecoPhase.getDurationValue();
							}
						} else {
							spinAddedTimes[phasesEcoList.size() - 1] = 0;
						}
					}
				} catch (StructException e) {
					e.printStackTrace();
				}
			}
		}
	}//end findPhasesForEcoProgram
	
	/**
	 * Classifies each phase by comparing its color case-insensitively against kPhaseColors entries
	 * 2, 1 and 3; any other color gets a space. Indices line up with the phase arrays because the
	 * same color list is read.
	 */
	public void findPhasesParameters(){
		PhDataBaseConnector db = new PhDataBaseConnector(context);
		int progId = db.getCurrentProgId();
		ArrayList<String> materialColorsArray = db.getPhaseColorsArrayForProgId(progId);
		this.phasesParameters = new ArrayList<String>();
		for(int i = 0; i < materialColorsArray.size(); i++){
			if (materialColorsArray.get(i).equalsIgnoreCase(ConstantsMFR.kPhaseColors[2])){// water
				phasesParameters.add("w");
			}else if (materialColorsArray.get(i).equalsIgnoreCase(ConstantsMFR.kPhaseColors[1])){// detergent
				phasesParameters.add("d");
			}else if (materialColorsArray.get(i).equalsIgnoreCase(ConstantsMFR.kPhaseColors[3])){// spinning
				phasesParameters.add("s");
			}else{
				phasesParameters.add(" ");
			}
		}		
	}

	/**
	 * Requires the view's context to be a MainActivity, or the cast throws. Operating mode 1 turns
	 * the economizer on and any other mode turns it off; with no status the flag keeps its
	 * previous value, initially false.
	 */
	public void findEconomizerOnOff(){
		if(((MainActivity)context).currStatus != null){
			if (((MainActivity)context).currStatus.getOpMode() == 1){
				economizerEnabled = true;
			}else{
				economizerEnabled = false;
			}
		}
	}
}
