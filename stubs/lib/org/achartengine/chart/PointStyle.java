// Stand-in for AChartEngine's PointStyle (org.achartengine.chart): the shape of a series' points.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, DIAMOND
}
