/*
 * Steps forward through a list by index, tracking the position so callers can ask whether the
 * current element is the last; it also holds one extra object set by setObject and read back by
 * getObjectExtra.
 */
package com.evvotec.childjournal.controllers.home;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IterableList<T> implements Iterator<T> {
    private int currentIndex = 0;
    private final ArrayList<T> mFavoriteEvents;
    private Object roomIdMapToRemove;

    /**
     * Keeps the given list itself; an ArrayList argument picks this constructor, since it is the
     * more specific overload.
     */
    public IterableList(ArrayList<T> mFavoriteEvents)
    {
        this.mFavoriteEvents = mFavoriteEvents;
    }

    public IterableList(List<T> mFavoriteEvents) {
        // Copies the elements, so later changes to the source list are not seen here.
        this.mFavoriteEvents = new ArrayList<>(mFavoriteEvents);
    }

    public Object getObjectExtra(){
        return roomIdMapToRemove;
    }

    @Override
    public boolean hasNext() {
        return currentIndex < mFavoriteEvents.size();
    }

    public boolean isLast(){
        // True when the next call to next() returns the final element; for an empty list size
        // minus one is -1, so this is never true.
        return currentIndex == mFavoriteEvents.size() - 1;
    }

    @Override
    public T next() {
        // Returns the element at the current index and then moves the index on; past the end,
        // ArrayList.get throws IndexOutOfBoundsException.
        return mFavoriteEvents.get(currentIndex++);
    }

    public void setObject(Object roomIdMapToRemove) {
       this.roomIdMapToRemove = roomIdMapToRemove;
    }
}
