// Stand-in here for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart, JitPack only, not served by
// any registry available to this build): real package, class and member names, only the members the app
// (COMPTABILITE/Chart, GlobalFragment_annuel, m3/*, app/render) uses. It holds the data it is given; no drawing.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum LegendVerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private boolean mDrawInside = false;
    private float mYEntrySpace = 0f;

    public Legend() {
        super();
        this.mTextSize = 10f;
        this.mXOffset = 5f;
        this.mYOffset = 3f;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public void setDrawInside(boolean value) {
        mDrawInside = value;
    }

    public void setYEntrySpace(float yEntrySpace) {
        mYEntrySpace = yEntrySpace;
    }
}
