// Stand-in for SlideAndDragListView: a ListView whose rows open a button menu by a swipe; clicks reach the listener.
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Swiping a row left opens its right-side buttons (MenuItem.DIRECTION_RIGHT), swiping right opens
 * the left-side ones, or closes an open row. One row is open at a time. The host can also click a
 * button with {@link #clickMenuItem(int, int, int)}.
 */
public class SlideAndDragListView extends ListView {

    public interface OnMenuItemClickListener {
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    private Menu menu;
    private OnMenuItemClickListener onMenuItemClickListener;
    private WrapperAdapter wrapperAdapter;
    private int openPosition = INVALID_POSITION;
    private int openDirection;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        wrapperAdapter = adapter == null ? null : new WrapperAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void closeSlidedItem() {
        openPosition = INVALID_POSITION;
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /** Opens the row's menu on that side (MenuItem.DIRECTION_LEFT or DIRECTION_RIGHT). */
    private void openSlidedItem(int itemPosition, int direction) {
        openPosition = itemPosition;
        openDirection = direction;
        // The menu appears at once on the next layout, whereas the library slides the row aside
        // with an animation.
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /** Host entry: opens the row's menu and clicks its button buttonPosition on that side. */
    public void clickMenuItem(int itemPosition, int buttonPosition, int direction) {
        openSlidedItem(itemPosition, direction);
        layoutChildren();
        View child = getChildAt(itemPosition - getFirstVisiblePosition());
        if (child instanceof ItemRow) {
            ((ItemRow) child).side(direction).getChildAt(buttonPosition).performClick();
        } else {
            dispatchMenuClick(null, itemPosition, buttonPosition, direction);
        }
    }

    private void dispatchMenuClick(View v, int itemPosition, int buttonPosition, int direction) {
        // Any answer other than ITEM_NOTHING only closes the menu here, whereas the library also
        // acts on its delete answers by animating the row out.
        if (onMenuItemClickListener != null && onMenuItemClickListener.onMenuItemClick(v, itemPosition,
                buttonPosition, direction) != Menu.ITEM_NOTHING) {
            closeSlidedItem();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Only horizontal swipes are handled here, whereas the library also lets rows be reordered by
     * long-press dragging.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !swiping && isHorizontalSwipe(ev)) {
            swiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP) {
            finishSwipe(ev.getX() - downX);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
        }
        return true;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return menu != null && downPosition != INVALID_POSITION && dx > touchSlop
                && dx > 2 * Math.abs(ev.getY() - downY);
    }

    private void finishSwipe(float dx) {
        int position = downPosition - getHeaderViewsCount();
        if (position < 0 || wrapperAdapter == null || position >= wrapperAdapter.getCount()) {
            return;
        }
        if (openPosition == position) {
            closeSlidedItem();
            return;
        }
        int direction = dx < 0 ? MenuItem.DIRECTION_RIGHT : MenuItem.DIRECTION_LEFT;
        if (!menu.getItems(direction).isEmpty()) {
            openSlidedItem(position, direction);
        }
    }

    /** A row: the app's view with the menu's left and right buttons beside it (shown when open). */
    private class ItemRow extends LinearLayout {
        final LinearLayout left;
        final LinearLayout right;
        View content;
        int position;

        ItemRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            left = new LinearLayout(context);
            right = new LinearLayout(context);
            addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        LinearLayout side(int direction) {
            return direction == MenuItem.DIRECTION_RIGHT ? right : left;
        }

        void setContent(View view) {
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }

        void bindMenu(int position) {
            this.position = position;
            fillSide(MenuItem.DIRECTION_LEFT);
            fillSide(MenuItem.DIRECTION_RIGHT);
            left.setVisibility(openPosition == position && openDirection == MenuItem.DIRECTION_LEFT ? VISIBLE : GONE);
            right.setVisibility(openPosition == position && openDirection == MenuItem.DIRECTION_RIGHT ? VISIBLE : GONE);
        }

        private void fillSide(final int direction) {
            LinearLayout side = side(direction);
            side.removeAllViews();
            if (menu == null) {
                return;
            }
            List<MenuItem> items = menu.getItems(direction);
            for (int i = 0; i < items.size(); i++) {
                MenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
                if (item.background != null) {
                    Drawable.ConstantState state = item.background.getConstantState();
                    button.setBackground(state != null ? state.newDrawable() : item.background);
                }
                final int buttonPosition = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchMenuClick(v, position, buttonPosition, direction);
                    }
                });
                side.addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }
    }

    private class WrapperAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        WrapperAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemRow row = convertView instanceof ItemRow ? (ItemRow) convertView : new ItemRow(getContext());
            row.setContent(adapter.getView(position, row.content, parent));
            row.bindMenu(position);
            return row;
        }
    }
}
