// Stand-in here for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart, JitPack only, not served by
// any registry available to this build): real package, class and member names, only the members the app
// (COMPTABILITE/Chart, GlobalFragment_annuel, m3/*, app/render) uses. It holds the data it is given; no drawing.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataSet<T extends Entry> implements IDataSet<T> {
    protected List<Integer> mColors;
    private String mLabel = "DataSet";
    protected transient ValueFormatter mValueFormatter;

    public BaseDataSet(String label) {
        mColors = new ArrayList<>();
        mColors.add(Color.rgb(140, 234, 255));
        this.mLabel = label;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    @Override
    public void setValueFormatter(ValueFormatter f) {
        if (f != null) {
            mValueFormatter = f;
        }
    }
}
