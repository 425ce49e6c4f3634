package com.brinetro.util;

import com.brinetro.bean.Nearby;

import java.util.Comparator;

/**
 * Orders by the distance strings parsed as floats; a null or non-numeric distance throws during
 * the sort.
 */
public class SortByDistance implements Comparator {

    public int compare(Object lhs, Object rhs) {
        Nearby user0 = (Nearby) lhs;
        Nearby user1 = (Nearby) rhs;
        int flag = 0;
        // Returns 1 when the left is farther, -1 when it is nearer and 0 when equal, so the nearest comes first.
        if (Float.parseFloat(user0.getDistance()) > Float
                .parseFloat(user1.getDistance())) {
            flag = 1;
        } else if (Float.parseFloat(user0.getDistance()) < Float
                .parseFloat(user1.getDistance())) {
            flag = -1;
        }
        return flag;

    }

}
