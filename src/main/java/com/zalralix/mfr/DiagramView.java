/*
 * Draws an animated relay timeline for the current program: thirteen labelled rows, a vertical
 * step grid, translucent bands for each program phase, black cells where a relay is on, and a red
 * marker for elapsed time. The constructor loads phase colours, names and cumulative times from
 * PhDataBaseConnector into static arrays and sizes the step count from the last time.
 * setCountDownTimer adds 40 px to currentTick each second and invalidates the view. onDraw then
 * picks one of three regimes from currentTick: the marker moves, the grid scrolls under a fixed
 * marker, or the grid stays and the marker moves on. drawCurrentTick advances currentGridShift, so
 * it must run before the draw methods that read it.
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

/**
 * The phase arrays are static and shared by every instance, so constructing a second view
 * overwrites the data the first one draws.
 */
public class DiagramView extends View {

	public static float kTIME_UNIT = ConstantsMFR.kTIME_UNIT;

	/**
	 * Number of 30 px columns on the timeline. drawData walks this many, and drawVerticalLines
	 * draws one more line to close the last column.
	 */
	public int stepsNumber = 1800;
	public static float kTIME_UNIT_NUMBER = ConstantsMFR.kTIME_UNIT_NUMBER;

	int relayNumber = 13;
	/**
	 * Each step holds this many consecutive ints in data, so step s starts at s*24.
	 */
	int channelsInData = 24;

	/**
	 * Computed once at class load from the two constants above. The constructor later replaces it
	 * with the last phase time divided by 10.
	 */
	public static float LEVEL_MAX_VALUE = kTIME_UNIT * kTIME_UNIT_NUMBER * 1.0f;

	/**
	 * Steps the marker travels (10*30 = 300 px) before the grid starts scrolling under it.
	 */
	public int halfTime = 10;
	public int stepsOnGraphToShow = channelsInData;
	/**
	 * This is computed when the field is initialised, from the default stepsNumber: 1800 - 22 =
	 * 1778, and again in the constructor from the program's stepsNumber.
	 */
	public int stepsToMoveGraph = stepsNumber - (stepsOnGraphToShow - 2);
	public int graphShift = 0;

	/**
	 * Label spacing in steps: only every 60th vertical line gets a number.
	 */
	public static int frequencyKoeff = 60;

	/**
	 * Added to every x coordinate, with mainY added to every y, shifting the whole drawing.
	 */
	public float mainX = 0;
	public float mainY = 0;

	float horizontalGap = 5.0f;
	float verticalGap = 5.0f;
	public int mScale = 1;

	/**
	 * Pixels the red marker has travelled. The draw methods compare it with halfTime*30 and
	 * (halfTime+stepsToMoveGraph)*30 to choose their regime.
	 */
	public float currentTick = 0;
	/**
	 * Steps the grid has scrolled. drawCurrentTick raises it once per draw during the scroll
	 * regime, up to stepsToMoveGraph+1.
	 */
	int currentGridShift = 0;
	public String currentTickString = "";

	/**
	 * Phase count. drawColoredPhases draws one band fewer, because the last time only closes the
	 * band before it.
	 */
	public static int phaseNumber = 0;

	boolean showTimer;

	public ArrayList<EcoPhaseData> phasesEcoList = null;
	public ArrayList<String> phasesParameters = null;
	public boolean economizerEnabled = false;

	/**
	 * Cumulative phase times; dividing by 10 gives steps.
	 */
	public static int[] materialTimes = null;

	public static String[] materialColors = null;
	public static String[] materialNames = null;
	/**
	 * For each phase, the eco duration value of an enabled spin phase, otherwise 0.
	 */
	public static int[] spinAddedTimes = null;

	Context context;

	/**
	 * Flat relay states, 24 ints per step; a value of 1 draws a black cell.
	 */
	int[] data = null;

	/**
	 * One title per row. Its 13 entries match relayNumber, which drawHorizontalLines relies on
	 * when indexing it.
	 */
	String[] horizontalTitles = new String[] { "12-14 SHORT", "28-30 SOFTNER", "26-32 COLD W.", "34-40 HOT",
			"44-46 RINSE", "42-48 COLD W.","51-53 D.RELEASE","49-55 D.LOCK","50-56 COLD W.","57-63 L.ONE","58-64 D.VALVE","67-69 WASH","65-71 SPIN" };

	Canvas canvas;

	CountDownTimer waitTimer;

	/**
	 * c must be a MainActivity, because findEconomizerOnOff casts it. The arrays are allocated
	 * first, and findPhasesParameters runs before findPhasesForEcoProgram, which reads
	 * phasesParameters and writes spinAddedTimes.
	 */
	public DiagramView(Context c, boolean showTimerFlag, int[] d) {
		super(c);
		context = c;

		Random random = new Random();

		graphShift = 0;

		data = d;

		PhDataBaseConnector dbObj = new PhDataBaseConnector(context);
		int id = dbObj.getCurrentProgId();
		ArrayList<String> arrayListPhaseColors = dbObj.getPhaseColorsArrayForProgId(id);
		ArrayList<String> arrayListPhaseNames = dbObj.getPhaseNamesArrayForProgId(id);
		ArrayList<Integer> arrayListPhaseTimes = dbObj.getPhaseTimesArrayForProgId(id);
		// The three lists are treated as parallel: index i of each describes the same phase. The
		// copy loop below needs the names and times lists to be at least as long as the colours
		// list.
		Object[] phaseColors = arrayListPhaseColors.toArray();
		Object[] phaseNames = arrayListPhaseNames.toArray();
		Object[] phaseTimes = arrayListPhaseTimes.toArray();
		EcoProgData ecoDataObj = dbObj.getCurrentEcoProgramData();

		phaseNumber = phaseColors.length;

		int size = phaseColors.length;
		materialColors = new String[size];
		materialNames = new String[size];
		materialTimes = new int[size];
		spinAddedTimes = new int[size];

		findEconomizerOnOff();

		findPhasesParameters();

		findPhasesForEcoProgram(ecoDataObj);

		// With no phases the field defaults stay: 1800 steps and 1778 scroll steps.
		if(size > 0) {
			// Counts the kTIME_UNIT-sized step units needed to cover the last cumulative time,
			// rounded up, plus one.
			kTIME_UNIT_NUMBER = (int)Math.ceil(((Integer)phaseTimes[size-1]).intValue()/(kTIME_UNIT*10.0f)) + 1;
			// Integer division truncates, so 1805 gives 180, one less than stepsNumber below.
			LEVEL_MAX_VALUE = ((Integer) phaseTimes[size - 1]).intValue() / 10;

			// Math.ceil rounds a part step up, so 1805 gives 181 steps.
			stepsNumber = (int)Math.ceil(((Integer)phaseTimes[size-1]).intValue()/10.0);
			// Scrolling stops once the last 22 steps are on screen; 181 steps give 159.
			stepsToMoveGraph = stepsNumber - (stepsOnGraphToShow - 2);
		}


		for (int i=0; i < size; i++) {
			materialColors[i] = (String)phaseColors[i];
			materialNames[i] = (String)phaseNames[i];
			materialTimes[i] = ((Integer)phaseTimes[i]).intValue();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The helper methods draw on this field, so it must be set before any of them run.
		this.canvas = canvas;
		super.onDraw(canvas);

		int cWidth = getWidth();
		int cHeight = getHeight();

		float topY = 60.0f;
		float stepWidth = 30.0f;

		float graphLeftX = 240.0f;
		float graphTopY = 10.0f;
		float titleX = 40.0f;

		// Thirteen equal rows below the 60 px top band; a 450 px view gives (450-60)/13 = 30 px.
		float cellHeight = (cHeight - topY) / relayNumber;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawPaint(paint);
		paint.setColor(Color.parseColor("#000000"));

		// Extra margin above the grid. Bands, lines and the marker start at topY - cellHeight -
		// drawRectBottomY, which with 30 px rows is 60 - 30 - 9 = 21 px.
		float drawRectBottomY = cellHeight * 0.3f;

		paint.setColor(Color.parseColor("#000000"));

		// Order matters. The marker is drawn before the bands, grid and cells, which read the
		// currentGridShift it advances. The translucent bands then tint the rows and the marker,
		// and the grid lines and relay cells are painted on top.
		drawHorizontalLines(paint, graphLeftX, graphLeftX + mainX, graphTopY, topY,
				stepWidth, titleX, relayNumber, cellHeight, drawRectBottomY, cWidth, cHeight);

		drawCurrentTick(paint, graphLeftX, graphLeftX + mainX, graphTopY, topY,
				stepWidth, titleX, relayNumber, cellHeight, drawRectBottomY, cWidth, cHeight);

		drawColoredPhases(paint, graphLeftX, graphLeftX + mainX, graphTopY, topY,
				stepWidth, titleX, relayNumber, cellHeight, drawRectBottomY, cWidth, cHeight);

		drawVerticalLines(paint, graphLeftX, graphLeftX + mainX, graphTopY, topY,
				stepWidth, titleX, relayNumber, cellHeight, drawRectBottomY, cWidth, cHeight);

		drawData(paint, graphLeftX, graphLeftX + mainX, graphTopY, topY, stepWidth, cellHeight, drawRectBottomY, relayNumber);


	}

	/**
	 * Draws each row's line from the graph's left edge to titleX/6 (about 6.7 px) short of the
	 * right edge, and writes the row title at x = 40 on the same baseline. mainX is added here, so
	 * callers pass graphLeftX without it.
	 */
	private void drawHorizontalLines(Paint paint, float graphLeftX, float graphRightX, float graphTopY, float topY, float stepWidth,
			float titleX, int relayNumber, float cellHeight, float drawRectBottomY, int cWidth, int cHeight) {

		for (int i = 0; i < relayNumber; ++i) {
			canvas.drawLine(graphLeftX + mainX, topY + (i * cellHeight) + mainY, cWidth - (titleX / 6.0f), topY + (i * cellHeight) + mainY, paint);

			String titleToDraw = horizontalTitles[i];
			paint.setTextSize(20.f);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			canvas.drawText(titleToDraw, 0, titleToDraw.length(), titleX, topY + (i * cellHeight) + mainY + 0.0f, paint);
		}
	}

	private void drawVerticalLines(Paint paint, float graphLeftX, float graphRightX, float graphTopY, float topY, float stepWidth, float titleX, int relayNumber, float cellHeight,
			float drawRectBottomY, int cWidth, int cHeight) {

		paint.setColor(Color.BLACK);
		paint.setTextSize(10.f);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

		float xStartDraw = graphLeftX+mainX;

		if(currentTick <= halfTime*stepWidth) {

			int index = 0;

			for (int i = 0; i < stepsNumber + 1; i++) {

				canvas.drawLine(xStartDraw, topY + (-1)*cellHeight + mainY - drawRectBottomY, xStartDraw, cHeight + mainY, paint);

				if (index % frequencyKoeff == 0) {
					String titleToDraw = "" + (index % frequencyKoeff + index / frequencyKoeff);
					canvas.drawText(titleToDraw, 0, titleToDraw.length(), xStartDraw - titleToDraw.length() * 3.0f, topY + (-1) * cellHeight + mainY - drawRectBottomY + 3.0f, paint);
				}

				xStartDraw = xStartDraw + stepWidth;
				++index;

			}
		} else if(currentTick <= (halfTime+stepsToMoveGraph)*stepWidth){

			int index = 0;

			for(int i=0; i < stepsNumber+1; i++) {

				if(xStartDraw - currentTick+(halfTime+0)*stepWidth >= graphLeftX+mainX) {
					canvas.drawLine(xStartDraw - currentTick + (halfTime+0)*stepWidth, topY + (-1)*cellHeight + mainY - drawRectBottomY, xStartDraw - currentTick + (halfTime+0)*stepWidth, cHeight+mainY, paint);

					if (index % frequencyKoeff == 0) {
						// Labels of three or more characters are written only when the parity test
						// passes. index is a multiple of 60 and so even, which means the test
						// depends only on whether currentGridShift is odd.
						String titleToDraw = "" + (index % frequencyKoeff + index / frequencyKoeff + currentGridShift);
						if (titleToDraw.length() <= 2) {
							canvas.drawText(titleToDraw, 0, titleToDraw.length(), xStartDraw - titleToDraw.length() * 3.0f - currentTick + (halfTime+0) * stepWidth, topY + (-1) * cellHeight + mainY - drawRectBottomY + 3.0f, paint);
						} else {
							if ((index + currentGridShift) % 2 == 1) {
								canvas.drawText(titleToDraw, 0, titleToDraw.length(), xStartDraw - titleToDraw.length() * 3.0f - currentTick + (halfTime+0) * stepWidth, topY + (-1) * cellHeight + mainY - drawRectBottomY + 3.0f, paint);
							}
						}
					}
				}

				xStartDraw = xStartDraw + stepWidth;
				++index;

			}

		} else {

			int index = 0;

			for(int i=0; i < stepsNumber+1; i++) {

				canvas.drawLine(xStartDraw - currentGridShift*stepWidth, topY + (-1)*cellHeight + mainY - drawRectBottomY, xStartDraw - currentGridShift*stepWidth, cHeight+mainY, paint);

				if (index % frequencyKoeff == 0) {
					String titleToDraw = "" + (index % frequencyKoeff + index / frequencyKoeff + currentGridShift + stepsToMoveGraph);
					if(titleToDraw.length() <= 2) {
						canvas.drawText(titleToDraw, 0, titleToDraw.length(), xStartDraw - titleToDraw.length() * 3.0f, topY + (-1) * cellHeight + mainY - drawRectBottomY + 3.0f, paint);
					} else {
						if((index + currentGridShift + stepsToMoveGraph)%2 == 1) {
							canvas.drawText(titleToDraw, 0, titleToDraw.length(), xStartDraw - titleToDraw.length() * 3.0f, topY + (-1) * cellHeight + mainY - drawRectBottomY + 3.0f, paint);
						}
					}
				}

				xStartDraw = xStartDraw + stepWidth;
				++index;

			}

		}

	}

	/**
	 * Band i spans percentForInt(i+1) - percentForInt(i) steps; times 0, 600 and 1205 give two
	 * bands of 60 steps, 1800 px each. findEconomizerOnOff runs on every draw, so colorForInt
	 * picks up a change of mode.
	 */
	private void drawColoredPhases(Paint paint, float graphLeftX, float graphRightX, float graphTopY, float topY, float stepWidth, float titleX, int relayNumber, float cellHeight,
			float drawRectBottomY, int cWidth, int cHeight) {

		float xStartDraw = graphLeftX + mainX;

		paint.setColor(Color.TRANSPARENT);

		findEconomizerOnOff();

		if(currentTick <= halfTime*stepWidth) {

			for (int i = 0; i < this.phaseNumber - 1; i++) {

				paint.setColor(Color.parseColor(colorForInt(i)));

				float layerPercent = percentForInt(i + 1) - percentForInt(i);

				canvas.drawRect(xStartDraw - 0, topY + (-1) * cellHeight + mainY - drawRectBottomY, xStartDraw + layerPercent * stepWidth, cHeight + mainY, paint);

				xStartDraw = xStartDraw + layerPercent * stepWidth;

			}

		} else if(currentTick <= (halfTime+stepsToMoveGraph)*stepWidth){

			for(int i=0; i< this.phaseNumber-1; i++) {

				paint.setColor(Color.parseColor(colorForInt(i)));

				float layerPercent = percentForInt(i+1) - percentForInt(i);

				// A band that crosses the left edge is clipped to start there, and one lying
				// entirely left of the edge is skipped. Any other band is drawn at its shifted
				// position.
				if(xStartDraw - currentTick+(halfTime+0)*stepWidth < graphLeftX+mainX && xStartDraw - currentTick+(halfTime+0)*stepWidth + layerPercent*stepWidth >= graphLeftX+mainX) {
					canvas.drawRect(graphLeftX+mainX, topY + (-1) * cellHeight + mainY - drawRectBottomY, xStartDraw - currentTick+(halfTime+0)*stepWidth + layerPercent*stepWidth, cHeight + mainY, paint);
				} else if(!(xStartDraw - currentTick+(halfTime+0)*stepWidth < graphLeftX+mainX && xStartDraw - currentTick+(halfTime+0)*stepWidth + layerPercent*stepWidth < graphLeftX+mainX)) {
					canvas.drawRect(xStartDraw - currentTick+(halfTime+0)*stepWidth, topY + (-1)*cellHeight + mainY - drawRectBottomY, xStartDraw - currentTick+(halfTime+0)*stepWidth + layerPercent*stepWidth, cHeight + mainY, paint);
				}

				xStartDraw = xStartDraw + layerPercent*stepWidth;

			}

		} else {

			for (int i = 0; i < this.phaseNumber - 1; i++) {

				float layerPercent = percentForInt(i + 1) - percentForInt(i);

				paint.setColor(Color.parseColor(colorForInt(i)));

				canvas.drawRect(xStartDraw - currentGridShift*stepWidth, topY + (-1) * cellHeight + mainY - drawRectBottomY, xStartDraw - currentGridShift*stepWidth + layerPercent * stepWidth, cHeight + mainY, paint);

				xStartDraw = xStartDraw + layerPercent * stepWidth;

			}

		}

	}

	/**
	 * Draws a 4 px red bar at the marker's x. During scrolling it also advances currentGridShift
	 * once per draw, not once per timer tick, so that count follows how often the view redraws.
	 */
	private void drawCurrentTick(Paint paint, float graphLeftX, float graphRightX, float graphTopY, float topY, float stepWidth, float titleX, int relayNumber, float cellHeight,
			float drawRectBottomY, int cWidth, int cHeight) {

		paint.setColor(Color.RED);

		float tickX = graphRightX;

		if(currentTick <= halfTime*stepWidth) {
			tickX = graphLeftX + mainX + currentTick;
		} else if(currentTick <= (halfTime+stepsToMoveGraph)*stepWidth) {
			tickX = graphLeftX + mainX + halfTime*stepWidth;
			// The test runs before the increment, so the count stops at stepsToMoveGraph+1.
			if (currentGridShift <= stepsToMoveGraph) {
				currentGridShift++;
			}
		}

		if(currentTick > (halfTime+stepsToMoveGraph)*stepWidth) {
			// This reduces to left + currentTick - stepsToMoveGraph*30. With stepsToMoveGraph 159,
			// scrolling ends at 169*30 = 5070 px, and a currentTick of 5110 puts the marker at
			// left + 340.
			tickX = graphLeftX + mainX + currentTick - (halfTime+stepsToMoveGraph)*stepWidth + halfTime*stepWidth;
		}

		canvas.drawRect(tickX, topY + (-1) * cellHeight + mainY - drawRectBottomY, tickX+4.0f, cHeight + mainY, paint);

		paint.setColor(Color.parseColor("#000000"));
	}

	/**
	 * Cancels any running timer first, so two timers never advance currentTick together. The timer
	 * runs for 2,000,000 ms with a 1 s interval and restarts itself in onFinish, so it keeps
	 * ticking until it is cancelled.
	 */
	public void setCountDownTimer() {
		invalidateTimer();
		waitTimer = new CountDownTimer(2* 1000 * 1000, 1 * 1000) {
			public void onTick(long millisUntilFinished) {
				// Each tick moves the red marker 40 px. The scroll thresholds below use the same
				// 30 px step width as stepWidth in onDraw.
				currentTick = currentTick + 40;

				if(currentTick > halfTime*30.0f && currentTick <= (halfTime+stepsToMoveGraph)*30.0f) {
					++graphShift;
				}

				// invalidate schedules onDraw, and that is where currentGridShift actually
				// advances.
				invalidate();
			}
			public void onFinish() {
				setCountDownTimer();
			}
		}.start();
	}

	/**
	 * Handles a null timer, so it can run before the first start.
	 */
	private void invalidateTimer() {
		if (waitTimer != null) {
			waitTimer.cancel();
		}
		waitTimer = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Nothing restarts the timer once the view has left the screen.
		invalidateTimer();
		super.onDetachedFromWindow();
	}

	/**
	 * For each step and each of the 24 channels, looks up the relay offset. It paints the upper
	 * half of that channel's row black when data[(step+shift)*24 + relay] is 1, and transparent
	 * when the value is anything else or the index lies past data.
	 */
	private void drawData(Paint paint, float graphLeftX, float graphRightX, float graphTopY, float topY, float stepWidth,
							   float cellHeight, float drawRectBottomY, int relayNumber) {

		float xStartDraw = graphLeftX+mainX;
		float stepW = stepWidth;
		int relay = 0;

		for (int i = 0; i < stepsNumber; i++) {

			for (int j = 0; j < channelsInData; j++) {
				relay = model_1_mappingForInt(j);

				if (relay != -1) {

					paint.setColor(Color.TRANSPARENT);

					// Before the tick reaches the middle the graph stays in place
					if (currentTick <= halfTime * stepW) {
						paint.setColor(Color.TRANSPARENT);
						// x ≤ left + (24+4)*30 = left + 840 admits steps 0 to 28 only.
						if (xStartDraw <= graphLeftX + mainX + (stepsOnGraphToShow + 4) * stepW) {
							if ((i + currentGridShift + 0) * channelsInData + relay < data.length) {
								if (data[(i + currentGridShift + 0) * channelsInData + relay] == 1) {
									paint.setColor(Color.BLACK);
								} else {
									paint.setColor(Color.TRANSPARENT);
								}
							}

							// The cell spans half a row above row j's line.
							canvas.drawRect(xStartDraw - 0, topY + ((j * cellHeight) - 0.5f * cellHeight + 0) + mainY, xStartDraw + stepW, topY + (j * cellHeight + 0) + mainY, paint);
						}
					}
					// While scrolling the steps move left together with the tick
					else if (currentTick <= (halfTime + stepsToMoveGraph + 20) * stepW) {
						// Three tests: the shifted x is not left of the edge, the step index i is
						// at least currentGridShift, and the shifted x is at most 28 steps right
						// of the edge.
						if (xStartDraw - currentTick + (halfTime + 0) * stepW >= graphLeftX + mainX && xStartDraw - (currentGridShift + 0) * stepW >= graphLeftX + mainX && xStartDraw - currentTick + (halfTime + 0) * stepW <= graphLeftX + mainX + (stepsOnGraphToShow + 4) * stepW) {
							if ((i + currentGridShift + 0) * channelsInData + relay < data.length) {
								if (data[(i + currentGridShift + 0) * channelsInData + relay] == 1) {
									paint.setColor(Color.BLACK);
								} else {
									paint.setColor(Color.TRANSPARENT);
								}
							}

							canvas.drawRect(xStartDraw - currentTick + (halfTime + 0) * stepW, topY + ((j * cellHeight) - 0.5f * cellHeight + 0) + mainY, xStartDraw - currentTick + (halfTime + 0) * stepW + stepW, topY + (j * cellHeight + 0) + mainY, paint);
						}
					}
					// After scrolling ends the graph stays at its last position
					else {
						paint.setColor(Color.TRANSPARENT);

						if (xStartDraw <= graphLeftX + mainX + (stepsOnGraphToShow + 4) * stepW) {
							// After scrolling the data offset is fixed at stepsToMoveGraph, so the
							// program's last columns stay visible.
							if ((i + stepsToMoveGraph + 0) * channelsInData + relay < data.length) {
								if (data[(i + stepsToMoveGraph + 0) * channelsInData + relay] == 1) {
									paint.setColor(Color.BLACK);
								} else {
									paint.setColor(Color.TRANSPARENT);
								}
							}

							if (xStartDraw <= graphLeftX + mainX + (stepsOnGraphToShow + 4) * stepW) {
								canvas.drawRect(xStartDraw, topY + ((j * cellHeight) - 0.5f * cellHeight + 0) + mainY, xStartDraw + stepW, topY + (j * cellHeight + 0) + mainY, paint);
							}
						}
					}
				}
			}

			xStartDraw = xStartDraw + stepW;

		}
	}

	/**
	 * Puts an alpha byte in front of the stored colour: 0x55 normally, or 0xDD when the economizer
	 * is on and this phase's duration is enabled, so #FF0000 becomes #55FF0000. The stored colour
	 * must be a six-digit #RRGGBB for Color.parseColor to accept the result.
	 */
	private String colorForInt(int i) {
		if (DiagramView.materialColors.length == 0) {
			return "#FFFFFF";
		}
		String currColor = "#FFFFFF";
		if(i < DiagramView.materialColors.length) {
			currColor = DiagramView.materialColors[i];
		} else {
			// Indices past the end wrap around: with 4 colours, index 5 uses colour 1. The wrapped
			// index is also used for phasesEcoList.
			i = i%(DiagramView.materialColors.length);
			currColor = DiagramView.materialColors[i];
		}

		if(economizerEnabled) {
			if(phasesEcoList.get(i).getDurationEnabled() == 0){
				currColor = currColor.replace("#", "#55");
			}  else {
				currColor = currColor.replace("#", "#DD");
			}
		} else {
			currColor = currColor.replace("#", "#55");
		}

		return currColor;
	}

	/**
	 * materialTimes are cumulative phase start times, and dividing by 10 turns them into steps.
	 * Integer division truncates, so 125 gives 12.0. The index wraps modulo the array length.
	 */
	public static float percentForInt(int i) {
		int result = 0;
		if (DiagramView.materialTimes.length == 0) {
			return 0.0f;
		}
		result = DiagramView.materialTimes[i%(DiagramView.materialTimes.length)] / 10;
		return result;
	}

	/**
	 * Maps channels 0 to 12 to their offset within a step's 24 values; channel 0 reads offset 13
	 * and channel 1 reads offset 2. Channels 13 and above return -1 and are not drawn.
	 */
	public int model_1_mappingForInt (int i) {

		int[] matrixRelays = {13, 2, 1, 12, 11, 3, 8, 14, 4, 6, 10, 9, 5};

		if(i > 12) {
			return -1;
		}

		return matrixRelays[i];

	}

	/**
	 * Reads the current eco program again from the database and unpacks its phase bytes into
	 * EcoPhaseData, 4 bytes per record. The byte length must be a multiple of 4, or the last
	 * record reads past the end. phasesParameters must already be built. A record that fails to
	 * unpack is logged and skipped, so every later record moves up one index.
	 */
	public void findPhasesForEcoProgram(EcoProgData theData) {

		PhDataBaseConnector dbObj = new PhDataBaseConnector(context);
		EcoProgData currEcoData = dbObj.getCurrentEcoProgramData();
		byte[] aData = currEcoData.phases;
		byte[] currByteArr = new byte[4];

		phasesEcoList = new ArrayList<EcoPhaseData>();

		if (aData.length > 0) {
			for (int i = 0; i < aData.length; i+=4) {
				EcoPhaseData currPhData = new EcoPhaseData();
				currByteArr = new byte []{aData[i], aData[i+1], aData[i+2], aData[i+3]};
				try {
					JavaStruct.unpack(currPhData, currByteArr);
					phasesEcoList.add(currPhData);
					// Only records that have a matching phase code write spinAddedTimes. A spin
					// phase gets its duration value when its duration is enabled; every other case
					// gets 0.
					if(phasesEcoList.size()-1 < phasesParameters.size()) {
						if(phasesParameters.get(phasesEcoList.size() - 1).equalsIgnoreCase("s")) {
							if(currPhData.getDurationEnabled() == 0) {
								spinAddedTimes[phasesEcoList.size()-1] = 0;
							} else {
								spinAddedTimes[phasesEcoList.size()-1] = currPhData.getDurationValue();
							}

						} else {
							spinAddedTimes[phasesEcoList.size()-1] = 0;
						}
					}

				} catch (StructException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Classifies each phase colour of the current program against kPhaseColors entries 2, 1 and 3,
	 * ignoring case, giving w, d or s, and a blank for any other colour. The list keeps phase
	 * order, so index i lines up with phase i in findPhasesForEcoProgram.
	 */
	public void findPhasesParameters() {
		PhDataBaseConnector db = new PhDataBaseConnector(context);
		int programID = db.getCurrentProgId();
		ArrayList<String> colorsArr = db.getPhaseColorsArrayForProgId(programID);
		phasesParameters = new ArrayList<String>();
		for(int i=0; i< colorsArr.size(); i++) {
			if(colorsArr.get(i).equalsIgnoreCase(ConstantsMFR.kPhaseColors[2])) {
				phasesParameters.add("w");
			} else 	if(colorsArr.get(i).equalsIgnoreCase(ConstantsMFR.kPhaseColors[1])) {
				phasesParameters.add("d");
			} else 	if(colorsArr.get(i).equalsIgnoreCase(ConstantsMFR.kPhaseColors[3])) {
				phasesParameters.add("s"); // S for spin
			} else {
				phasesParameters.add(" ");
			}
		}

	}

	/**
	 * Casts the context to MainActivity, so the view must be created from one. Op mode 1 turns the
	 * flag on, and while there is no status yet the previous value is kept.
	 */
	public void findEconomizerOnOff() {
		if(((MainActivity) context).currStatus != null) {
			if (((MainActivity) context).currStatus.getOpMode() == 1) {
				economizerEnabled = true;
			} else {
				economizerEnabled = false;
			}
		}
	}

}
