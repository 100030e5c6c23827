// Stand-in here for TourGuide (worker8 "tourguide", package tourguide.tourguide, JitPack only, not served by
// any registry available to this build): real package, class and member names, only what
// initialisation_stock_caisse uses.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

/** The text bubble shown next to the highlighted view. */
public class ToolTip {
    public String mTitle, mDescription;
    public int mBackgroundColor, mTextColor;
    public int mGravity;
    public boolean mShadow;

    public ToolTip() {
        mTitle = "";
        mDescription = "";
        mBackgroundColor = Color.parseColor("#3498db");
        mTextColor = Color.parseColor("#FFFFFF");
        mGravity = Gravity.CENTER;
        mShadow = true;
    }

    public ToolTip setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        mDescription = description;
        return this;
    }

    public ToolTip setShadow(boolean shadow) {
        mShadow = shadow;
        return this;
    }
}
