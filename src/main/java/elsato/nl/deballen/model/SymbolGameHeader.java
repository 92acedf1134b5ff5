/*
 * Draws a rounded bar for the game screen: a stroked pill outline, an inset filled pill, and, once
 * a next ball is set, that ball together with a red symbol ball at the right end and a white
 * question mark in the middle. setNextBall shifts the supplied ball by the bar's left offset.
 * setLeftPos changes only the bar's left edge, not balls already placed, and redraws through the
 * shared DrawView.
 */
package elsato.nl.deballen.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import elsato.nl.deballen.activities.GameActivity;

/**
 * afgeronde rechthoek voor de GameActivity met de volgende bal, een bal aan de rechterkant
 * en een vraagteken in het midden
 */
public class SymbolGameHeader {
    private final Rect textBounds = new Rect();
    private SymbolBal nextBall = null;
    Paint border = new Paint();
    Paint filling = new Paint();
    private int left;
    private final int top;
    private final int height;
    private final int width;
    private int finalLeftPos;
    private SymbolBal noBall = null;
    private GameActivity.DrawView drawing;


    public SymbolGameHeader(int l, int t, int h, int w, int paintColor, int bgColor, GameActivity.DrawView drawing) {
        left = l;
        top = t;
        // Height is at least 40, but the red ball below is sized from the raw h.
        height = Math.max(40, h);
        width = w;
        finalLeftPos = l;
        this.drawing = drawing;

        // For l = 0, t = 0, h = 100, w = 400 this ball has radius 40 and centre (350, 52), at the
        // right end of the bar; its number is the char 'N'.
        noBall = new SymbolBal('N', h, Math.max(h - 20, 30), left + w - h, top + 2, drawing);
        noBall.setTransparent();
        noBall.setColor(Color.RED);


        border.setStyle(Paint.Style.STROKE);
        border.setColor(paintColor);
        border.setStrokeWidth(Math.min(20, h / 4));
        border.setFlags(Paint.ANTI_ALIAS_FLAG);

        filling.setStyle(Paint.Style.FILL);
        filling.setColor(bgColor);
        filling.setFlags(Paint.ANTI_ALIAS_FLAG);
    }


    public void draw(Canvas canvas, Typeface balFont) {
        // eerst maar de rectangle
        canvas.drawCircle(left + height / 2, top + height / 2, height / 2, border);
        canvas.drawRect(left + height / 2, top, left + width - height / 2, height + top, border);
        canvas.drawCircle(left + width - height / 2, top + height / 2, height / 2, border);

        // The filling repeats the outline 4 px inside (3 px in x for the rectangle) so the stroke
        // stays visible around it.
        canvas.drawCircle(left + height / 2, top + height / 2, height / 2 - 4, filling);
        canvas.drawRect(left + 3 + height / 2, top + 4, left - 3 + width - height / 2, height + top - 4, filling);
        canvas.drawCircle(left + width - height / 2, top + height / 2, height / 2 - 4, filling);

        // Without a next ball only the empty bar is drawn.
        if (nextBall != null) {
            nextBall.draw(canvas, balFont);
            if (noBall != null) {
                noBall.draw(canvas, balFont);

                Paint textPaint = new Paint();
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setColor(Color.WHITE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(height * 2 / 3);

                String txt = "?";
                textPaint.getTextBounds(txt, 0, txt.length(), textBounds);

                // Align.CENTER puts x at the bar's middle, and the baseline drops by half the
                // glyph height so the mark sits vertically centred.
                canvas.drawText(txt, (left + width / 2), top + height / 2 + textBounds.height() / 2, textPaint);
            }
        }
    }

    public SymbolBal getNextBall() {
        return nextBall;
    }

    public SymbolBal getNoBall() {
        return noBall;
    }

    /**
     * Needs a non-null ball, which is opened so its glyph shows, made transparent so only the
     * glyph is drawn, and shifted right by left.
     */
    public void setNextBall(SymbolBal nextBall) {
        this.nextBall = nextBall;
        this.nextBall.open();
        this.nextBall.setTransparent();
        this.nextBall.setHOffset(left);

    }

    public int getFinalLeftPos() {
        return finalLeftPos;
    }

    public void setLeftPos(int leftPos) {
        left = leftPos;
        drawing.invalidate();
    }
}
