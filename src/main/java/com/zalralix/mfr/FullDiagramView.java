/*
 * Draws a timing diagram for the current program: thirteen labelled rows, translucent coloured
 * bands for each phase, black marks wherever the flat on/off data array holds a 1, and a red line
 * for the running position. The constructor loads phase colours, names and cumulative times from
 * PhDataBaseConnector into static arrays shared by every instance. It then classifies each phase
 * as wash, drain or spin by its colour, and unpacks the economizer records, which must come after
 * that classification. onDraw clears to white and then paints the grid, the tick, the phase bands
 * and the data, in that order, so later layers cover earlier ones. setCountDownTimer advances
 * currentTick every second and keeps restarting itself until the view is detached.
 */
package com.zalralix.mfr;

import android.app.Activity;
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

public class FullDiagramView extends View {

	/**
	 * Static, so every instance and the static percentForInt see whatever the most recently built
	 * view loaded; indices follow phase order.
	 */
	public static String[] materialNames = null;
	public static String[] materialColors = null;
	/**
	 * Cumulative phase times; a phase's band width is the difference between consecutive entries
	 * divided by 10.
	 */
	public static int[] materialTimes = null;
	public static int phaseNumber;
	/**
	 * Per phase, the eco duration value for spin phases whose duration is enabled, otherwise 0;
	 * filled by findPhasesForEcoProgram.
	 */
	public static int[] spinAddedTimes = null;
	private Activity activity;
	// Coordinates
	public int stepsNumber = 1800;// number of data steps drawn on the diagram
	int relayNumber = 13;
	/**
	 * Stride of the data array: channel c of step i sits at data[i * 24 + c].
	 */
	int channelsInData = 24;// number of channels mentioned in input data array
							// of int
	public static int frequencyKoeff = 60;
	public int halfTime = 10;
	public int stepsOnGraphToShow = frequencyKoeff * 4 / 10;
	public int stepsToMoveGraph = 0;

	// Movement control
	public int graphShift = 0;

	// Scale
	public int mScale = 1; // scale number
	public float mainX = 0;
	public float mainY = 0;
	/**
	 * Pixels per data step, so 1800 steps span 540 pixels.
	 */
	public float phaseWidth = 0.3f;
	/**
	 * Left margin that holds the row titles; all diagram content starts here.
	 */
	public float leftField = 240;
	public Canvas canvas;
	Context context;
	boolean showTimer;

	// Grid parameters
	float horizontalGap = 5;
	float verticalGap = 5;
	public static float kTIME_UNIT = ConstantsMFR.kTIME_UNIT;
	public static float kTIME_UNIT_NUMBER = ConstantsMFR.kTIME_UNIT_NUMBER;
	/**
	 * Starting product only; the constructor replaces it with the last phase time divided by 10.
	 */
	public static float LEVEL_MAX_VALUE = kTIME_UNIT * kTIME_UNIT_NUMBER * 1f;

	/**
	 * Pixel offset of the red line from leftField; the timer adds 40 to it each second.
	 */
	public double currentTick = 0; // current timer tick in diagram
	int currentGridShift = 0;
	public String currentTickString = "";
	/**
	 * One EcoPhaseData per 4-byte record, indexed like the phases as long as every record unpacks.
	 */
	public ArrayList<EcoPhaseData> phasesEcoList = null;
	/**
	 * Holds "w", "d", "s" or a space for each phase, derived from the phase colour.
	 */
	public ArrayList<String> phasesParameters = null;

	// CountDownTimer
	CountDownTimer waitTimer;

	/**
	 * Row indices, counted from 0 at the top, where the economizer overlays for drain, wash valve,
	 * low level, high level and spin are drawn.
	 */
	int mDrainChannel = 10;
	int mWashValueChannel = 2;
	int mWashLevelLowChannel = 11;
	int mWashLevelHighChannel = 12;
	int mSpinChannel = 4;
	
	/**
	 * Must be non-null, because drawData reads its length.
	 */
	int [] data = null;
	
	/**
	 * One title per row, in row order; drawHorizontalLines reads relayNumber of them, so the array
	 * needs at least 13 entries.
	 */
	String[] horizontalTitles = { "12-14 SHORT", "28-30 SOFTNER", "26-32 COLD W.", "34-40 HOT", "44-46 RINSE",
			"42-48 COLD W.", "51-53 D.RELEASE", "49-55 D.LOCK", "50-56 COLD W.", "57-63 L.ONE", "58-64 D.VALVE",
			"67-69 WASH", "65-71 SPIN" };

	public boolean economizerEnabled = false;

	public FullDiagramView(Context context, boolean showTimer, int[] data) {
		super(context);
		this.context = context;
		Random generator1 = new Random();
		graphShift = 0;
		this.data = data;
		
		PhDataBaseConnector conn = new PhDataBaseConnector(context);
		int currentProgramId = conn.getCurrentProgId();
		ArrayList<String> colors = conn.getPhaseColorsArrayForProgId(currentProgramId);
		ArrayList<String> phNames = conn.getPhaseNamesArrayForProgId(currentProgramId);
		ArrayList<Integer> phTimes = conn.getPhaseTimesArrayForProgId(currentProgramId);

		Object[] mPhaseColors = colors.toArray();
		Object[] mPhNames = phNames.toArray();
		Object[] mPhTimes = phTimes.toArray();

		EcoProgData mPresetEcoProgData = conn.getCurrentEcoProgramData();
		phaseNumber = mPhaseColors.length;

		// The arrays are allocated before the find methods run because findPhasesForEcoProgram
		// writes spinAddedTimes, and findPhasesParameters must come before it because that loop
		// reads phasesParameters.
		materialColors = new String[mPhaseColors.length];
		materialNames = new String[mPhaseColors.length];
		materialTimes = new int[mPhaseColors.length];
		spinAddedTimes = new int[mPhaseColors.length];

		// find economizer on/off
		findEconomizerOnOff();

		// find phase types (wash, drain, spin) from the phase colors
		findPhasesParameters();

		// find Economizer presets for current Eco Program and add them to
		// phasesEcoList
		findPhasesForEcoProgram(mPresetEcoProgData);

		if (phaseNumber > 0) {
			// Takes the last phase's cumulative time as the program length; for example, a last
			// time of 1200 and a kTIME_UNIT of 30 give ceil(1200 / 300) + 1 = 5.
			kTIME_UNIT_NUMBER = (int) Math.ceil((float) (Integer) mPhTimes[phaseNumber - 1] / (kTIME_UNIT * 10)) + 1;

			if (showTimer) {
				LEVEL_MAX_VALUE = (Integer) mPhTimes[phaseNumber - 1] / 10;
				// The division by 10 is integer division done before Math.ceil, so a last time of
				// 1205 gives 120 steps.
				stepsNumber = (int) Math.ceil((Integer) mPhTimes[phaseNumber - 1] / 10);
			} else {
				LEVEL_MAX_VALUE = (Integer) mPhTimes[phaseNumber - 1] / 10;
				stepsNumber = (int) Math.ceil((Integer) mPhTimes[phaseNumber - 1] / 10);
			}
		}

		// Assumes the names and times lists are at least as long as the colours list.
		for (int i = 0; i < mPhaseColors.length; i++) {
			materialColors[i] = (String) mPhaseColors[i];
			materialNames[i] = (String) mPhNames[i];
			materialTimes[i] = ((Integer) mPhTimes[i]).intValue();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		super.onDraw(canvas);

		float itemTop = 10;
		int width = getWidth();
		int height = getHeight();
		float horizontalLineStepY = 60;
		float titleLeft = 40;
		int verticalLines = relayNumber;

		// Row height is the view height minus 60, split over 13 rows; a height of 840 gives 60
		// pixels per row and a verticalLinesStep of 18.
		float hLinesStep = (height - horizontalLineStepY) / verticalLines;
		float verticalLinesStep = hLinesStep * 0.3f;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawPaint(paint);

		float initialX2 = leftField + mainX;

		int horLinesGridColor = Color.parseColor("#000000");
		paint.setColor(horLinesGridColor);
		// Inside the draw helpers, the parameter named itemTop receives this horizontalLineStepY
		// (60) and topMargin receives itemTop (10), so every row sits 60 pixels lower.
		drawHorizontalLines(paint, leftField, initialX2, itemTop, horizontalLineStepY, phaseWidth, titleLeft,
				verticalLines, hLinesStep, verticalLinesStep, width, height);

		drawCurrentTick(paint, leftField, initialX2, itemTop, horizontalLineStepY, phaseWidth, titleLeft,
				verticalLines, hLinesStep, verticalLinesStep, width, height);
		
		// Drawn after the tick, so the translucent phase colours tint the red line.
		drawColoredPhases(paint, leftField, initialX2, itemTop, horizontalLineStepY, phaseWidth, titleLeft,
				verticalLines, hLinesStep, verticalLinesStep, width, height);

		drawData(paint, leftField, initialX2, itemTop, horizontalLineStepY, phaseWidth, hLinesStep, verticalLinesStep,
				verticalLines);

	}

	/**
	 * Paints onto the canvas passed in: it clears that canvas to white and draws only the red
	 * line, keeping the canvas in the field that drawCurrentTick uses.
	 */
	public void redrawTimerTick(Canvas canvas) {
		this.canvas = canvas;

		float itemTop = 10;
		int width = getWidth();
		int height = getHeight();
		float horizontalLineStepY = 60;
		float titleLeft = 40;
		int verticalLines = relayNumber;

		float hLinesStep = (height - horizontalLineStepY) / verticalLines;
		float verticalLinesStep = hLinesStep * 0.3f;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawPaint(paint);

		float initialX2 = leftField + mainX;

		drawCurrentTick(paint, leftField, initialX2, itemTop, horizontalLineStepY, phaseWidth, titleLeft,
				verticalLines, hLinesStep, verticalLinesStep, width, height);

	}

	private void drawData(Paint paint, float left, float initialX2, float topMargin, float itemTop,
			float phaseWidth, float hLinesStep, float verticalLinesStep, int verticalLines) {

		int mChannelsToShow = channelsInData;

		float x = left + mainX;
		float ey;
		int i = 0;
		// k stays 0, so step i reads the data starting at index i * channelsInData.
		int k = 0;
		float yy = 0;

		int dataLengthMax = stepsNumber;

		// Walks every step from left to right, moving x by phaseWidth each time; only channel
		// indices 0 to 12 have a mapping, and the rest return -1 and are skipped.
		for (i = 0; i < dataLengthMax; i++) {

			for (int j = 0; j < mChannelsToShow; j++) {

				int ii = model_1_mappingForInt(j);

				if (ii != -1) {
					paint.setColor(Color.TRANSPARENT);

					if (x <= left + mainX + stepsNumber * phaseWidth) {

						yy = j * hLinesStep;
						ey = yy + mainY;

						// Row j of step i reads data[i * 24 + mapping[j]]; for example, step 2,
						// row 1 (column 2) reads index 50. Past the end of data the paint stays
						// transparent, so nothing visible is drawn.
						if ((i + k) * mChannelsToShow + ii < data.length) {
							if (data[(i + k) * mChannelsToShow + ii] == 1) {

								paint.setColor(Color.BLACK);

							} else {
								paint.setColor(Color.TRANSPARENT);
							}
						}
						canvas.drawRect(x, ey - 0.5f * hLinesStep + itemTop, x + phaseWidth, ey + itemTop, paint);
					}

				}

			}

			x = x + phaseWidth;
		}

	}

	// Draw horizontal lines on diagram for each valve and relay; draw titles on
	// left field by each line
	private void drawHorizontalLines(Paint paint, float left, float initialX2, float topMargin, float itemTop,
			float phaseWidth, float titleLeft, int verticalLines, float hLinesStep, float verticalLinesStep,
			int width, int height) {

		float y = 0;

		// Each row line runs from the diagram's left edge to about 6.7 pixels short of the right
		// edge, and its title baseline is at x = 40 at the same height.
		for (int i = 0; i < verticalLines; i++) {

			y = i * hLinesStep;

			canvas.drawLine(left + mainX, y + itemTop + mainY, width - titleLeft / 6, y + itemTop + mainY, paint);
			String visibleTitle = horizontalTitles[i];
			paint.setTextSize(20);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			canvas.drawText(visibleTitle, 0, visibleTitle.length(), titleLeft, y + itemTop + mainY + 0, paint);

		}

	}

	private void drawVerticalLines(Paint paint, float left, float initialX2, float topMargin, float itemTop,
			float phaseWidth, float titleLeft, int verticalLines, float hLinesStep, float verticalLinesStep,
			int width, int height) {

		paint.setColor(Color.BLACK);

	}

	// Draw colored phases background
	private void drawColoredPhases(Paint paint, float left, float initialX2, float topMargin, float itemTop,
			float phaseWidth, float titleLeft, int verticalLines, float hLinesStep, float verticalLinesStep,
			int width, int height) {

		float x = left + mainX;

		// Checked again on each draw, so a change of operating mode shows on the next redraw.
		findEconomizerOnOff();
		paint.setColor(Color.TRANSPARENT);

		// Phase i spans from its own cumulative time to the next phase's, so the last entry only
		// marks the end and gets no band; times of 0, 300 and 900 give bands of 30 and 60 steps, 9
		// and 18 pixels wide.
		for (int i = 0; i < phaseNumber - 1; i++) {

			paint.setColor(Color.parseColor(colorForInt(i)));

			float percent2 = percentForInt(i + 1);
			float percent1 = percentForInt(i);
			float percent = percent2 - percent1;

			canvas.drawRect(x - 0, -1 * hLinesStep + itemTop + mainY - verticalLinesStep, x - 0 + phaseWidth * percent,
					height + mainY, paint);

			// Expects phasesEcoList and phasesParameters to hold an entry for every index drawn,
			// since get throws otherwise.
			if (economizerEnabled) {

				float percentDuration = 0;
				float percentOnDuration = phasesEcoList.get(i).getDurationValue() / 10;
				float levelOnPhase = phasesEcoList.get(i).getLevelValue();

				// With duration disabled, the drain and wash valve marks get zero width; with
				// level disabled, levelOnPhase becomes -1 and matches neither level row.
				if (phasesEcoList.get(i).getDurationEnabled() == 0) {
					percentDuration = 0;
				} else {
					percentDuration = percentOnDuration;
				}

				if (phasesEcoList.get(i).getLevelEnabled() == 0) {
					levelOnPhase = -1;
				}

				String currentPhaseName = phasesParameters.get(i);

				// Spin marks cover the whole phase width, but only when the phase's duration is
				// enabled.
				if (currentPhaseName.equalsIgnoreCase("s")) {
					paint.setColor(Color.parseColor("#EE5555"));
					if (phasesEcoList.get(i).getDurationEnabled() > 0) {
						canvas.drawRect(x, mSpinChannel * hLinesStep - hLinesStep * 0.8f + mainY + itemTop, x + phaseWidth
								* percent, mSpinChannel * hLinesStep + mainY + itemTop, paint);

					}
				}

				if (currentPhaseName.equalsIgnoreCase("d")) {

					paint.setColor(Color.parseColor("#55DD55"));
					// The drain mark's width follows the eco duration, not the phase length.
					canvas.drawRect(x, mDrainChannel * hLinesStep - hLinesStep * 0.8f + mainY + itemTop, x + phaseWidth
							* percentDuration, mDrainChannel * hLinesStep + mainY + itemTop, paint);

				}
				if (currentPhaseName.equalsIgnoreCase("w")) {

					paint.setColor(Color.parseColor("#5588CC"));
					canvas.drawRect(x, mWashValueChannel * hLinesStep - hLinesStep * 0.8f + mainY + itemTop, x
							+ phaseWidth * percentDuration, mWashValueChannel * hLinesStep + mainY + itemTop, paint);

					// Level 0 fills the low-level row and level 1 the high-level row, across the
					// full phase.
					if (levelOnPhase == 0) {
						canvas.drawRect(x, mWashLevelLowChannel * hLinesStep - hLinesStep * 0.8f + mainY + itemTop, x
								+ phaseWidth * percent, mWashLevelLowChannel * hLinesStep + mainY + itemTop, paint);
					}
					if (levelOnPhase == 1) {
						canvas.drawRect(x, mWashLevelHighChannel * hLinesStep - hLinesStep * 0.8f + mainY + itemTop, x
								+ phaseWidth * percent, mWashLevelHighChannel * hLinesStep + mainY + itemTop, paint);
					}
				}

			}

			// Moves to the next phase's left edge by the width of the band just drawn.
			x = x + phaseWidth * percent;

		}

	}

	// Draw vertical red line to identify current timer position on diagram
	private void drawCurrentTick(Paint paint, float left, float initialX2, float topMargin, float itemTop,
			float phaseWidth, float titleLeft, int verticalLines, float hLinesStep, float verticalLinesStep,
			int width, int height) {

		paint.setColor(Color.RED);
		// currentTick is in pixels, not steps, and is added straight onto the left margin.
		float fullCurrentTimerTick = (float) currentTick + left;
		float tickX = fullCurrentTimerTick + mainX;
		canvas.drawRect(tickX, -1 * hLinesStep + itemTop + mainY - verticalLinesStep, tickX + 4,
				height + mainY, paint);
		paint.setColor(Color.BLACK);

	}

	public void setCountDownTimer() {

		invalidateTimer();
		waitTimer = new CountDownTimer(2000000, 1000) {

			public void onTick(long millisUntilFinished) {

				currentTick = currentTick + 40;

				invalidate();

			}

			public void onFinish() {
				// Restarts without resetting currentTick, so the line keeps moving for as long as
				// the view stays attached.
				setCountDownTimer();
			}
		};

		waitTimer.start();

	}

	/**
	 * Works with or without a running timer; leaving waitTimer null lets setCountDownTimer start a
	 * fresh one.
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

	// Duplicate colors from preset with alpha, use it in following methods
	private String colorForInt(int num) {

		// Returned, fully opaque, when there are no phase colours.
		String mColor = "#FFFFFF";

		if (materialColors.length == 0) {
			return mColor;
		}

		if (num < materialColors.length) {
			mColor = materialColors[num];
		} else {
			// Indices past the end wrap: with 4 colours, index 5 uses colour 1, and the same
			// wrapped index selects the eco record.
			num = num % materialColors.length;
			mColor = materialColors[num];
		}

		if (economizerEnabled) {
			if (phasesEcoList.get(num).getDurationEnabled() == 0) {
				// Inserting two digits after # turns #RRGGBB into #AARRGGBB, where 55 gives a
				// faint band and DD a strong one; for example, #3366CC becomes #553366CC.
				mColor = mColor.replace("#", "#55");
			} else {
				mColor = mColor.replace("#", "#DD");
			}
		} else {
			mColor = mColor.replace("#", "#55");
		}
		
		return mColor;
	}

	// Phase time converted to diagram steps (time / 10)
	public static float percentForInt(int num) {

		float percent = 0;

		if (materialTimes.length == 0) {
			return percent;
		}
		// Integer division truncates before the conversion to float, so 1234 becomes 123.0;
		// indices wrap modulo the phase count.
		percent = materialTimes[num % materialTimes.length] / 10;
		return percent;
	}

	public int model_1_mappingForInt(int num) {

		// Row j of the diagram reads data column mapping[j]; for example, row 0 reads column 13.
		int[] mapping = {13, 2, 1, 12, 11, 3, 8, 14, 4, 6, 10, 9, 5};

		if (num > 12) {
			return -1;
		}

		return mapping[num];
	}
	
	public void findPhasesForEcoProgram(EcoProgData ecoProgram) {
		PhDataBaseConnector conn = new PhDataBaseConnector(context);
		// Takes the record bytes from the connector's current eco program.
		EcoProgData mEcoProgData = conn.getCurrentEcoProgramData();
		byte[] phasesEcoBytes = mEcoProgData.phases;
		
        phasesEcoList = new ArrayList<EcoPhaseData>();
        
		// Expects the byte count to be a multiple of 4, because each pass reads four bytes
		// starting at i.
		if (phasesEcoBytes.length > 0) {

			// each eco phase is packed into 4 bytes
			for (int i = 0; i < phasesEcoBytes.length; i = i + 4) {

				EcoPhaseData phData = new EcoPhaseData();
				byte[] phaseBytes = { phasesEcoBytes[i], phasesEcoBytes[i + 1], phasesEcoBytes[i + 2], phasesEcoBytes[i + 3] };

				try {
					JavaStruct.unpack(phData, phaseBytes);

					phasesEcoList.add(phData);

					// A record's position in the list is its phase index; records beyond the end
					// of the phase list set no spin time.
					if (phasesEcoList.size() - 1 < phasesParameters.size()) {

						if (phasesParameters.get(phasesEcoList.size() - 1).equalsIgnoreCase("s")) {
							if (phData.getDurationEnabled() == 0) {
								spinAddedTimes[phasesEcoList.size() - 1] = 0;
							} else {
								spinAddedTimes[phasesEcoList.size() - 1] = phData.getDurationValue();
							}
						} else {
							spinAddedTimes[phasesEcoList.size() - 1] = 0;

						}

					}

				} catch (StructException e) {
					// A record that fails to unpack is skipped, so every later record shifts down
					// one phase index.
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Classifies each phase of the current program by matching its colour, ignoring case, against
	 * ConstantsMFR.kPhaseColors: entry 2 means wash, 1 drain, 3 spin and anything else a space,
	 * with the list kept in phase order.
	 */
	public void findPhasesParameters() {

		PhDataBaseConnector conn = new PhDataBaseConnector(context);
		int currentProgramId = conn.getCurrentProgId();
		ArrayList<String> colors = conn.getPhaseColorsArrayForProgId(currentProgramId);
		phasesParameters = new ArrayList<>();

		for (int i = 0; i < colors.size(); i++) {
			if (colors.get(i).equalsIgnoreCase(ConstantsMFR.kPhaseColors[2])) {
				phasesParameters.add("w");
			} else if (colors.get(i).equalsIgnoreCase(ConstantsMFR.kPhaseColors[1])) {
				phasesParameters.add("d");
			} else if (colors.get(i).equalsIgnoreCase(ConstantsMFR.kPhaseColors[3])) {
				phasesParameters.add("s");
			} else {
				phasesParameters.add(" ");
			}

		}

	}

	/**
	 * The context must be a MainActivity, or the cast throws; operating mode 1 turns the
	 * economizer on and any other mode turns it off, while a missing status leaves the flag
	 * unchanged.
	 */
	public void findEconomizerOnOff() {
		
		if (((MainActivity) context).currStatus!= null) {
			if (((MainActivity) context).currStatus.getOpMode() == 1) {
				economizerEnabled = true;
			} else {
				economizerEnabled = false;
			}
		}
		
	}

}
