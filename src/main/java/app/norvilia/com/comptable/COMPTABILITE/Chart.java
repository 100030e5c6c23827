package app.norvilia.com.comptable.COMPTABILITE;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import app.norvilia.com.comptable.R;

import com.github.mikephil.charting.charts.BarChart;

import f.h_2;

import h3.e_2;
import h3.i_2;

import j3.c_2;

import n3.d_2;

import q3.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Chart extends h_2 implements
		SeekBar.OnSeekBarChangeListener, d_2 {

	public BarChart chart;
	public SeekBar seekBarX, seekBarY;
	public TextView tvX, tvY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chart);

		setTitle("BarChartActivityMultiDataset");

		tvX = findViewById(R.id.tvXMax);
		tvX.setTextSize(10);
		tvY = findViewById(R.id.tvYMax);

		seekBarX = findViewById(R.id.seekBar1);
		seekBarX.setMax(50);
		seekBarX.setOnSeekBarChangeListener(this);

		seekBarY = findViewById(R.id.seekBar2);
		seekBarY.setOnSeekBarChangeListener(this);

		chart = findViewById(R.id.chart1);
		chart.setOnChartValueSelectedListener(this);

		chart.getDescription().a = false;
		chart.setPinchZoom(false);
		chart.setDrawBarShadow(false);
		chart.setDrawGridBackground(false);

		seekBarX.setProgress(10);
		seekBarY.setProgress(100);

		e_2 l = chart.getLegend();
		l.h = 1;
		l.g = 3;
		l.i = 2;
		l.j = true;
		l.c = f_2.d(0f);
		l.b = f_2.d(10f);
		l.p = 0f;
		l.d = f_2.d(8f);

		h3.a_2 xAxis = chart.getXAxis();
		xAxis.p = 1f;
		xAxis.q = true;
		xAxis.u = true;

		i_2 leftAxis = chart.getAxisLeft();
		leftAxis.f = new c_2();
		leftAxis.r = false;
		leftAxis.I = 35f;
		leftAxis.z = true;
		leftAxis.C = 0f;
		leftAxis.D = Math.abs(leftAxis.B - 0f);

		chart.getAxisRight().a = false;

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		int startNumber = 1;
		int endNumber = 12;

		int rangeX = seekBarX.getProgress() ;
		tvX.setText(String.format(Locale.ENGLISH, "%d-%d", startNumber, endNumber));
		tvY.setText(String.valueOf(seekBarY.getProgress()));

		ArrayList<i3.c_2> revenues = new ArrayList<>();
		revenues.add(new i3.c_2(1, (float)44500));
		revenues.add(new i3.c_2(2, (float) 66450));
		revenues.add(new i3.c_2(3,  (float)34500));
		revenues.add(new i3.c_2(4,  (float)94500));
		revenues.add(new i3.c_2(5,  (float)14500));
		revenues.add(new i3.c_2(6,  (float)404500));
		revenues.add(new i3.c_2(7,  (float)34500));
		revenues.add(new i3.c_2(8,  (float)94500));
		revenues.add(new i3.c_2(9,  (float)14500));
		revenues.add(new i3.c_2(10, (float)64500));
		revenues.add(new i3.c_2(11, (float)34500));
		revenues.add(new i3.c_2(12, (float)94500));

		ArrayList<i3.c_2> expenses = new ArrayList<>();
		expenses.add(new i3.c_2(1,  (float)44500));
		expenses.add(new i3.c_2(2,  (float)66450));
		expenses.add(new i3.c_2(3,  (float)34500));
		expenses.add(new i3.c_2(4,  (float)9450));
		expenses.add(new i3.c_2(5,  (float)1450));
		expenses.add(new i3.c_2(6,  (float)40400));
		expenses.add(new i3.c_2(7,  (float)3450));
		expenses.add(new i3.c_2(8,  (float)9450));
		expenses.add(new i3.c_2(9,  (float)1450));
		expenses.add(new i3.c_2(10, (float)545));
		expenses.add(new i3.c_2(11, (float)3450));
		expenses.add(new i3.c_2(12, (float)950));

		i3.a_2 data;
		if (chart.getData() != null && ((i3.a_2) chart.getData()).c() > 0) {
			i3.b_2 set1 = (i3.b_2) ((i3.a_2) chart.getData()).b(0);
			i3.b_2 set2 = (i3.b_2) ((i3.a_2) chart.getData()).b(1);
			set1.o = revenues;
			set1.S();
			set2.o = expenses;
			set2.S();
			((i3.a_2) chart.getData()).a();
			chart.k();
		} else {

			i3.b_2 set1 = new i3.b_2(revenues, "Reccette");
			app.norvilia.com.comptable.R(Color.rgb(104, 241, 175));

			i3.b_2 set2 = new i3.b_2(expenses, "Depense");
			app.norvilia.com.comptable.R(Color.rgb(240, 100, 100));

			data = new i3.a_2(set1, set2);
			c_2 formatter = new c_2();
			for (m3.d_2 set : data.i) {
				set.j(formatter);
			}

			chart.setData(data);
		}

		float barSpace = 0.005f;
		float barWidth = 0.4f;
		chart.getBarData().j = barWidth;

		// restrict the x-axis range
		h3.a_2 xAxis = chart.getXAxis();
		xAxis.z = true;
		xAxis.C = startNumber;

		xAxis.D = Math.abs(xAxis.B - startNumber);
		h3.a_2 xAxis2 = chart.getXAxis();
		xAxis2.A = true;
		xAxis2.B = endNumber;
		xAxis2.D = Math.abs(xAxis2.B - xAxis2.C);

		float groupSpace = 0.2f;
		float fromX = startNumber;

		// Place the bars of every set side by side, one group per x value,
		// each group taking (barWidth + barSpace) * setCount + groupSpace
		BarChart barChart = chart;
		if (barChart.getBarData() == null) {
			throw new RuntimeException("You need to set data for the chart before grouping bars.");
		}
		i3.a_2 bd = barChart.getBarData();
		if (bd.i.size() <= 1) {
			throw new RuntimeException("BarData needs to hold at least 2 BarDataSets to allow grouping.");
		}
		List<m3.a_2> dataSets = bd.i;
		m3.d_2 max;
		if (dataSets != null && !dataSets.isEmpty()) {
			max = bd.i.get(0);
			for (m3.d_2 dataSet : bd.i) {
				if (dataSet.w() > max.w()) {
					max = dataSet;
				}
			}
		} else {
			max = null;
		}
		int amountOfEntries = max.w();
		float barWidthHalf = bd.j / 2.0F;
		float barSpaceHalf = barSpace / 2.0F;
		float groupSpaceHalf = groupSpace / 2.0F;
		float groupWidth = (bd.j + barSpace) * (float) bd.i.size() + groupSpace;

		for (int i = 0; i < amountOfEntries; ++i) {
			float start = fromX + groupSpaceHalf;
			for (m3.d_2 dataSet : bd.i) {
				float x = start + barSpaceHalf + barWidthHalf;
				if (i < dataSet.w()) {
					i3.i_2 entryForIndex = (i3.c_2) dataSet.E(i);
					if (entryForIndex != null) {
						entryForIndex.o = x;
					}
				}
				start = x + barWidthHalf + barSpaceHalf;
			}
			float end = start + groupSpaceHalf;
			float diff = groupWidth - (end - fromX);
			if (diff > 0.0F || diff < 0.0F) {
				end += diff;
			}
			fromX = end;
		}
		bd.a();
		barChart.k();

		chart.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
