/*
 * Lets subclasses give each adapter position its own inset and painter. getItemOffsets asks
 * getDecoration for the position, reserves that many pixels on each side, stamps the position into
 * the child view's tag and caches the decoration in a map. onDraw then walks the attached
 * children, reads each position back from the tag, and paints four strips into the reserved space
 * around the child's margin box. getItemOffsets must have run for a child before it is drawn,
 * which RecyclerView's layout-then-draw order provides.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public abstract class UniversalItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Retrieve {@link Decoration} for the item at given position, or null if no decoration is
     * needed to be drawn for the item at given position.
     *
     * @param position the position of item
     * @return {@link Decoration} set as divider for the item at given position
     */
    public abstract Decoration getDecoration(int position);

    /**
     * Any exception from parsing, such as a non-numeric or null string, yields defaultValue.
     */
    public static int parseIntOrDefault(String string, int defaultValue) {
        int result;
        try {
            result = Integer.parseInt(string);
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }


    /**
     * Keyed by adapter position and overwritten on each offset pass; positions without a
     * decoration are stored with a null value, which onDraw skips.
     */
    private Map<Integer, Decoration> decorations = new HashMap<>();

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        view.setTag(position);
        Decoration decoration = getDecoration(position);

        if (decoration != null) {
            // The offsets equal the decoration's strip sizes, so the strips onDraw paints fall
            // exactly into this space; with no decoration, outRect stays as the superclass left
            // it.
            outRect.set(decoration.left, decoration.top, decoration.right, decoration.bottom);
        } else {
            decoration = null;
        }
        decorations.put(position, decoration);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            // Uses the position stored in the tag by getItemOffsets; an unparsable tag falls back
            // to 0.
            int position = parseIntOrDefault(view.getTag().toString(), 0);

            Decoration decoration = decorations.get(position);
            if (decoration != null) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

                // Margin box of the child, and the strips are drawn outside it. With left 10,
                // right 110, top 0, bottom 50, no margins and insets left 2, top 3, right 4,
                // bottom 5, the strips are bottom (8,50,114,55), top (8,-3,114,0), left
                // (8,0,10,50) and right (110,0,114,50); top and bottom span the corners.
                int bottom = view.getBottom() + layoutParams.bottomMargin;
                int left = view.getLeft() - layoutParams.leftMargin;
                int right = view.getRight() + layoutParams.rightMargin;
                int top = view.getTop() - layoutParams.topMargin;

                //bottom
                decoration.draw(c, left - decoration.left, bottom, right + decoration.right, bottom + decoration.bottom);

                //top
                decoration.draw(c, left - decoration.left, top - decoration.top, right + decoration.right, top);

                //left
                decoration.draw(c, left - decoration.left, top, left, bottom);

                //right
                decoration.draw(c, right, top, right + decoration.right, bottom);

            }
        }

    }


    public static abstract class Decoration {
        /**
         * Pixel insets reserved on each side of the item, which are also the thickness of each
         * strip.
         */
        public int left, top, right, bottom;

        /**
         * Receives the strip's rectangle in canvas coordinates.
         */
        public abstract void draw(Canvas c, int left, int top, int right, int bottom);
    }

    public static class ColorDecoration extends Decoration {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public int color = Color.BLACK;

        public ColorDecoration() {
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void draw(Canvas c, int l, int t, int r, int b) {
            // color is read on every draw, so changing it takes effect on the next frame.
            paint.setColor(color);
            c.drawRect(l, t, r, b, paint);

        }
    }

}
