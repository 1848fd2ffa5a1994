/*
 * Draws a relay timing diagram: five titled rows, a 30-column time grid numbered every five
 * columns, filled bars where a channel is on, and a vertical marker for the current time. onDraw
 * derives all geometry from the view size and screen-size class. It then paints grid, data and
 * marker in that order, so each layer sits on top of the one before. setCountDownTimer moves the
 * marker 40 px per second by advancing currentTick and invalidating, which brings onDraw round
 * again.
 */
package com.zalralix.mfr;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.View;

public class RevDiagramView extends View {

    public static int frequencyKoeff = 60;

    public static int phaseNumber = 30;
    public static String[] materialNames;
    public static String[] materialColors;
    public static int[] materialTimes;

    public static float kTIME_UNIT = ConstantsMFR.kTIME_UNIT;
    public static float kTIME_UNIT_NUMBER = ConstantsMFR.kTIME_UNIT_NUMBER;
    public static float LEVEL_MAX_VALUE = kTIME_UNIT * kTIME_UNIT_NUMBER * 1.0f;

    public int stepsNumber = 30;
    /**
     * Number of rows; it sets the row height and how many horizontalTitles are read, so it must
     * not exceed that array's five entries.
     */
    int relayNumber = 5;
    int channelsInData = 8;

    boolean showTimer;
    public int halfTime = 10;
    public int stepsOnGraphToShow = 30;
    public int stepsToMoveGraph = 0;
    public int graphShift = 0;
    public int mScale = 1;

    public float mainX = 0;
    public float mainY = 0;
    /**
     * Width in pixels of one grid column, recomputed on each onDraw and reused unchanged by
     * redrawTimerTick.
     */
    public float phaseWidth = 0.3f;
    public float leftField =  240f;
    float horizontalGap = 5.0f;
    float verticalGap = 5.0f;

    /**
     * Marker position as a pixel offset from the grid's left edge, advanced by the count-down
     * timer.
     */
    public double currentTick = 0;

    int currentGridShift = 0;

    public String currentTickString = "";
    /**
     * When true, on cells are drawn light gray and the marker black instead of black and red.
     */
    public boolean showRAGray = false;
    /**
     * Held by reference, so later changes to the caller's array show on the next draw; laid out as
     * channelsInData ints per time step.
     */
    int[] data = null;
    Context context;

    CountDownTimer waitTimer;

    String[] horizontalTitles = new String[]{
            "(13a) timer motor",
            "(17a-15b) reversing+",
            "(17b-15a) reversing-",
            "(14b) normal action",
            "(14b) normal action"
    };

    public RevDiagramView(Context context, boolean showTimer, int[] data) {
        super(context);
        this.context = context;
        graphShift = 0;
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        this.canvas = canvas;
        super.onDraw(canvas);

        float bottomField;
        float columnWidth, verticalTick;

        int flowType = relayNumber;

        int screenWidth = getWidth();
        int screenHeight = getHeight();

        // Large, extra-large and unrecognised sizes get a 140 px margin above the first row line;
        // small and normal get 90 px.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                bottomField = 140f;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                bottomField = 90f;
                break;
            default:
                bottomField = 140f;
        }

        // Example: a 1000 px tall view on a normal screen gives (1000 - 90) / 5 = 182 px per row,
        // row lines at 90, 272, 454, 636 and 818, and bars 54.6 px tall.
        verticalTick = (screenHeight - bottomField) / flowType;
        columnWidth = verticalTick * 0.3f;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.WHITE);
        this.canvas.drawPaint(paint);

        float x = this.leftField + mainX;

        paint.setColor(Color.parseColor("#000000"));

        // A 1080 px wide view gives (1080 - 240 - 30) / 30 = 27 px per column, so the grid spans
        // 810 px.
        phaseWidth = (float) (getWidth() - this.leftField - 30) * 1.0f / 30.0f;

        paint.setColor(Color.parseColor("#000000"));

        drawHorizontalLines(paint, leftField, x, 10.0f, bottomField, phaseWidth, 40, flowType, verticalTick, columnWidth, screenWidth, screenHeight);
        drawVerticalLines(paint, leftField, x, 10.0f, bottomField, phaseWidth, 40f, flowType, verticalTick, columnWidth, screenWidth, screenHeight);

        drawData(paint, leftField, x, 10.0f, bottomField, phaseWidth, verticalTick, columnWidth, flowType);

        drawCurrentTick(paint, leftField, x, 10.0f, bottomField, phaseWidth, 40, flowType, verticalTick, columnWidth, screenWidth, screenHeight);
    }

    /**
     * Clears the view and draws only the marker, using a fixed 60 px margin instead of the
     * screen-size one.
     */
    public void redrawTimerTick(Canvas canvas)
    {
        this.canvas = canvas;
        int screenWidth = getWidth();
        int screenHeight = getHeight();

        float verticalTick = (screenHeight - 60.0f) / relayNumber;
        float columnWidth = verticalTick * 0.3f;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);

        drawCurrentTick(paint, leftField, leftField + mainX, 10.0f, 60.0f, phaseWidth, 40, relayNumber, verticalTick, columnWidth, screenWidth, screenHeight);
    }

    /**
     * Draws 300 slots, each a tenth of phaseWidth, so they span the same 30 columns as the grid
     * (300 x 2.7 px = 810 px in the 27 px example); each on value fills a bar 0.3 rows tall ending
     * on its row line.
     */
    private void drawData(Paint paint, float leftField, float topField, float verticalGap, float bottomField, float stepWidth, float verticalTick, float columnWidth, int flowType) {

        float fullX = leftField + mainX;

        for (int i = 0; i < 300; i++) {

            for (int k = 0; k < channelsInData; k++) {
                // Channels 0-4 read data offsets 3-7; channels 5-7 map to -1 and are skipped, so
                // only five of the eight ints per step are drawn.
                int idx = model_1_mappingForInt(k);

                if (idx == -1) {
                    continue;
                }

                // Reset for each cell so an earlier cell's colour never carries over; slot 2,
                // channel 0, for example, reads data[3 + 2 * 8] = data[19].
                paint.setColor(Color.TRANSPARENT);

                // cells past the end of the data keep the transparent colour
                int cell = idx + i * channelsInData;

                if (cell < data.length) {
                    int command = data[cell];

                    // Only the value 1 counts as on; any other value leaves the cell transparent.
                    if (command == 1) {
                        paint.setColor(Color.BLACK);
                        if (showRAGray) {
                            paint.setColor(Color.LTGRAY);
                        }
                    } else {
                        paint.setColor(Color.TRANSPARENT);
                    }
                }

                canvas.drawRect(fullX, (float) k * verticalTick + mainY - 0.3f * verticalTick + bottomField, fullX + phaseWidth / 10.0f, bottomField + ((float) k * verticalTick + mainY), paint);
            }

            fullX += phaseWidth / 10.0f;
        }

    }

    /**
     * Each row line runs from the grid's left edge to 40 / 6, about 6.7 px, short of the right
     * edge, with its bold title at x = 40 and the text baseline on the line.
     */
    private void drawHorizontalLines(Paint paint, float leftField, float topField, float verticalGap, float bottomField, float stepWidth, float rightField, int flowType, float verticalTick, float columnWidth, int screenWidth, int screenHeight) {

        for (int k = 0; k < flowType; k++) {

            canvas.drawLine(this.mainX + leftField, k * verticalTick + bottomField + mainY,
                    screenWidth - rightField / 6, k * verticalTick + bottomField + mainY, paint);

            String title = horizontalTitles[k];
            paint.setTextSize(20);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            canvas.drawText(title, 0, title.length(), rightField, k * verticalTick + bottomField + mainY + 0, paint);

        }
    }

    /**
     * Draws 31 boundaries for 30 columns, from a bar height plus 12 px above the first row down to
     * the bottom; labels 0, 5 ... 30 shift left 4 px per character to sit roughly centred.
     */
    private void drawVerticalLines(Paint paint, float leftField, float topField, float verticalGap, float bottomField, float stepWidth, float rightField, int flowType, float verticalTick, float columnWidth, int screenWidth, int screenHeight) {

        paint.setTextSize(20);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        paint.setColor(Color.BLACK);
        float dx = this.mainX + leftField;

        for (int i = 0; i < 31; i++) {

            float ky1 = bottomField - columnWidth;
            canvas.drawLine(dx, ky1 - 12,
                    dx, screenHeight + mainY, paint);

            if (i % 5 == 0) {
                String title = "" + i;
                canvas.drawText(title, 0, title.length(), dx - 4 * title.length(), ky1 - 32, paint);
            }

            dx += this.phaseWidth;
        }
    }

    /**
     * Each band's width in columns is the difference between neighbouring percentForInt values, so
     * times 100 and 250 give a band 25 - 10 = 15 columns wide; materialColors and materialTimes
     * must be assigned first.
     */
    private void drawColoredPhases(Paint paint, float leftField, float topField, float verticalGap, float bottomField, float stepWidth, float rightField, int flowType, float verticalTick, float columnWidth, int screenWidth, int screenHeight) {

        float scrollX = this.mainX;
        float fullX = leftField + scrollX;

        paint.setColor(Color.TRANSPARENT);

        for (int i = 0; i < FullDiagramView.phaseNumber - 1; i++) {

            paint.setColor(Color.parseColor(colorForInt(i)));

            float length = (percentForInt(i + 1) - percentForInt(i));

            float ky1 = -1 * verticalTick + mainY + bottomField;

            canvas.drawRect(fullX, ky1 - columnWidth, fullX + length * phaseWidth, screenHeight + mainY, paint);

            fullX += length * phaseWidth;
        }
    }

    /**
     * Wraps the index round the list and inserts alpha 55 after the '#', so '#FF0000' becomes
     * '#55FF0000', roughly one-third opaque red; an empty list yields white.
     */
    private String colorForInt(int idx) {
        String color = "#FFFFFF";

        if (0 == materialColors.length) {
            return color;
        }

        if (idx < materialColors.length) {
            color = materialColors[idx];
        } else {
            color = materialColors[idx % materialColors.length];
        }

        color = color.replace("#", "#55");

        return color;
    }

    public static float percentForInt(int idx) {
        float localPercent;

        if (0 == materialTimes.length) {
            return 0;
        }

        int currentMaterialTime = 0;

        if (idx < materialTimes.length) {
            currentMaterialTime = materialTimes[idx];
        } else {
            currentMaterialTime = materialTimes[idx % materialTimes.length];
        }

        // Integer division runs before the float conversion, so 125 gives 12.0, not 12.5.
        localPercent = currentMaterialTime / 10;

        return localPercent;
    }

    /**
     * The bar is 4 px wide and reaches from one row and one bar height above the first row line
     * down to the bottom of the view.
     */
    private void drawCurrentTick(Paint paint, float leftField, float topField, float verticalGap, float bottomField, float stepWidth, float rightField, int flowType, float verticalTick, float columnWidth, int screenWidth, int screenHeight) {

        if (showRAGray) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.RED);
        }

        float x = (float) currentTick + leftField + mainX;
        float y = bottomField + verticalTick * -1 + mainY - columnWidth;
        canvas.drawRect(x, y, x + 4, screenHeight + mainY, paint);

        paint.setColor(Color.BLACK);
    }

    /**
     * Assigned at the start of onDraw and redrawTimerTick; the private draw helpers read this
     * field, not a parameter, so they need one of those to run first.
     */
    public Canvas canvas;

    /**
     * Cancels any running timer before starting another, so repeated calls never stack timers;
     * onFinish starts a new one, so the marker keeps moving until invalidateTimer runs.
     */
    public void setCountDownTimer() {

        invalidateTimer();
        // Inside the anonymous timer, this refers to the CountDownTimer, so the view is captured
        // here.
        final RevDiagramView self = this;

        waitTimer = new CountDownTimer(2000000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                self.currentTick += 40;

                // Marks the view dirty so onDraw repaints the whole diagram with the marker 40 px
                // further on.
                self.invalidate();
            }

            @Override
            public void onFinish() {
                setCountDownTimer();
            }
        }.start();
    }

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
     * Channels 0-4 map to data offsets 3-7; any index above 4 returns -1.
     */
    public int model_1_mappingForInt( int idx ) {
        int[] mapping = new int[]{3, 4, 5, 6, 7};

        if (idx > 4) {
            return -1;
        }

        return mapping[idx];
    }
}
