package com.prirara.lib.nads.cache;

import com.prirara.lib.nads.items.AdCandidate;

import java.util.Comparator;

/**
 * Orders candidates by priority, then score, highest first; ties compare equal, and AdConfig2
 * shuffles the list before its stable sort, so ties come out in random order.
 */
class AdNetComparator implements Comparator<AdCandidate> {

    final AdConfig2 config;

    AdNetComparator(AdConfig2 config) {
        this.config = config;
    }

    @Override
    public int compare(AdCandidate lFirst, AdCandidate lSecond) {
        return comparePriority(lFirst, lSecond);
    }

    public int comparePriority(AdCandidate lFirst, AdCandidate lSecond) {
        // Example: priority 2 score 500 gives 20500, ahead of priority 1 score 9999 at 19999.
        double f = lFirst.current_priority * 10000 + lFirst.score;
        double s = lSecond.current_priority * 10000 + lSecond.score;
        return Double.compare(s, f);
    }
}
