/*
 * Models one round ball on a square grid. A constructor fixes its centre, either on a random free
 * square that it marks with the ball's number or at the middle of a single square. draw paints a
 * radial-gradient disc coloured by the error, nogTeDoen and warning flags and, unless the ball is
 * closed, calls drawContent to put the number on top. Subclasses override only drawContent.
 * setYPos moves the ball vertically and redraws the shared DrawView, while finalYPos keeps the
 * resting y.
 */
package elsato.nl.deballen.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import elsato.nl.deballen.activities.GameActivity;

public class Bal {
    protected int nummer = 0;
    private boolean closed = false;
    private boolean error = false;
    private boolean nogTeDoen = false;
    private boolean warning = false;
    private boolean transparent = false;
    protected int color = Color.WHITE;

    private Paint paint;
    private final Rect textBounds = new Rect();
    protected int radius;

    protected Point center;
    /**
     * Resting y; setYPos moves center.y but leaves this value unchanged.
     */
    protected int finalYPos;
    protected int squareX;
    protected int squareY;

    /**
     * Used by setYPos, so a ball built by the four-argument grid constructor, where this is null,
     * must not be moved with setYPos.
     */
    private GameActivity.DrawView drawing;

    public Bal(int balNummer, int[][] squares, int squareSize, int diameter) {
        this(balNummer, squares, squareSize, diameter, null);
    }

    // no need to verify if the ball has already been placed
    public Bal(int balNummer, int squareSize, int diameter, GameActivity.DrawView drawing) {
        nummer = balNummer;
        radius = diameter / 2;
        center = new Point(squareSize / 2, squareSize / 2);
        finalYPos = center.y;
        this.drawing = drawing;
        initPaint();
    }

    // places the ball on a random free square and marks that square with its number
    public Bal(int balNummer, int[][] squares, int squareSize, int diameter, GameActivity.DrawView drawing) {
        nummer = balNummer;
        radius = diameter / 2;
        int width = squares.length;
        int height = squares[0].length;
        // Retries random squares until one holds 0, so at least one square must be 0 or the loop
        // never ends; a ball numbered 0 leaves its square still looking free.
        do {
            squareX = (int) (Math.random() * width);
            squareY = (int) (Math.random() * height);
        } while (squares[squareX][squareY] != 0);

        squares[squareX][squareY] = balNummer;
        // Middle of the chosen square, e.g. square (2, 3) of size 100 gives (250, 350).
        center = new Point(squareX * squareSize + squareSize / 2, squareY * squareSize + squareSize
                / 2);
        finalYPos = center.y;
        this.drawing = drawing;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }


    public void draw(Canvas canvas, Typeface balFont) {
        // A transparent ball skips only the disc; its content is still drawn.
        if (!transparent) {
            RadialGradient gradient;
            // The first set flag wins: error gives red to black, else nogTeDoen yellow to black,
            // else warning yellow to orange, else two blues; the gradient centre sits 20 px up and
            // left of the ball's centre.
            if (error)
                gradient = new RadialGradient(center.x - 20, center.y - 20, radius, 0xffff0000, 0xff000000,
                        Shader.TileMode.CLAMP);
            else {
                if (nogTeDoen)
                    gradient = new RadialGradient(center.x - 20, center.y - 20, radius, 0xffffff00, 0xff000000,
                            Shader.TileMode.CLAMP);
                else {
                    if (warning)
                        gradient = new RadialGradient(center.x - 20, center.y - 20, radius, 0xffffff00, 0xffffa500,
                                Shader.TileMode.CLAMP);
                    else
                        gradient = new RadialGradient(center.x - 20, center.y - 20, radius, 0xff0288d1, 0xff00275b,
                                Shader.TileMode.CLAMP);
                }
            }

            paint.setShader(gradient);

            canvas.drawCircle(center.x, center.y, radius - 2, paint);
        }

        if (!closed) {
            drawContent(canvas, balFont);
        }
    }

    protected void drawContent(Canvas canvas, Typeface balFont) {
        // now its time for the number
        Paint textPaint = new Paint();

        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(radius);
        String txt = String.format("%d", nummer);
        textPaint.getTextBounds(txt, 0, txt.length(), textBounds);

        // Offsetting by the measured bounds' exact centre puts the middle of the digits, not the
        // baseline, on the ball's centre.
        canvas.drawText(txt, center.x - textBounds.exactCenterX(), center.y - textBounds.exactCenterY(), textPaint);
    }

    public void close() {
        closed = true;

    }

    public void open() {
        closed = false;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setError() {
        error = true;
    }

    /**
     * Only acts on a closed ball, setting nogTeDoen before opening it; an open ball keeps its
     * current flag.
     */
    public void open(boolean nogTeDoen) {
        if (closed) {
            this.nogTeDoen = nogTeDoen;
            open();
        }
    }

    public boolean hasWarning() {
        return warning;
    }

    public void setWarning() {
        warning = true;
    }

    public void setTransparent() {
        transparent = true;
    }

    public void clearWarning() {
        warning = false;
    }

    public boolean containsPoint(int x, int y, int squareSize) {
        // Tests the ball's bounding square, so points in its corners outside the disc also count
        // as inside.
        Rect vak = new Rect(center.x - radius, center.y - radius, center.x + radius, center.y + radius);

        return vak.contains(x, y);
    }

    public int getNummer() {
        return nummer;
    }

    public void setNogTeDoen(boolean nogTeDoen) {
        this.nogTeDoen = nogTeDoen;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Moves only x and resets finalYPos to the current y; a null centre makes the call do nothing.
     */
    public void setHOffset(int hOffset) {
        if (center == null)
            return;
        center.set(center.x + hOffset, center.y);
        finalYPos = center.y;
    }

    public int getFinalYPos() {
        return finalYPos;
    }

    public void setYPos(int YPos) {
        center.set(center.x, YPos);
        drawing.invalidate();
    }
}
