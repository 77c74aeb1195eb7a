/*
 * A plain mutable pair of label and value strings.
 */
package com.wellaren.entity;

/** One labelled value of a statistics card. */
public final class StatisticRow {
    public String label;
    public String value;
}
