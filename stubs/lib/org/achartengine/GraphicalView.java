// Stand-in for AChartEngine's GraphicalView (org.achartengine): a view that draws an XY line chart
// from a dataset and its renderer: background, axes, grid, labels, titles, each series as a line
// with its points, and a legend; dragging sideways pans along the x axis.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left, top, right, bottom;
    private double xMin, xMax, yMin, yMax;
    private double panned;
    private float lastX;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** The range to draw: the renderer's, or else the data's own. */
    private void computeRange() {
        double[] r = renderer.range;
        double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            for (int k = 0; k < series.getItemCount(); k++) {
                data[0] = Math.min(data[0], series.getX(k));
                data[1] = Math.max(data[1], series.getX(k));
                data[2] = Math.min(data[2], series.getY(k));
                data[3] = Math.max(data[3], series.getY(k));
            }
        }
        xMin = !Double.isNaN(r[0]) ? r[0] : data[0] <= data[1] ? data[0] : 0;
        xMax = !Double.isNaN(r[1]) ? r[1] : data[0] <= data[1] ? data[1] : 1;
        yMin = !Double.isNaN(r[2]) ? r[2] : data[2] <= data[3] ? data[2] : 0;
        yMax = !Double.isNaN(r[3]) ? r[3] : data[2] <= data[3] ? data[3] : 1;
        if (xMax <= xMin)
            xMax = xMin + 1;
        xMin += panned;
        xMax += panned;
        if (yMax <= yMin)
            yMax = yMin + 1;
    }

    private float toX(double x) {
        return (float) (left + (x - xMin) / (xMax - xMin) * (right - left));
    }

    private float toY(double y) {
        return (float) (bottom - (y - yMin) / (yMax - yMin) * (bottom - top));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] margins = renderer.margins;
        computeRange();
        canvas.drawColor(renderer.marginsColor);
        left = margins[1];
        top = margins[0] + renderer.chartTitleTextSize;
        right = getWidth() - margins[3];
        bottom = getHeight() - margins[2] - renderer.labelsTextSize * 1.2f - renderer.axisTitleTextSize
                - renderer.legendTextSize * 1.5f;
        if (renderer.applyBackgroundColor) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.backgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        drawAxesAndLabels(canvas);
        for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++)
            drawSeries(canvas, dataset.getSeriesAt(i), renderer.getSeriesRendererAt(i), i);
    }

    private void drawAxesAndLabels(Canvas canvas) {
        paint.setStrokeWidth(1);
        paint.setTextSize(renderer.labelsTextSize);
        paint.setTextAlign(renderer.yLabelsAlign);
        for (int i = 0; i <= renderer.yLabels && renderer.yLabels > 0; i++) {
            double value = yMin + i * (yMax - yMin) / renderer.yLabels;
            float y = toY(value);
            paint.setColor(renderer.axesColor);
            if (renderer.showGrid)
                canvas.drawLine(left, y, right, y, paint);
            paint.setColor(renderer.yLabelsColor);
            float x = renderer.yLabelsAlign == Align.RIGHT ? left - 4 : renderer.yLabelsAlign == Align.LEFT ? 0 : left / 2;
            canvas.drawText(format(value), x, y + renderer.labelsTextSize / 3, paint);
        }
        paint.setTextAlign(Align.CENTER);
        paint.setColor(renderer.xLabelsColor);
        float labelY = bottom + renderer.labelsTextSize * 1.2f;
        for (int i = 0; i <= renderer.xLabels && renderer.xLabels > 0; i++) {
            double value = xMin + i * (xMax - xMin) / renderer.xLabels;
            canvas.drawText(format(value), toX(value), labelY, paint);
        }
        for (Map.Entry<Double, String> label : renderer.xTextLabels.entrySet())
            canvas.drawText(label.getValue(), toX(label.getKey()), labelY, paint);
        paint.setColor(renderer.axesColor);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setColor(renderer.labelsColor);
        paint.setTextSize(renderer.chartTitleTextSize);
        canvas.drawText(renderer.chartTitle, getWidth() / 2f, renderer.margins[0] + renderer.chartTitleTextSize / 2, paint);
        paint.setTextSize(renderer.axisTitleTextSize);
        canvas.drawText(renderer.xTitle, (left + right) / 2, labelY + renderer.axisTitleTextSize, paint);
        paint.setTextAlign(Align.LEFT);
        canvas.drawText(renderer.yTitle, 0, top - renderer.axisTitleTextSize / 2, paint);
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer, int index) {
        paint.setColor(seriesRenderer.color);
        paint.setStrokeWidth(seriesRenderer.lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        Path line = new Path();
        for (int k = 0; k < series.getItemCount(); k++) {
            if (k == 0)
                line.moveTo(toX(series.getX(k)), toY(series.getY(k)));
            else
                line.lineTo(toX(series.getX(k)), toY(series.getY(k)));
        }
        canvas.drawPath(line, paint);
        paint.setStyle(seriesRenderer.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
        float size = renderer.pointSize;
        for (int k = 0; k < series.getItemCount(); k++) {
            float x = toX(series.getX(k));
            float y = toY(series.getY(k));
            if (seriesRenderer.pointStyle == PointStyle.DIAMOND) {
                Path diamond = new Path();
                diamond.moveTo(x, y - size);
                diamond.lineTo(x + size, y);
                diamond.lineTo(x, y + size);
                diamond.lineTo(x - size, y);
                diamond.close();
                canvas.drawPath(diamond, paint);
            } else {
                canvas.drawCircle(x, y, size, paint);
            }
        }
        // The legend: one coloured mark and title a series, along the bottom.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(renderer.legendTextSize);
        paint.setTextAlign(Align.LEFT);
        float legendY = getHeight() - renderer.margins[2];
        float legendX = left + index * (right - left) / Math.max(1, dataset.getSeriesCount());
        canvas.drawCircle(legendX, legendY - renderer.legendTextSize / 3, renderer.legendTextSize / 3, paint);
        canvas.drawText(series.getTitle(), legendX + renderer.legendTextSize, legendY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && right > left) {
            panned -= (event.getX() - lastX) * (xMax - xMin) / (right - left);
            invalidate();
        }
        lastX = event.getX();
        return true;
    }

    private static String format(double value) {
        return value == Math.rint(value) ? Long.toString(Math.round(value)) : String.format("%.1f", value);
    }
}
