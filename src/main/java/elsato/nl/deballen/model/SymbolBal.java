/*
 * Ball variant that shows a glyph from the supplied typeface in the ball's own colour instead of a
 * number. Its constructors either place it on the grid one square lower than Bal would, or centre
 * it at given offsets for the game header.
 */
package elsato.nl.deballen.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import elsato.nl.deballen.activities.GameActivity;

public class SymbolBal extends Bal {
    private final Rect textBounds = new Rect();

    // placed on a random free square, shifted down by one square
    public SymbolBal(int balNummer, int[][] squares, int squareSize, int diameter, GameActivity.DrawView drawing) {
        super(balNummer, squares, squareSize, diameter, drawing);
        // Shifts y after placement, e.g. square (2, 3) of size 100 moves from (250, 350) to (250,
        // 450), and finalYPos follows.
        center.y += squareSize;
        finalYPos = center.y;
    }

    public SymbolBal(int balNummer, int squareSize, int diameter, GameActivity.DrawView drawing) {
        super(balNummer, squareSize, diameter, drawing);
    }

    // used in gameheaders
    public SymbolBal(int balNummer, int squareSize, int diameter, int hOffset, int vOffset, GameActivity.DrawView drawing) {
        this(balNummer, squareSize, diameter, drawing);
        // Replaces the centre but leaves finalYPos at squareSize / 2 as set by the superclass.
        center = new Point(squareSize / 2 + hOffset, squareSize / 2 + vOffset);
    }


    @Override
    protected void drawContent(Canvas canvas, Typeface balFont) {
        // now its time for the symbol
        Paint textPaint = new Paint();
        textPaint.setTypeface(balFont);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(color);
        textPaint.setTextSize(radius);
        int start = 59647;
        // The glyph's character code is start plus the ball number, so ball 1 draws character
        // 59648.
        char text = (char) (start + nummer);
        String txt = String.valueOf(text);
        textPaint.getTextBounds(txt, 0, txt.length(), textBounds);

        canvas.drawText(txt, center.x - textBounds.exactCenterX(), center.y - textBounds.exactCenterY(), textPaint);
    }
}
