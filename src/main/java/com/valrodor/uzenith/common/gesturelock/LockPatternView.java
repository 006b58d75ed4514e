package com.valrodor.uzenith.common.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid on which the user draws an unlock pattern with one finger. Cells the finger passes
 * over join the pattern in order; lifting the finger reports the finished pattern.
 */
public class LockPatternView extends View {

    /**
     * Receives the progress of a drawing. Every list passed is a copy, so it stays unchanged after
     * the view moves on.
     */
    public interface OnPatternListener {

        /**
         * The finger reached its first cell of a new drawing.
         */
        void onPatternStart();

        /**
         * A pattern on the grid was removed: by clearPattern(), by a new touch, or by a
         * cancelled touch.
         */
        void onPatternCleared();

        /**
         * A cell joined the pattern; the list holds the whole pattern so far.
         */
        void onPatternCellAdded(List<Cell> cells);

        /**
         * The finger lifted after at least one cell; the list holds the finished pattern.
         */
        void onPatternDetected(List<Cell> cells);
    }

    /**
     * How the drawn pattern is coloured.
     */
    public enum DisplayMode {
        /**
         * Normal colour, used while drawing and for an accepted pattern.
         */
        Correct,
        /**
         * Error colour, for a rejected pattern. The next touch returns to Correct.
         */
        Wrong
    }

    /**
     * One cell of the grid. Instances are shared, one per row and column, so they compare by
     * identity.
     */
    public static final class Cell {

        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * The shared cell at a row and column, each 0 to 2.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * Share of a cell's square, across, in which a touch hits the cell.
     */
    private static final float HIT_FACTOR = 0.6f;

    private static final int COLOR_REGULAR = 0xFFC8C8C8;
    private static final int COLOR_CORRECT = 0xFF2F9BF0;
    private static final int COLOR_WRONG = 0xFFF0504F;

    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * drawLookup[row][column] is true when that cell is in the pattern.
     */
    private final boolean[][] drawLookup = new boolean[3][3];

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path currentPath = new Path();

    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean patternInProgress = false;
    private boolean fillInGapCell = true;
    private boolean tactileFeedbackEnabled = true;

    private float inProgressX = -1;
    private float inProgressY = -1;

    private float squareWidth;
    private float squareHeight;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);

        float density = getResources().getDisplayMetrics().density;

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);

        dotPaint.setStyle(Paint.Style.FILL);

        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(4 * density);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /**
     * When true (the default), a cell lying exactly between the last cell and a new one, and not
     * yet used, joins the pattern before the new cell. When false, only cells the finger touches
     * join.
     */
    public void setFillInGapCell(boolean fillInGapCell) {
        this.fillInGapCell = fillInGapCell;
    }

    /**
     * When true (the default), each added cell gives a short haptic feedback.
     */
    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * Recolours the pattern on the grid; the cells stay as drawn.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Empties the grid and returns to Correct. Reports onPatternCleared when a pattern was shown.
     */
    public void clearPattern() {
        boolean hadPattern = !pattern.isEmpty();
        resetPattern();
        if (hadPattern) {
            notifyPatternCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                drawLookup[i][j] = false;
            }
        }
        patternInProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The grid is square: the smaller offered side wins. With no limit on either side it
        // takes 240 dp.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean freeWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        boolean freeHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int size;
        if (freeWidth && freeHeight) {
            size = (int) (240 * getResources().getDisplayMetrics().density);
        } else if (freeWidth) {
            size = height;
        } else if (freeHeight) {
            size = width;
        } else {
            size = Math.min(width, height);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        squareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        squareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                handleActionUp(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    resetPattern();
                    notifyPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    private void handleActionDown(MotionEvent event) {
        // A new touch always starts a new drawing, wiping what was shown (also a Wrong pattern).
        if (!pattern.isEmpty()) {
            resetPattern();
            notifyPatternCleared();
        } else {
            resetPattern();
        }
        float x = event.getX();
        float y = event.getY();
        Cell hit = checkForNewHit(x, y);
        if (hit != null) {
            startPattern();
            addCellToPattern(hit);
        }
        inProgressX = x;
        inProgressY = y;
        invalidate();
    }

    private void handleActionMove(MotionEvent event) {
        // The historical points keep a fast stroke from skipping cells between two events.
        int historySize = event.getHistorySize();
        for (int i = 0; i < historySize + 1; i++) {
            float x = i < historySize ? event.getHistoricalX(i) : event.getX();
            float y = i < historySize ? event.getHistoricalY(i) : event.getY();
            Cell hit = checkForNewHit(x, y);
            if (hit != null) {
                if (!patternInProgress) {
                    startPattern();
                }
                addCellToPattern(hit);
            }
        }
        inProgressX = event.getX();
        inProgressY = event.getY();
        invalidate();
    }

    private void handleActionUp(MotionEvent event) {
        if (!pattern.isEmpty()) {
            patternInProgress = false;
            notifyPatternDetected();
            invalidate();
        }
    }

    private void startPattern() {
        patternInProgress = true;
        displayMode = DisplayMode.Correct;
        notifyPatternStarted();
    }

    private void addCellToPattern(Cell cell) {
        if (fillInGapCell && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // A cell lies exactly between the two only when both distances are even (0 or 2).
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                int midRow = last.getRow() + dRow / 2;
                int midColumn = last.getColumn() + dColumn / 2;
                if (!drawLookup[midRow][midColumn]) {
                    appendCell(Cell.of(midRow, midColumn));
                }
            }
        }
        appendCell(cell);
    }

    private void appendCell(Cell cell) {
        drawLookup[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        notifyCellAdded();
    }

    /**
     * The cell under the point when that cell is not yet in the pattern, else null.
     */
    private Cell checkForNewHit(float x, float y) {
        int row = getRowHit(y);
        if (row < 0) {
            return null;
        }
        int column = getColumnHit(x);
        if (column < 0) {
            return null;
        }
        if (drawLookup[row][column]) {
            return null;
        }
        return Cell.of(row, column);
    }

    private int getRowHit(float y) {
        float hitSize = squareHeight * HIT_FACTOR;
        float offset = getPaddingTop() + (squareHeight - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitTop = offset + squareHeight * i;
            if (y >= hitTop && y <= hitTop + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private int getColumnHit(float x) {
        float hitSize = squareWidth * HIT_FACTOR;
        float offset = getPaddingLeft() + (squareWidth - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitLeft = offset + squareWidth * i;
            if (x >= hitLeft && x <= hitLeft + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * squareWidth + squareWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * squareHeight + squareHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int activeColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        float radius = Math.min(squareWidth, squareHeight) * HIT_FACTOR / 2f;

        // The path goes first, so the circles are drawn over its joints.
        if (!pattern.isEmpty()) {
            currentPath.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float cx = getCenterXForColumn(cell.getColumn());
                float cy = getCenterYForRow(cell.getRow());
                if (i == 0) {
                    currentPath.moveTo(cx, cy);
                } else {
                    currentPath.lineTo(cx, cy);
                }
            }
            // While drawing, the line follows the finger from the last cell.
            if (patternInProgress) {
                currentPath.lineTo(inProgressX, inProgressY);
            }
            pathPaint.setColor(activeColor);
            canvas.drawPath(currentPath, pathPaint);
        }

        for (int i = 0; i < 3; i++) {
            float cy = getCenterYForRow(i);
            for (int j = 0; j < 3; j++) {
                float cx = getCenterXForColumn(j);
                if (drawLookup[i][j]) {
                    circlePaint.setColor(activeColor);
                    canvas.drawCircle(cx, cy, radius, circlePaint);
                    dotPaint.setColor(activeColor);
                    canvas.drawCircle(cx, cy, radius / 3f, dotPaint);
                } else {
                    circlePaint.setColor(COLOR_REGULAR);
                    canvas.drawCircle(cx, cy, radius, circlePaint);
                }
            }
        }
    }

    private void notifyPatternStarted() {
        if (onPatternListener != null) {
            onPatternListener.onPatternStart();
        }
    }

    private void notifyPatternCleared() {
        if (onPatternListener != null) {
            onPatternListener.onPatternCleared();
        }
    }

    private void notifyCellAdded() {
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    private void notifyPatternDetected() {
        if (onPatternListener != null) {
            onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
        }
    }
}
