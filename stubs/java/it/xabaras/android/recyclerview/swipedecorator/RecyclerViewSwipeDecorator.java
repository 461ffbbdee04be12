/*
 * The Builder's constructor creates the decorator at once, each add or set call writes one side's
 * setting into it, and create() returns that same instance, so every setting must be made before
 * decorate() runs. A side whose background colour or label was never set gets no background or no
 * label, and both label colours start as opaque black.
 */
package it.xabaras.android.recyclerview.swipedecorator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.View;

/**
 * Stand-in for RecyclerViewSwipeDecorator of it.xabaras.android:recyclerview-swipedecorator, whose served
 * builds use AndroidX's RecyclerView while this app uses the support library's. Only the members the app calls:
 * while a row is swiped, the uncovered part gets the side's background colour and its label, vertically centred.
 */
public class RecyclerViewSwipeDecorator {

    private final Canvas canvas;
    private final RecyclerView recyclerView;
    private final RecyclerView.ViewHolder viewHolder;
    private final float dX;
    private final int actionState;

    private Integer swipeLeftBackgroundColor;
    private String swipeLeftLabel;
    private int swipeLeftLabelColor = 0xFF000000;
    private Integer swipeRightBackgroundColor;
    private String swipeRightLabel;
    private int swipeRightLabelColor = 0xFF000000;

    private RecyclerViewSwipeDecorator(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                       float dX, int actionState) {
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dX = dX;
        this.actionState = actionState;
    }

    /** Draws the background and label of the side being uncovered; nothing unless the row is being swiped. */
    public void decorate() {
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE || dX == 0) {
            return;
        }
        View item = viewHolder.itemView;
        boolean right = dX > 0;
        Integer color = right ? swipeRightBackgroundColor : swipeLeftBackgroundColor;
        String label = right ? swipeRightLabel : swipeLeftLabel;
        int left = right ? item.getLeft() : item.getRight() + (int) dX;
        int end = right ? item.getLeft() + (int) dX : item.getRight();
        if (color != null) {
            ColorDrawable background = new ColorDrawable(color);
            background.setBounds(left, item.getTop(), end, item.getBottom());
            background.draw(canvas);
        }
        if (label != null && !label.isEmpty()) {
            float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, recyclerView.getResources().getDisplayMetrics());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(right ? swipeRightLabelColor : swipeLeftLabelColor);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, recyclerView.getResources().getDisplayMetrics()));
            float width = paint.measureText(label);
            float x = right ? left + margin : end - margin - width;
            float y = item.getTop() + (item.getHeight() - paint.ascent() - paint.descent()) / 2f;
            canvas.save();
            canvas.clipRect(left, item.getTop(), end, item.getBottom());
            canvas.drawText(label, x, y, paint);
            canvas.restore();
        }
    }

    public static class Builder {
        private final RecyclerViewSwipeDecorator decorator;

        public Builder(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                       int actionState, boolean isCurrentlyActive) {
            decorator = new RecyclerViewSwipeDecorator(canvas, recyclerView, viewHolder, dX, actionState);
        }

        public Builder addSwipeLeftBackgroundColor(int color) {
            decorator.swipeLeftBackgroundColor = color;
            return this;
        }

        public Builder addSwipeLeftLabel(String label) {
            decorator.swipeLeftLabel = label;
            return this;
        }

        public Builder setSwipeLeftLabelColor(int color) {
            decorator.swipeLeftLabelColor = color;
            return this;
        }

        public Builder addSwipeRightBackgroundColor(int color) {
            decorator.swipeRightBackgroundColor = color;
            return this;
        }

        public Builder addSwipeRightLabel(String label) {
            decorator.swipeRightLabel = label;
            return this;
        }

        public Builder setSwipeRightLabelColor(int color) {
            decorator.swipeRightLabelColor = color;
            return this;
        }

        public RecyclerViewSwipeDecorator create() {
            return decorator;
        }
    }
}
