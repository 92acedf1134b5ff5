/*
 * Custom view that paints a list of balls handed to it through setBallen, drawing each ball on
 * every onDraw pass.
 */
package elsato.nl.deballen.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import elsato.nl.deballen.model.Bal;

public class BallenView extends View {
    private List<Bal> ballen;

    public BallenView(Context context) {
        this(context, null);
    }

    public BallenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setBallen must have run before the first draw; the balls get a null typeface, so
        // SymbolBal glyphs use the default font.
        for (Bal b : ballen) {
            b.draw(canvas, null);
        }
    }

    public void setBallen(List<Bal> ballen) {
        this.ballen = ballen;
    }
}
