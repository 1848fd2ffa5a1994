/*
 * A custom view that paints a white background with a red vertical marker whose x position grows
 * by 40 pixels per second while a self-restarting countdown timer runs. The constructor reads the
 * current program's phase colours, names and times from the phase database into static fields, and
 * uses the last phase time to size the diagram. onDraw and redrawTimerTick both store their canvas
 * in the shared canvas field before calling drawCurrentTick, because every draw helper paints
 * through that field. Each timer tick calls invalidate, which schedules onDraw.
 */
package com.zalralix.mfr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.View;

import java.util.Random;

public class FullDiagramTickView extends View {

    /**
     * Default step count; the constructor replaces it with the last phase time divided by 10 when
     * any phases exist.
     */
    public int stepsNumber = 1800;
    int relayNumber = 13;
    int channelsInData = 24;
    public int halfTime = 10;
    public int stepsOnGraphToShow = 24;
    public int stepsToMoveGraph = 0;
    public int graphShift = 0;
    public int mScale = 1;
    public float mainX = 0f;
    public float mainY = 0f;
    /**
     * Horizontal pixels per step (one tenth of a time unit), used to turn phase times and data
     * steps into widths.
     */
    public float phaseWidth = 0.3f;
    /**
     * Left margin in pixels reserved for row titles; drawn content starts at mainX plus this
     * value.
     */
    public float leftField = 240f;
    float horizontalGap = 5;
    float verticalGap = 5;
    /**
     * Marker offset in pixels from the left margin, advanced by the timer and never reset by it.
     */
    public double currentTick = 0;
    int currentGridShift = 0;
    public String currentTickString = "";

    /**
     * Static, so every construction overwrites the phase data for all instances.
     */
    public static int phaseNumber, frequencyKoeff = 60;
    public static String[] materialNames,materialColors;
    public static int[] materialTimes;
    public static float kTIME_UNIT = ConstantsMFR.kTIME_UNIT;
    public static float kTIME_UNIT_NUMBER = ConstantsMFR.kTIME_UNIT_NUMBER;
    public static float LEVEL_MAX_VALUE = kTIME_UNIT_NUMBER*kTIME_UNIT*1;

    int[] data = null;
    boolean showTimer;
    CountDownTimer waitTimer;
    Context context;

    /**
     * One title per relay row; its 13 entries match relayNumber, so drawHorizontalLines would
     * index past the end if relayNumber grew.
     */
    String[] horizontalTitles = {"12-14 SHORT","28-30 SOFTNER","26-32 COLD W.","34-40 HOT","44-46 RINSE","42-48 COLD W.","51-53 D.RELEASE","49-55 D.LOCK","50-56 COLD W.","57-63 L.ONE","58-64 D.VALVE","67-69 WASH","65-71 SPIN"};

    public FullDiagramTickView(Context context, boolean showTimerFlag, int[] dataArray) {
        super(context);
        this.context = context;
        new Random();
        graphShift = 0;

        data = dataArray;

        //данные фаз текущей программы
        PhDataBaseConnector db = new PhDataBaseConnector(context);
        // All three phase lists are fetched for this one program id, so their lengths are expected
        // to match; names and times are indexed by the colour count.
        int currentProgID = db.getCurrentProgId();

        Object[] colors = db.getPhaseColorsArrayForProgId(currentProgID).toArray();
        Object[] names = db.getPhaseNamesArrayForProgId(currentProgID).toArray();
        Object[] times = db.getPhaseTimesArrayForProgId(currentProgID).toArray();

        phaseNumber = colors.length;
        materialColors = new String[colors.length];
        materialNames = new String[colors.length];
        materialTimes = new int[colors.length];

        if (colors.length > 0) {
            // The last phase time is taken as the program span. For a last time of 1805, this
            // gives 1805 divided by ten time units, rounded up, plus one, while the integer
            // division below gives LEVEL_MAX_VALUE and stepsNumber 180.
            kTIME_UNIT_NUMBER = (int) Math.ceil((Integer) times[colors.length-1]/(kTIME_UNIT*10))+1;
            LEVEL_MAX_VALUE = (Integer) times[colors.length-1]/10;
            stepsNumber = (int) Math.ceil((Integer) times[colors.length-1]/10);
        }

        for (int i=0; i<colors.length; i++) {
            materialColors[i] = (String) colors[i];
            materialNames[i] = (String) names[i];
            // The cast unboxes, so a time that is not an Integer throws ClassCastException here.
            materialTimes[i] = (int) times[i];
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        super.onDraw(this.canvas);
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);

        int _height = getHeight();
        int width = getWidth();
        // Thirty pixels are kept above and below the rows. For a height of 710, each of the 13
        // rows gets 50 px and verticalOffset is 15.
        float verticalStepHeight = (_height-2*30)/(float)relayNumber;
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        float verticalOffset = verticalStepHeight * 0.3f;

        this.canvas.drawPaint(mPaint);

        float realLeftFiled = this.leftField + mainX;

        mPaint.setColor(Color.TRANSPARENT);

        // Only leftField, topField 60, the row height, verticalOffset and height are used. With
        // the 710 px example, the marker runs from y = mainY - 5 to mainY + 710.
        drawCurrentTick(mPaint, this.leftField, realLeftFiled, 10, 60, phaseWidth, 40, relayNumber, verticalStepHeight, verticalOffset, width, _height);
    }

    public void redrawTimerTick(Canvas canvas) {
        int _height = getHeight();
        int width = getWidth();
        float verticalStepHeight = (_height-2*30)/(float)relayNumber;
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        float verticalOffset = verticalStepHeight * 0.3f;

        // The helper draw methods use the field, so it takes the given canvas.
        this.canvas = canvas;
        // Unlike onDraw, this skips the transparent overlay pass and only fills white before
        // drawing the marker.
        canvas.drawPaint(mPaint);

        float realLeftFiled = this.leftField + mainX;

        drawCurrentTick(mPaint, this.leftField, realLeftFiled, 10, 60, phaseWidth, 40, relayNumber, verticalStepHeight, verticalOffset, width, _height);
    }

    public Canvas canvas;
    private void drawColoredPhases(Paint paint, float leftField, float realLeftField, float verticalStepHeight, float topField, float verticalGap, float horizontalGap, int relayNumber, float wfVerticalStepHeight, float verticalOffset, int fullWidth, int fullHeight) {
        float currX = mainX + leftField;
        paint.setColor(Color.TRANSPARENT);
        // Reads phase data from FullDiagramView's static fields, not this class's, and draws one
        // band per gap between consecutive times, so n phases give n-1 bands.
        for (int i=0; i<FullDiagramView.phaseNumber-1;i++ ) {
            paint.setColor(Color.parseColor(colorForInt(i)));
            // Times are cumulative ends: times 100 and 400 give percents 10 and 40, so the band is
            // 30 × 0.3 = 9 px wide, placed right after the previous band.
            float widthX = percentForInt(i+1)-percentForInt(i);
            canvas.drawRect(
                    currX-0,
                    topField + wfVerticalStepHeight * (-1) + mainY - verticalOffset,
                    currX+widthX*phaseWidth, //широкая
                    mainY+fullHeight, //высокая
                    paint);
            currX += widthX*phaseWidth;
        }
    }
    private void drawHorizontalLines(Paint paint, float leftField, float realLeftField, float verticalStepHeight, float topField, float verticalGap, float titleLeft, int relayNumber, float wfVerticalStepHeight, float verticalOffset, int fullWidth, int fullHeight) {
        for (int i=0; i<relayNumber; i++) {
            canvas.drawLine(
                mainX+leftField,
                topField + i*wfVerticalStepHeight + mainY,
                (fullWidth-titleLeft/6), //широкая
                topField + i*wfVerticalStepHeight + mainY, //высокая
                paint);


            String title = horizontalTitles[i];
            paint.setTextSize(20);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            // The title baseline sits on its grid line at x = titleLeft, while the line itself
            // starts at the left margin and ends titleLeft/6 short of the right edge.
            canvas.drawText(title,0,title.length(),
                    titleLeft,
                    topField + i*wfVerticalStepHeight + mainY + 0,
                    paint);
        }
    }
    private void drawCurrentTick(Paint paint, float leftField, float realLeftField, float verticalStepHeight, float topField, float verticalGap, float horizontalGap, int relayNumber, float wfVerticalStepHeight, float verticalOffset, int fullWidth, int fullHeight) {
        paint.setColor(Color.RED);
        // After three ticks with mainX 0, the 4 px wide marker starts at 120 + 240 = 360.
        float tickLeft = mainX + ((float)currentTick + leftField);

        canvas.drawRect(
                tickLeft,
                topField + wfVerticalStepHeight * (-1) + mainY - verticalOffset,
                tickLeft+4, //широкая
                mainY+fullHeight, //высокая
                paint);
    }

    private void drawVerticalLines(Paint paint, float leftField, float topField, float verticalStepHeight, float bottomField, float verticalGap, float horizontalGap, int relayNumber, float wfVerticalStepHeight, float verticalOffset, int fullWidth, int fullHeight) {
        paint.setColor(Color.BLACK);
    }

    /**
     * The timer is not started by the constructor, so the marker only moves after this is called.
     */
    public void setCountDownTimer() {
        invalidateTimer();
        // The timer runs 2,000,000 ms and ticks every 1000 ms, so each run gives about 2000 ticks
        // of 40 px.
        waitTimer = new CountDownTimer(2000000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                FullDiagramTickView.this.currentTick += 40;
                FullDiagramTickView.this.invalidate();
            }

            @Override
            public void onFinish() {
                //перезапуск таймера по окончании
                FullDiagramTickView.this.setCountDownTimer();
            }
        }.start();
    }

    private void invalidateTimer() {
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        // Cancelling first means repeated calls to setCountDownTimer never leave two timers
        // advancing the marker.
        waitTimer = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nothing restarts the timer once the view has left the screen.
        invalidateTimer();
        super.onDetachedFromWindow();
    }

    private String colorForInt(int i) {
        if (FullDiagramView.materialColors.length == 0) { return "#FFFFFF"; }

        if (i < FullDiagramView.materialColors.length) {
            // Inserting 55 after the hash adds an alpha byte, so #FF0000 becomes the translucent
            // #55FF0000. Indexes past the end wrap by modulo.
            return FullDiagramView.materialColors[i].replace("#","#55");
        }
        return FullDiagramView.materialColors[i % FullDiagramView.materialColors.length].replace("#","#55");
    }
    public static float percentForInt(int i) {
        if (materialTimes.length == 0) { return 0; }
        // Integer division happens before the float return, so a time of 125 yields 12.
        return materialTimes[i % materialTimes.length]/10;
    }
    public int model_1_mappingForInt(int row) {
        int[] mappingArrayModel_1_int = {13,2,1,12,11,3,8,14,4,6,10,9,5};
        int index = row;
        // Rows 0 to 12 map to a data channel, and any higher row returns -1.
        if (index > mappingArrayModel_1_int.length-1) { index = -1; } else { index = mappingArrayModel_1_int[index]; }
        return index;
    }
    private void drawData(Paint paint, float leftField, float topField, float verticalGap, float topOffset, float shiftX, float verticalStepHeight, float verticalOffset, int scale) {
        float currSum = mainX + leftField;

        int channelCount = channelsInData;

        for (int step=0; step<stepsNumber; step++) {
            for (int intRelay=0; intRelay<channelCount; intRelay++) {
                // With 24 channels and 13 mapped rows, rows 13 to 23 are skipped each step.
                if (model_1_mappingForInt(intRelay)==-1) { continue; }
                paint.setColor(Color.TRANSPARENT);
                if (currSum <= mainX+leftField + stepsNumber*phaseWidth) {
                    // The data is flat with 24 channels per step: step 2, row 0 maps to channel 13
                    // and reads index 13 + 48 = 61.
                    int newIndex = model_1_mappingForInt(intRelay) + step*channelCount;

                    // Indexes past the data end keep the transparent paint, so short arrays just
                    // draw empty cells.
                    if (newIndex < data.length) {
                        if (data[newIndex] == 1) {
                            paint.setColor(Color.BLACK);
                        } else {
                            paint.setColor(Color.TRANSPARENT);
                        }
                    }

                    // Each cell spans phaseWidth horizontally and the upper half of its row
                    // vertically, ending at the row's grid line.
                    canvas.drawRect(
                            currSum,
                            verticalStepHeight * intRelay - 0.5f * verticalStepHeight + mainY + topOffset,
                            currSum + phaseWidth - 0, //широкая
                            topOffset + (verticalStepHeight * intRelay + mainY), //высокая
                            paint);
                }
            }
            currSum+=phaseWidth;
        }
    }
}
