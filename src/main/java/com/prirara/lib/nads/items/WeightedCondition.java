/*
 * Pairs a condition string with an integer value; AdCandidate keeps these in priorityList, which
 * getAbleAds passes to PriorityPicker.
 */
package com.prirara.lib.nads.items;

import java.io.Serializable;

public class WeightedCondition implements Serializable {
    public String condition;
    public int value;
}
