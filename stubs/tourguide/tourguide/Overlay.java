// Stand-in here for TourGuide (worker8 "tourguide", package tourguide.tourguide, JitPack only, not served by
// any registry available to this build): real package, class and member names, only what
// initialisation_stock_caisse uses.
package tourguide.tourguide;

import android.graphics.Color;

/** The tinted layer laid over the screen around the highlighted view; it lets touches through. */
public class Overlay {
    public int mBackgroundColor;
    public boolean mDisableClick;

    public Overlay() {
        this(true, Color.parseColor("#55000000"));
    }

    public Overlay(boolean disableClick, int backgroundColor) {
        mDisableClick = disableClick;
        mBackgroundColor = backgroundColor;
    }

    public Overlay setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }
}
