package com.prirara.lib.nads.cache;

import com.prirara.lib.nads.items.AdCandidate;

import java.util.Comparator;
import java.util.Random;

/**
 * Orders candidates by priority, then score, highest first; ties are ordered randomly.
 */
class AdNetComparator implements Comparator<AdCandidate> {

    final AdConfig2 config;

    AdNetComparator(AdConfig2 config) {
        this.config = config;
    }

    @Override
    public int compare(AdCandidate lFrist, AdCandidate lSecond) {
        return comparePriority(lFrist, lSecond);
    }

    public int comparePriority(AdCandidate lFrist, AdCandidate lSecond) {
        // Example: priority 2 score 500 gives 20500, ahead of priority 1 score 9999 at 19999. The
        // result is never 0: ties return 1 or -1 at random.
        double f = lFrist.current_priority * 10000 + lFrist.score;
        double s = lSecond.current_priority * 10000 + lSecond.score;
        return ((f < s) || ((f == s) && (new Random().nextInt(2) == 1))) ? 1 : -1;
    }
}
