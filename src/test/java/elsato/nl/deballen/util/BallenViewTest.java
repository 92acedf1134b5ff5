/*
 * Checks that BallenView paints every ball it is given. The test expects one ball in each half of
 * a 200 by 100 bitmap, each with a strongly blue spot near its upper left.
 */
package elsato.nl.deballen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import elsato.nl.deballen.model.Bal;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BallenViewTest {

    @Test
    public void drawsEachBall() {
        int[][] squares = new int[2][1];
        BallenView view = new BallenView(RuntimeEnvironment.getApplication());
        view.setBallen(Arrays.asList(new Bal(1, squares, 100, 80), new Bal(2, squares, 100, 80)));
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        for (int x : new int[] {30, 130}) {
            int highlight = bitmap.getPixel(x, 30);
            assertTrue(Color.blue(highlight) > 180 && Color.red(highlight) < 40);
        }
        // Alpha 0 at the midpoint means the view leaves the gap between the two balls unpainted.
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 50)));
    }
}
