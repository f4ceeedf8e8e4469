/*
 * Ranks ad candidates for getAbleAds; both arguments are cast to AdCandidate, so any other type
 * throws ClassCastException.
 */
package com.prirara.lib.nads.items;

import java.util.Comparator;

/**
 * Orders ads by PriorityValue * 10000 + Score, highest first.
 */
public class PriorityComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        AdCandidate left = (AdCandidate) lhs;
        AdCandidate right = (AdCandidate) rhs;

        int compareValue = -1;
        double compute1 = left.current_priority * 10000 + left.score;
        double compute2 = right.current_priority * 10000 + right.score;

        // Returns 1 when the left value is smaller, which puts larger values first; priority 2
        // with score 50 (20050) comes before priority 1 with score 9000 (19000).
        if (compute1 < compute2) {
            compareValue = 1;
        } else if (compute1 == compute2) {
            compareValue = 0;
        }
        return compareValue;
    }

}
