// Stand-in for SlideAndDragListView's Menu: the buttons each row's slide menu shows.
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {
    /** A click listener's answer that leaves the row as it is; any other answer closes the menu. */
    public static final int ITEM_NOTHING = 0;

    private final List<MenuItem> items = new ArrayList<>();

    public Menu(boolean wannaTransparentWhileDragging, boolean wannaOver, int viewType) {
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    /** The items on one side, in the order they were added. */
    List<MenuItem> getItems(int direction) {
        List<MenuItem> side = new ArrayList<>();
        for (MenuItem item : items) {
            if (item.direction == direction) {
                side.add(item);
            }
        }
        return side;
    }
}
