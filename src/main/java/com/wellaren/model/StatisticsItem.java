package com.wellaren.model;

/** One shown statistic. */
public class StatisticsItem {
    public String label;
    public String value;
}
