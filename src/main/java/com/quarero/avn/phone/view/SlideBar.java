/*
 * Draws the 27 index letters in equal rows down its height. A touch maps its y position to a row
 * and reports that letter to the listener, with a flag that is false once the finger lifts.
 * setCurrentIndexChoosed and setNoneIndexChoosed only move the highlight and redraw, so the
 * contacts list can drive it.
 */
package com.quarero.avn.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index bar beside the contacts list: touching a letter reports it, and the letter of the
 * first visible contact is drawn highlighted.
 */
public class SlideBar extends View {
    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListenner listener;
    /**
     * Index into LETTERS of the highlighted letter, or -1 for none.
     */
    private int chosen = -1;

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the letters follow the user's font size.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listener) {
        this.listener = listener;
    }

    public void setCurrentIndexChoosed(String letter) {
        chosen = -1;
        for (int i = 0; i < LETTERS.length; i++) {
            // Case-insensitive, so "a" highlights "A"; a letter outside the list leaves no
            // highlight.
            if (LETTERS[i].equalsIgnoreCase(letter)) {
                chosen = i;
            }
        }
        invalidate();
    }

    public void setNoneIndexChoosed() {
        chosen = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a height of 540, each cell is 20 px.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.rgb(21, 101, 192) : Color.DKGRAY);
            // The baseline sits three quarters of the way down each cell: for a cell of 20, "#" is
            // drawn at y = 15.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At a height of 540, y = 100 gives 100 / 540 × 27 = 5, which is "E".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // A drag above or below the bar reports "#" or "Z" instead of going out of range.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // UP and CANCEL still report the last letter, but with false.
        boolean touched = event.getAction() != MotionEvent.ACTION_UP
                && event.getAction() != MotionEvent.ACTION_CANCEL;
        if (listener != null) {
            listener.onTouchLetterChange(touched, LETTERS[index]);
        }
        // Consumes every event so the whole drag keeps arriving here.
        return true;
    }

    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(boolean isTouched, String letter);
    }
}
