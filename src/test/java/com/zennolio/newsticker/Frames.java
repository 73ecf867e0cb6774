package com.zennolio.newsticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Test helpers: one frame of a ticker view, drawn as the screen would draw it. */
public final class Frames {

    public static Bitmap draw(View view) {
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    /** Whether any pixel of the frame has the colour, as the text of a headline does. */
    public static boolean hasInk(Bitmap frame, int color) {
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                if (frame.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }
}
