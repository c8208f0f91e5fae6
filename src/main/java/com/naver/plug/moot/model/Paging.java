package com.naver.plug.moot.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Cursor parameters of a paged list. The server gives the parameters of the next (older or later)
 * page and of the previous page; a missing map means there is no such page.
 */
public class Paging {
    /**
     * The state before any page is loaded. Screens start from a copy, never from this object.
     */
    public static final Paging FIRST_PAGE = new Paging();

    private Map<String, String> next;
    private Map<String, String> previous;

    public Paging copy() {
        Paging paging = new Paging();
        paging.next = next == null ? null : new HashMap<>(next);
        paging.previous = previous == null ? null : new HashMap<>(previous);
        return paging;
    }

    public boolean hasNextPage() {
        return next != null;
    }

    public boolean hasPreviousPage() {
        return previous != null;
    }

    public Map<String, String> getNextPageParams() {
        return next;
    }

    public Map<String, String> getPreviousPageParams() {
        return previous;
    }

    /**
     * Makes the first request: no cursor yet, so an empty parameter map.
     */
    public void initNext() {
        next = new HashMap<>();
    }

    public void reset() {
        next = null;
        previous = null;
    }

    public void putCustomParams(boolean toNext, String key, String value) {
        if (toNext) {
            if (next == null) next = new HashMap<>();
            next.put(key, value);
        } else {
            if (previous == null) previous = new HashMap<>();
            previous.put(key, value);
        }
    }
}
