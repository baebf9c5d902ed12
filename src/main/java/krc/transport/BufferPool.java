package krc.transport;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffer item pool
 *
 */
public class BufferPool {

    /*
     * Read item index.
     */
    private int readIndex;
    private final com.common.collections.IndexedList items;

    /**
     * Create empty buffer pool
     */
    public BufferPool() {
        this(new ArrayList());
    }

    /**
     * Create buffer pool with initial items
     *
     * @param items initial items
     */
    public BufferPool(List items) {

        // The passed list is only read here; its items are copied one by one, so later changes to
        // that list do not reach the pool.
        this.items = new com.common.collections.IndexedList(items.size());
        
        for (Object item : items) {
            this.items.add(item);
        }
    }

    /**
     * Append new item
     *
     * @param item append a new item into pool
     */
    public void add(Object item) {
        items.add(item);
    }

    /**
     * Get next item in round-robin order
     *
     * @return any item from this pool, or null when empty
     */
    public Object next() {

        // An empty pool returns null and leaves readIndex untouched.
        if (items.isEmpty()) {
            return null;
        }

        // Wraps to the start once the index passes the end, giving round-robin order: with 3
        // items, calls return items 0, 1, 2, 0, 1, ...
        if (readIndex >= items.size()) {
            readIndex = 0;
        }

        return items.get(readIndex++);
    }

    /**
     * Current capacity of this pool
     *
     * @return pool's item count
     */
    public int size() {
        return items.size();
    }
}
