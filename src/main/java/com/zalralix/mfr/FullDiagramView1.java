/*
 * Draws a relay timing diagram for the current program: one labelled row per relay output,
 * translucent coloured bands for the phases, black cells where the supplied data marks a relay on,
 * and a red marker that a count-down timer moves right once a second. The constructor loads phase
 * colours, names and times from PhDataBaseConnector into static arrays, along with the eco-mode
 * phase records. The times are read as running totals. onDraw then layers the grid, the marker,
 * the phase bands and the data cells in that order. Phases and data share one horizontal scale, a
 * stored time divided by ten times phaseWidth, and mainX and mainY shift everything drawn except
 * the x position of the row titles.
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

public class FullDiagramView1 extends View {
    /**
     * Static, so shared by every instance; each constructor overwrites phaseNumber with the number
     * of phase colours in the current program.
     */
    public static int phaseNumber, frequencyKoeff = 60;

    /**
     * Static per-phase arrays, sized to phaseNumber by the constructor and read by the static
     * percentForInt, so a newer instance replaces the values an older one draws from.
     */
    public static int[] materialTimes;
    public static String[] materialColors;
    public static String[] materialNames;
    /**
     * Per phase, the eco duration value for phases classed "s" whose duration is enabled,
     * otherwise 0; filled by findPhasesForEcoProgram.
     */
    public static int[] spinAddedTimes;

    public static float kTIME_UNIT = 30;
    public static float kTIME_UNIT_NUMBER = 57;

    /**
     * Holds 1710 until the constructor replaces it with the last phase time divided by ten.
     */
    public static float LEVEL_MAX_VALUE = 30.0f * 57.0f * 1.0f;

    Context context;

    private Activity activity;
    public Canvas canvas;

    boolean showTimer;

    /**
     * Number of data steps drawn by drawData; replaced by the constructor when the program has
     * phases.
     */
    public int stepsNumber = 30 * 60;
    /**
     * Rows in the diagram; horizontalTitles and model_1_mappingForInt each cover exactly 17 rows.
     */
    int relayNumber = 17;
    /**
     * Values per step in data: step s of a given offset sits at data[offset + s * 24].
     */
    int channelsInData = 24;

    CountDownTimer waitTimer;
    public int halfTime = 10;
    public int stepsOnGraphToShow = 24;
    public int stepsToMoveGraph = 0;

    public int graphShift = 0;
    public int mScale = 1;
    /**
     * Pan offsets added to every drawn x and y, except the x of the row titles, which stays in the
     * left column.
     */
    public float mainX = 0, mainY = 0;

    /**
     * Pixel width of one data step; phase bands use the same factor, so a stored time t lies t /
     * 10 * phaseWidth pixels from the left edge.
     */
    public float phaseWidth = 0.3f;
    public float leftField = 240f;// отступ слева, на котором мы пишем названия параметров
    float horizontalGap = 5f;
    float verticalGap = 5f;
    /**
     * Marker offset in pixels from leftField; the timer adds 40 each second and nothing in this
     * class resets it.
     */
    public double currentTick = 0;
    int currentGridShift = 0;
    public String currentTickString = "";
    public ArrayList<EcoPhaseData> phasesEcoList = null;
    public ArrayList<String> phasesParameters = null;

    /**
     * The colour, name and time lists must be the same length, because the copy loop indexes all
     * three by the colour count.
     */
    public FullDiagramView1(Context context, boolean showTimer, int[] inData) {
        super(context);

        this.context = context;
        new Random();

        graphShift = 0;

        data = inData;

        PhDataBaseConnector db = new PhDataBaseConnector(context);
        int curProgId = db.getCurrentProgId();

        ArrayList<String> phaseColorsArray = db.getPhaseColorsArrayForProgId(curProgId);
        ArrayList<String> phaseNamesArray = db.getPhaseNamesArrayForProgId(curProgId);
        ArrayList<Integer> phaseTimesArray = db.getPhaseTimesArrayForProgId(curProgId);
        Object[] phaseColorsArrayObject = phaseColorsArray.toArray();
        Object[] phaseNamesArrayObject = phaseNamesArray.toArray();
        Object[] phaseTimesArrayObject = phaseTimesArray.toArray();
        EcoProgData ecoProgData = db.getCurrentEcoProgramData();

        phaseNumber = phaseColorsArrayObject.length;

        materialColors = new String[phaseNumber];
        materialNames = new String[phaseNumber];
        materialTimes = new int[phaseNumber];
        spinAddedTimes = new int[phaseNumber];

        // Order matters: findPhasesForEcoProgram reads phasesParameters and writes spinAddedTimes,
        // so both must exist before it runs. The cast inside findEconomizerOnOff requires the
        // context to be a MainActivity.
        findEconomizerOnOff();
        findPhasesParameters();
        findPhasesForEcoProgram(ecoProgData);

        if (phaseNumber > 0) {
            // The last phase time sets the diagram length. For 1700, kTIME_UNIT_NUMBER is
            // ceil(1700 / 300) + 1 = 7, and LEVEL_MAX_VALUE and stepsNumber are both 170. Integer
            // division runs before ceil, so 1705 also gives 170 steps. With no phases the defaults
            // stay.
            kTIME_UNIT_NUMBER = (int) Math.ceil((int) phaseTimesArrayObject[phaseNumber - 1] / (kTIME_UNIT * 10))+1;
            LEVEL_MAX_VALUE = (int) phaseTimesArrayObject[phaseNumber - 1]/10;
            stepsNumber = (int) Math.ceil((int) phaseTimesArrayObject[phaseNumber - 1]/10);
        }

        for (int i = 0; i < phaseNumber; i++) {
            materialColors[i] = (String) phaseColorsArrayObject[i];
            materialNames[i] = (String) phaseNamesArrayObject[i];
            materialTimes[i] = (int) phaseTimesArrayObject[i];
        }


    }

    /**
     * Row indices used by the eco overlays in drawColoredPhases.
     */
    int mDrainChannel = 15;
    int mWashValueChannel = 2;
    int mWashLevelLowChannel = 11;
    int mWashLevelHighChannel = 12;
    int mSpinChannel = 4;

    /**
     * Flat relay states from the caller, 24 per step; only a value of 1 draws a black cell.
     */
    int[] data = null;

    /**
     * One title per row, indexed by row in drawHorizontalLines.
     */
    String[] horizontalTitles = new String[]{"(2a) hot water", "(2b) hot water", "(4a) cold water", "(4b) cold water",
            "(6a) extract", "(6b) supply water", "(7a) rapid advance", "(8a) softener", "(8b) bleach", "(9a) payment bay",
            "(9b) delay relays", "(10a) low level", "(10b) high level", "(11a) pwr. press. sw.", "(11b) door lock",
            "(12a) drain valve", "(12b) door release"};

    /**
     * Set from MainActivity's currStatus op mode 1, and refreshed on every phase draw.
     */
    public boolean economizerEnabled = false;

    @Override
    protected void onDraw(Canvas canv) {
        canvas = canv;
        super.onDraw(canv);

        int Vwidth = getWidth();
        int Vheight = getHeight();
        // Row height is the view height less 60 px, split over 17 rows; a view 1080 px tall gives
        // 60 px rows.
        float horizontalK = (Vheight - 60f) / relayNumber;


        // How far the phase bands and the marker reach above the top row, 30% of a row.
        float phaseTickKoeff = horizontalK * 0.3f;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);

        float currentX = leftField + mainX;
        paint.setColor(Color.parseColor("#000000"));

        // Draw order sets the layering: the marker lies under the translucent phase bands, and the
        // data cells go on top.
        drawHorizontalLines(paint, leftField, currentX, 10, 60, phaseWidth, 40, relayNumber, horizontalK, phaseTickKoeff, Vwidth, Vheight);
        drawCurrentTick(paint, leftField, currentX, 10, 60, phaseWidth, 40, relayNumber, horizontalK, phaseTickKoeff, Vwidth, Vheight);
        drawColoredPhases(paint, leftField, currentX, 10, 60, phaseWidth, 40, relayNumber, horizontalK, phaseTickKoeff, Vwidth, Vheight);
        drawData(paint, leftField, currentX, 10, 60, phaseWidth, horizontalK, phaseTickKoeff, relayNumber);

    }

    /**
     * Clears the given canvas and draws only the marker, with no grid, bands or data; it also
     * replaces the canvas field that the draw helpers use.
     */
    public void redrawTimerTick(Canvas canv) {
        canvas = canv;

        int Vwidth = getWidth();
        int Vheight = getHeight();

        float horizontalK = (Vheight - 60f) / relayNumber;

        float phaseTickKoeff = horizontalK * 0.3f;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canv.drawPaint(paint);

        drawCurrentTick(paint, leftField, leftField + mainX, 10, 60, phaseWidth, 40, relayNumber, horizontalK, phaseTickKoeff, Vwidth, Vheight);

    }

    /**
     * Walks every step and every data channel, drawing one cell for each channel that maps to a
     * row. Each cell is phaseWidth wide and spans from half a row above its row line down to that
     * line.
     */
    private void drawData(Paint paint, float leftTick, float currentTick, float xOffset, float yOffset, float kTICK, float horizontalK, float phaseKoeff, int maxRes) {
        int relaysCount = channelsInData;

        float nextTickCurrent = mainX + leftTick;

        for (int stepsCount = 0; stepsCount < stepsNumber; stepsCount++) {
            for (int electromagnetsCount = 0; electromagnetsCount < relaysCount; electromagnetsCount++)
            {
                int data_idx;

                // Gives the row's offset within a step's 24 values; channels past 16 return -1 and
                // are skipped.
                data_idx = model_1_mappingForInt(electromagnetsCount);
                if (data_idx == -1) {
                    continue;
                }

                paint.setColor(Color.TRANSPARENT);
                if (nextTickCurrent <= mainX + leftTick + stepsNumber * phaseWidth) {
                    // Row 0 maps to offset 4, so at step 2 it reads data[4 + 2 * 24] = data[52].
                    // Past the end of data the paint stays transparent, so the cell is drawn
                    // invisibly.
                    int channel = data_idx + stepsCount*relaysCount;
                    if (channel < data.length) {
                        int channelData  = data[channel];
                        if (channelData==1){
                            paint.setColor(Color.BLACK);
                        }else {
                            paint.setColor(Color.TRANSPARENT);
                        }
                    }
                    canvas.drawRect(nextTickCurrent, electromagnetsCount*horizontalK - (horizontalK/2) + mainY + yOffset
                            , phaseWidth + nextTickCurrent, yOffset + (electromagnetsCount*horizontalK + mainY)
                            , paint);
                }
            }
            nextTickCurrent = nextTickCurrent + phaseWidth;
        }
    }

    /**
     * Draws each row line from the pannable left edge to just short of the right edge, with its
     * bold title at x = titleOffset and the text baseline on the line.
     */
    private void drawHorizontalLines(Paint paint, float leftTick, float currentTick, float xOffset, float yOffset, float kTICK, float titleOffset, int maxRes, float horizontalK, float phaseKoeff, int Vwidth, int Vheight) {
        for(int i = 0; i < maxRes; i++){
            canvas.drawLine(leftTick + mainX,
                    horizontalK*i + yOffset + mainY,
                    Vwidth - titleOffset/6,
                    horizontalK*i + yOffset + mainY,
                    paint);


            String title = horizontalTitles[i];
            paint.setTextSize(20);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            canvas.drawText(title, 0, title.length(), titleOffset, horizontalK*i + yOffset + mainY + 0, paint);
        }
    }

    private void drawVerticalLines(Paint paint, float leftTick, float currentTick, float xOffset, float yOffset, float kTICK, float titleOffset, int maxRes, float horizontalK, float phaseKoeff, int Vwidth, int Vheight) {
        paint.setColor(Color.BLACK);
    }

    /**
     * Draws one band for each gap between consecutive phase times, so n phases give n - 1 bands.
     * Times 0, 300 and 900 give bands of 30 and 60 steps, which are 9 and 18 px at phaseWidth 0.3.
     */
    private void drawColoredPhases(Paint paint, float leftTick, float currentTick, float xOffset, float yOffset, float kTICK, float titleOffset, int maxRes, float horizontalK, float phaseKoeff, int Vwidth, int Vheight) {
        int phasesCount = phaseNumber;
        float current = leftTick + mainX;
        // Refreshes economizerEnabled, which both colorForInt and the overlays below read.
        findEconomizerOnOff();
        paint.setColor(Color.TRANSPARENT);

        for (int i = 0; i < phasesCount-1; i++)
        {
            paint.setColor(Color.parseColor(colorForInt(i)));
            float percent = percentForInt(i+1) - percentForInt(i);
            canvas.drawRect(current, yOffset + horizontalK*-1 + mainY - phaseKoeff,
                    current + phaseWidth*percent, Vheight + mainY, paint);

            //текущая фаза с эко-режимом включенным
            if (economizerEnabled) {
                // In eco mode each band gets an overlay on the row chosen by the phase's letter,
                // so phasesEcoList and phasesParameters need an entry for every band drawn.
                float spinDuration, levelValue = -1.0f, drainDuration, washDuration;
                spinDuration = phasesEcoList.get(i).getDurationValue() / 10;
                levelValue = (float) phasesEcoList.get(i).getLevelValue();
                // A disabled duration makes the drain and wash bars zero width; a disabled level
                // becomes -1, which matches neither level row.
                if (phasesEcoList.get(i).getDurationEnabled() == 0) spinDuration = 0;
                if (phasesEcoList.get(i).getLevelEnabled() == 0) levelValue = -1.0f;

                drainDuration = spinDuration;
                washDuration = spinDuration;

                String parameter = phasesParameters.get(i);
                // Spin bars span the whole band rather than the eco duration, and are drawn only
                // when the duration is enabled.
                if (parameter.equalsIgnoreCase("s")) {
                    paint.setColor(Color.parseColor("#EE5555"));
                    if (phasesEcoList.get(i).getDurationEnabled() > 0)
                        canvas.drawRect(current, yOffset + (horizontalK * mSpinChannel - horizontalK * 0.8f + mainY),
                                current + (phaseWidth * percent), yOffset + (horizontalK * mSpinChannel + mainY), paint);
                }

                // Drain and wash bars start at the band's left edge and are the eco duration
                // divided by ten steps wide.
                if (parameter.equalsIgnoreCase("d")) {
                    paint.setColor(Color.parseColor("#55DD55"));
                    canvas.drawRect(current, yOffset + (horizontalK * mDrainChannel - horizontalK * 0.8f + mainY),
                            current + (phaseWidth * drainDuration), yOffset + (horizontalK * mDrainChannel + mainY), paint);
                }

                if (parameter.equalsIgnoreCase("w")) {
                    paint.setColor(Color.parseColor("#5588CC"));
                    canvas.drawRect(current, yOffset + (horizontalK * mWashValueChannel - horizontalK * 0.8f + mainY),
                            current + (phaseWidth * washDuration), yOffset + (horizontalK * mWashValueChannel + mainY), paint);
                    // Level 0 marks the low-level row and level 1 the high-level row, each across
                    // the full band.
                    if (levelValue == 0) { //low
                        canvas.drawRect(current, yOffset + (horizontalK * mWashLevelLowChannel - horizontalK * 0.8f + mainY),
                                current + (phaseWidth * percent), yOffset + (horizontalK * mWashLevelLowChannel + mainY), paint);
                    }
                    if (levelValue == 1) { //high
                        canvas.drawRect(current, yOffset + (horizontalK * mWashLevelHighChannel - horizontalK * 0.8f + mainY),
                                current + (phaseWidth * percent), yOffset + (horizontalK * mWashLevelHighChannel + mainY), paint);
                    }
                }
            }
            current = current + (phaseWidth * percent);
        }

    }

    /**
     * Draws a red marker 4 px wide at currentTick pixels right of leftTick, shifted by mainX, from
     * above the top row down to the bottom of the view.
     */
    private void drawCurrentTick(Paint paint, float leftTick, float currentTick, float xOffset, float yOffset, float kTICK, float titleOffset, int maxRes, float horizontalK, float phaseKoeff, int Vwidth, int Vheight) {
        paint.setColor(Color.RED);

        float current = (float) this.currentTick + leftTick;
        float tickX = mainX + current;

        canvas.drawRect(tickX,
                yOffset + horizontalK*-1 + mainY - phaseKoeff,
                tickX + 4,
                Vheight + mainY,
                paint);

        // Leaves the paint black for the next helper in onDraw.
        paint.setColor(Color.BLACK);

    }

    /**
     * Cancels any running timer before starting a new one, so repeated calls do not stack timers.
     */
    public void setCountDownTimer() {
        invalidateTimer();

        // Fires once a second for 2,000,000 ms; after five ticks currentTick is 200, and each tick
        // asks for a redraw through invalidate.
        waitTimer = new CountDownTimer (2000000, 1000) {
            @Override
            public void onTick(long paramLong) {

                currentTick += 40;
                if (currentTick > (float)halfTime*30) {
                }

                invalidate();
            }

            @Override
            public void onFinish() {
                // Restarting on finish keeps the timer running until it is cancelled.
                setCountDownTimer();
            }
        }.start();
    }

    /**
     * Cancels and drops the timer; with none set it only clears the field.
     */
    private void invalidateTimer() {
        if (waitTimer != null){
            waitTimer.cancel();
        }

        waitTimer = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nothing restarts the timer once the view has left the screen.
        invalidateTimer();
        // Cancelling also stops onTick from invalidating a view that has left the window.
        super.onDetachedFromWindow();
    }

    /**
     * Inserts an alpha byte after '#', so "#3366FF" becomes "#553366FF"; the stored colours must
     * be six-digit #RRGGBB for Color.parseColor to accept the result.
     */
    private String colorForInt(int position){
        String[] colors = materialColors;
        if (colors.length == 0) {
            return "#FFFFFF";
        }

        String col;
        // Positions past the end wrap, so position 7 of 5 colours uses colour 2, and the eco
        // lookup below uses the wrapped position.
        if (position < colors.length){col = colors[position];}
        else {position = position % colors.length; col = colors[position];}

        // In eco mode, phases with an enabled duration are nearly opaque (DD) and the rest faint
        // (55); outside eco mode every phase is faint.
        if (economizerEnabled) {
            if (phasesEcoList.get(position).getDurationEnabled() == 0) {
                col = col.replace("#", "#55");
            } else {
                col = col.replace("#", "#DD");
            }
        }
        else {
            col = col.replace("#", "#55");
        }

        return col;
    }

    /**
     * Divides a phase time by ten with integer division, so 1705 gives 170.0. The position wraps
     * as in colorForInt, and with no phases the result is 0.
     */
    public static float percentForInt(int position){
        float percent = 0f;
        if (materialTimes.length == 0) {
            return percent;
        }
        int mTime = materialTimes[position % materialTimes.length];
        percent = mTime/10;
        return percent;
    }


    /**
     * Maps a row to its relay's offset within a step's 24 data values. Offsets 0, 16 and 19 to 23
     * appear nowhere in the table, so those values are never drawn; a negative row would throw.
     */
    public int model_1_mappingForInt(int electromagnetsCount) {
        int map [] = {4, 3, 5, 2, 6, 1,   18, 8, 7,   15, 12, 9, 14, 17, 11, 10, 13};

        if (electromagnetsCount > 16) {
            return -1;
        }

        return map[electromagnetsCount];
    }

    /**
     * Rebuilds phasesEcoList from the eco program read again from the database, decoding four
     * bytes per phase with JavaStruct, and fills spinAddedTimes from the result.
     */
    public void findPhasesForEcoProgram(EcoProgData ecoProgData) {

        PhDataBaseConnector db = new PhDataBaseConnector(context);
        EcoProgData ecoData = db.getCurrentEcoProgramData();
        byte[] bytesForPhases = ecoData.phases;

        phasesEcoList = new ArrayList<EcoPhaseData>();
        // The byte array's length must be a multiple of four, since each record reads index i + 3.
        if (bytesForPhases.length > 0) {
            for (int i = 0; i < bytesForPhases.length; i += 4) {
                byte[] phase = new byte[]{bytesForPhases[i], bytesForPhases[i + 1], bytesForPhases[i + 2], bytesForPhases[i + 3]};
                EcoPhaseData ecoPhase = new EcoPhaseData();
                try {
                    JavaStruct.unpack(ecoPhase, phase);
                    phasesEcoList.add(ecoPhase);
                    // The list position is the phase index; this bound keeps it inside
                    // phasesParameters, which has one entry per colour of the current program, as
                    // spinAddedTimes does.
                    if (phasesEcoList.size()-1 < phasesParameters.size()) {
                        if (phasesParameters.get(phasesEcoList.size() - 1).equalsIgnoreCase("s")) {
                            if (ecoPhase.getDurationEnabled() == 0) {
                                spinAddedTimes[phasesEcoList.size() - 1] = 0;
                            }
                            else {
                                spinAddedTimes[phasesEcoList.size() - 1] = ecoPhase.getDurationValue();
                            }
                        }
                        else {
                            spinAddedTimes[phasesEcoList.size() - 1] = 0;
                        }
                    }
                } catch (StructException e) {
                    // A record that fails to unpack is skipped, so every later record moves up one
                    // index.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Classes each phase by its colour: matches of kPhaseColors[2], [1] and [3] give "w", "d" and
     * "s", and any other colour gives a blank. Matching ignores case, and the result has one entry
     * per phase.
     */
    public void findPhasesParameters() {

        PhDataBaseConnector db = new PhDataBaseConnector(context);
        ArrayList<String> phaseColorsArray = db.getPhaseColorsArrayForProgId(db.getCurrentProgId());

        phasesParameters = new ArrayList<String>();
        for (int i=0; i < phaseColorsArray.size(); i++) {
            if (phaseColorsArray.get(i).equalsIgnoreCase(ConstantsMFR.kPhaseColors[2]))
                phasesParameters.add("w");
            else if (phaseColorsArray.get(i).equalsIgnoreCase(ConstantsMFR.kPhaseColors[1]))
                phasesParameters.add("d");
            else if (phaseColorsArray.get(i).equalsIgnoreCase(ConstantsMFR.kPhaseColors[3]))
                phasesParameters.add("s");
            else
                phasesParameters.add(" ");
        }

    }

    /**
     * With no current status in the activity, the previous flag is kept.
     */
    public void findEconomizerOnOff() {

        if (((MainActivity) context).currStatus != null) {
            if (((MainActivity) context).currStatus.getOpMode() == 1) {
                economizerEnabled = true;
            } else {
                economizerEnabled = false;
            }
        }
    }

}
