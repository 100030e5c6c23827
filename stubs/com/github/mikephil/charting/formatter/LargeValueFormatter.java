// Stand-in here for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart, JitPack only, not served by
// any registry available to this build): real package, class and member names, only the members the app
// (COMPTABILITE/Chart, GlobalFragment_annuel, m3/*, app/render) uses. It holds the data it is given; no drawing.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class LargeValueFormatter extends ValueFormatter {
    private final String[] mSuffix = new String[]{"", "k", "m", "b", "t"};
    private final int mMaxLength = 5;
    private final DecimalFormat mFormat = new DecimalFormat("###E00");

    public LargeValueFormatter() {
    }

    /** 44500 -> "44.5k", 1200000 -> "1.2m", as the library does. */
    @Override
    public String getFormattedValue(float value) {
        String r = mFormat.format((double) value);
        int combined = Integer.parseInt(r.substring(r.length() - 2));
        r = r.replaceAll("E[0-9][0-9]", mSuffix[combined / 3]);
        while (r.length() > mMaxLength || r.matches("[0-9]+\\.[a-z]")) {
            r = r.substring(0, r.length() - 2) + r.substring(r.length() - 1);
        }
        return r;
    }
}
