// Stand-in here for TourGuide (worker8 "tourguide", package tourguide.tourguide, JitPack only, not served by
// any registry available to this build): real package, class and member names, only what
// initialisation_stock_caisse uses.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

/** The dot drawn on the highlighted view. */
public class Pointer {
    public int mGravity = Gravity.CENTER;
    public int mColor = Color.WHITE;

    public Pointer() {
        this(Gravity.CENTER, Color.parseColor("#FFFFFF"));
    }

    public Pointer(int gravity, int color) {
        this.mGravity = gravity;
        this.mColor = color;
    }

    public Pointer setColor(int color) {
        mColor = color;
        return this;
    }
}
