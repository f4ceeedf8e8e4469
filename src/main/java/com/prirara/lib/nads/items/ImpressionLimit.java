/*
 * Holds an impression cap, 1000 by default, and the count already shown; compare treats two limits
 * as equal by identity or by matching expression, cap and priority, without checking
 * had_impressions.
 */
package com.prirara.lib.nads.items;

import com.prirara.lib.plugin.StrategyItem;

import java.io.Serializable;

public class ImpressionLimit extends StrategyItem implements Serializable {
    public int max_impressions = 1000;
    public int had_impressions = 0;

    public boolean compare(ImpressionLimit limit){
        if (this == limit) return true;
        return expression.equals(limit.expression) && max_impressions == limit.max_impressions
                && priority.intValue() == limit.priority.intValue();
    }
}
