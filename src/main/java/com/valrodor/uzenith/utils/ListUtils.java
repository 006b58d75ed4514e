package com.valrodor.uzenith.utils;

import java.util.List;

public class ListUtils {

    /**
     * Puts item in the place of the first element that equals it (for BusinessSign, the one with
     * the same uuid). Nothing changes when the list is null or holds no equal element; the item
     * is not appended.
     *
     * @return whether an element was replaced
     */
    public static <T> boolean replaceItem(List<T> list, T item) {
        if (list == null) {
            return false;
        }

        int index = list.indexOf(item);

        if (index < 0) {
            return false;
        }

        list.set(index, item);
        return true;
    }
}
