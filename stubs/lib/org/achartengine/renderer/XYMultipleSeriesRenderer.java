// Stand-in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine.renderer, with the members
// of its DefaultRenderer base): titles, ranges, labels, colours and margins of an XY chart, and the
// renderers of its series. Only the horizontal orientation is drawn.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    public enum Orientation {
        HORIZONTAL
    }

    public String chartTitle = "";
    public String xTitle = "";
    public String yTitle = "";
    public float chartTitleTextSize = 15;
    public float axisTitleTextSize = 12;
    public float labelsTextSize = 10;
    public float legendTextSize = 12;
    public float pointSize = 3;
    /** xMin, xMax, yMin, yMax; NaN where the data decide. */
    public final double[] range = { Double.NaN, Double.NaN, Double.NaN, Double.NaN };
    public int xLabels = 5;
    public int yLabels = 5;
    public final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
    public int[] margins = { 20, 30, 10, 20 };
    public int backgroundColor = Color.BLACK;
    public boolean applyBackgroundColor;
    public int marginsColor = Color.TRANSPARENT;
    public int axesColor = Color.LTGRAY;
    public int labelsColor = Color.LTGRAY;
    public int xLabelsColor = Color.LTGRAY;
    public int yLabelsColor = Color.LTGRAY;
    public Align yLabelsAlign = Align.CENTER;
    public boolean showGrid;
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

    public void setOrientation(Orientation orientation) {
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setXAxisMin(double min) {
        range[0] = min;
    }

    public void setXAxisMax(double max) {
        range[1] = max;
    }

    public void setYAxisMin(double min) {
        range[2] = min;
    }

    public void setYAxisMax(double max) {
        range[3] = max;
    }

    public void setRange(double[] range) {
        System.arraycopy(range, 0, this.range, 0, 4);
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public void setYLabelsAlign(Align align) {
        yLabelsAlign = align;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    /** The stand-in draws no zoom buttons. */
    public void setZoomButtonsVisible(boolean visible) {
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }
}
