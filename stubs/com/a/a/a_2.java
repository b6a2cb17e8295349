// Replacement for the letter-tile library that MessageAdapter and MessageActivity use, which is
// not served here: a_2.a() returns a builder whose a(text, colour) and b(text, colour) give a
// rectangular and a round tile of that colour with the text centred on it. Its a() opens the size
// settings (b(width), a(height) in pixels) and their b() closes them; with no size set, a tile
// fills the drawable's bounds.
package com.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

public class a_2 {
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private int width = -1;
        private int height = -1;

        public Sizes a() {
            return new Sizes();
        }

        public Drawable a(String text, int color) {
            return new Tile(text, color, new RectShape(), width, height);
        }

        public Drawable b(String text, int color) {
            return new Tile(text, color, new OvalShape(), width, height);
        }

        public class Sizes {
            public Sizes b(int width) {
                Builder.this.width = width;
                return this;
            }

            public Sizes a(int height) {
                Builder.this.height = height;
                return this;
            }

            public Builder b() {
                return Builder.this;
            }
        }
    }

    private static class Tile extends ShapeDrawable {
        private final String text;
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Tile(String text, int color, Shape shape, int width, int height) {
            super(shape);
            this.text = text;
            getPaint().setColor(color);
            setIntrinsicWidth(width);
            setIntrinsicHeight(height);
            int luminance = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
            textPaint.setColor(luminance > 160 ? Color.BLACK : Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            Rect bounds = getBounds();
            textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
            float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
        }
    }
}
