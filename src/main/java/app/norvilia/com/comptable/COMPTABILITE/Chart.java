/*
 * Draws a grouped bar chart of two series, revenues and expenses, over twelve x positions (1 to
 * 12) with fixed values. onCreate wires the two seek bars and the chart's selection listener to
 * this activity, then styles the legend and axes. onProgressChanged builds or refreshes the chart
 * data and lays out the groups. The seek bars only change the two text readouts, not the data. The
 * selection and touch callbacks are empty.
 */
package app.norvilia.com.comptable.COMPTABILITE;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import app.norvilia.com.comptable.R;

import com.github.mikephil.charting.charts.BarChart;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

public class Chart extends AppCompatActivity implements
		SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {

	public BarChart chart;
	public SeekBar seekBarX, seekBarY;
	public TextView tvX, tvY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chart);

		// setTitle here sets the activity's window title.
		setTitle("BarChartActivityMultiDataset");

		tvX = findViewById(R.id.tvXMax);
		tvX.setTextSize(10);
		tvY = findViewById(R.id.tvYMax);

		seekBarX = findViewById(R.id.seekBar1);
		// The X seek bar is capped at 50; the Y seek bar keeps its default maximum.
		seekBarX.setMax(50);
		seekBarX.setOnSeekBarChangeListener(this);

		seekBarY = findViewById(R.id.seekBar2);
		seekBarY.setOnSeekBarChangeListener(this);

		chart = findViewById(R.id.chart1);
		chart.setOnChartValueSelectedListener(this);

		chart.getDescription().setEnabled(false);
		chart.setPinchZoom(false);
		chart.setDrawBarShadow(false);
		chart.setDrawGridBackground(false);

		// The listeners are registered above, so moving progress away from the default 0 here
		// calls onProgressChanged. That builds the chart data before the legend and axis setup
		// below runs.
		seekBarX.setProgress(10);
		seekBarY.setProgress(100);

		Legend l = chart.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
		l.setOrientation(Legend.LegendOrientation.VERTICAL);
		l.setDrawInside(true);
		l.setYOffset(0f);
		l.setXOffset(10f);
		l.setYEntrySpace(0f);
		l.setTextSize(8f);

		XAxis xAxis = chart.getXAxis();
		// Granularity 1 keeps labels on whole steps. Centring places each label under the middle
		// of its group of bars instead of at the group's left edge.
		xAxis.setGranularity(1f);
		xAxis.setCenterAxisLabels(true);

		YAxis leftAxis = chart.getAxisLeft();
		// LargeValueFormatter shortens large amounts on the left axis with magnitude suffixes. The
		// axis starts at 0 and keeps 35 percent of the range as headroom above the tallest bar.
		leftAxis.setValueFormatter(new LargeValueFormatter());
		leftAxis.setDrawGridLines(false);
		leftAxis.setSpaceTop(35f);
		leftAxis.setAxisMinimum(0f);

		chart.getAxisRight().setEnabled(false);

	}

	/**
	 * Runs for either seek bar and rebuilds both series with the same fixed values each time. tvX
	 * always reads "1-12" and tvY shows the Y seek bar's progress.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		int startNumber = 1;
		int endNumber = 12;

		int rangeX = seekBarX.getProgress() ;
		tvX.setText(String.format(Locale.ENGLISH, "%d-%d", startNumber, endNumber));
		tvY.setText(String.valueOf(seekBarY.getProgress()));

		ArrayList<BarEntry> revenues = new ArrayList<>();
		revenues.add(new BarEntry(1, (float)44500));
		revenues.add(new BarEntry(2, (float) 66450));
		revenues.add(new BarEntry(3,  (float)34500));
		revenues.add(new BarEntry(4,  (float)94500));
		revenues.add(new BarEntry(5,  (float)14500));
		revenues.add(new BarEntry(6,  (float)404500));
		revenues.add(new BarEntry(7,  (float)34500));
		revenues.add(new BarEntry(8,  (float)94500));
		revenues.add(new BarEntry(9,  (float)14500));
		revenues.add(new BarEntry(10, (float)64500));
		revenues.add(new BarEntry(11, (float)34500));
		revenues.add(new BarEntry(12, (float)94500));

		ArrayList<BarEntry> expenses = new ArrayList<>();
		expenses.add(new BarEntry(1,  (float)44500));
		expenses.add(new BarEntry(2,  (float)66450));
		expenses.add(new BarEntry(3,  (float)34500));
		expenses.add(new BarEntry(4,  (float)9450));
		expenses.add(new BarEntry(5,  (float)1450));
		expenses.add(new BarEntry(6,  (float)40400));
		expenses.add(new BarEntry(7,  (float)3450));
		expenses.add(new BarEntry(8,  (float)9450));
		expenses.add(new BarEntry(9,  (float)1450));
		expenses.add(new BarEntry(10, (float)545));
		expenses.add(new BarEntry(11, (float)3450));
		expenses.add(new BarEntry(12, (float)950));

		BarData data;
		// From the second call on, the chart already holds the two sets at indexes 0 and 1. Their
		// values are replaced in place and both the data and the chart are notified so bounds are
		// recalculated. The first call creates the sets instead.
		if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
			BarDataSet set1 = (BarDataSet) chart.getData().getDataSetByIndex(0);
			BarDataSet set2 = (BarDataSet) chart.getData().getDataSetByIndex(1);
			set1.setValues(revenues);
			set2.setValues(expenses);
			chart.getData().notifyDataChanged();
			chart.notifyDataSetChanged();
		} else {

			// Set 1 (green) holds revenues and set 2 (red) holds expenses. The formatter on the
			// BarData shortens the value labels drawn on the bars.
			BarDataSet set1 = new BarDataSet(revenues, "Reccette");
			set1.setColor(Color.rgb(104, 241, 175));

			BarDataSet set2 = new BarDataSet(expenses, "Depense");
			set2.setColor(Color.rgb(240, 100, 100));

			data = new BarData(set1, set2);
			LargeValueFormatter formatter = new LargeValueFormatter();
			data.setValueFormatter(formatter);

			chart.setData(data);
		}

		float barSpace = 0.005f;
		float barWidth = 0.4f;
		// The bar width must be set before groupBars, which uses it to compute each group's width.
		chart.getBarData().setBarWidth(barWidth);

		// restrict the x-axis range
		XAxis xAxis = chart.getXAxis();
		xAxis.setAxisMinimum(startNumber);

		float groupSpace = 0.2f;

		XAxis xAxis2 = chart.getXAxis();
		// Group width is (barWidth + barSpace) * 2 sets + groupSpace = (0.4 + 0.005) * 2 + 0.2 =
		// 1.01. The axis maximum is 1 + 1.01 * 12 = 13.12, just enough for twelve groups starting
		// at x = 1.
		xAxis2.setAxisMaximum(startNumber + chart.getBarData().getGroupWidth(groupSpace, barSpace) * revenues.size());
		float fromX = startNumber;

		// Place the bars of every set side by side, one group per x value,
		// each group taking (barWidth + barSpace) * setCount + groupSpace
		chart.groupBars(fromX, groupSpace, barSpace);

		// Redraws the chart with the new data and layout.
		chart.invalidate();
	}

	/**
	 * The selection and seek-bar touch callbacks are required by the implemented interfaces and do
	 * nothing.
	 */
	@Override
	public void onValueSelected(Entry e, Highlight h) {

	}

	@Override
	public void onNothingSelected() {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
