/*
 * Extends AdBase with the data getAbleAds uses to pick ads: a priority and score for ordering, the
 * impression limit in force, the weighted conditions a priority is chosen from, and a condition
 * string matched against the type.
 */
package com.prirara.lib.nads.items;

import com.prirara.lib.ads.model.AdBase;

import java.util.ArrayList;

/**
 * A configured ad that can be picked for loading, with its priority, score and impression limits.
 */
public class AdCandidate extends AdBase {
    /**
     * Overwritten by getAbleAds with the priority picked from priorityList before sorting.
     */
    public int current_priority = 1;
    public double score = 0;

    public ImpressionLimit current_impressions;
    public ArrayList<WeightedCondition> priorityList = new ArrayList<WeightedCondition>();
    public ArrayList<ImpressionLimit> maxImpressionsList = new ArrayList<ImpressionLimit>(1);

    public String condition = "";

    public AdCandidate(String type, String name) {
        super(type, name);
    }

    public boolean isSameOne(AdBase ad) {
        if (ad != null) {
            if (this == ad)
                return true;
            // Any exception here, such as one from a null field, is swallowed and the result is
            // false.
            try {
                if (name.equals(ad.name) && adId.equals(ad.adId)) {
                    return type.equals(ad.type);
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
