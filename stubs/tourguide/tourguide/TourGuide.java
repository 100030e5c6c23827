// Stand-in here for TourGuide (worker8 "tourguide", package tourguide.tourguide, JitPack only, not served by
// any registry available to this build): real package, class and member names, only what
// initialisation_stock_caisse uses. playOn() lays the overlay, the pointer and the tooltip over the activity's
// window around the target view; cleanUp() takes them away.
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TourGuide {

    /** How the pointer invites the user to act on the view. */
    public enum Technique {
        Click, HorizontalLeft, HorizontalRight, VerticalUpward, VerticalDownward
    }

    protected Technique mTechnique;
    protected View mHighlightedView;
    private final Activity mActivity;
    private FrameLayout mFrameLayout;
    private View mToolTipViewGroup;
    public ToolTip mToolTip;
    public Pointer mPointer;
    public Overlay mOverlay;

    public TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        mTechnique = technique;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        mPointer = pointer;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    /** Highlights targetView once it is laid out. */
    public TourGuide playOn(View targetView) {
        mHighlightedView = targetView;
        targetView.post(this::setupView);
        return this;
    }

    /** Removes the overlay, the pointer and the tooltip. */
    public void cleanUp() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        if (mFrameLayout != null) {
            decor.removeView(mFrameLayout);
            mFrameLayout = null;
        }
        if (mToolTipViewGroup != null) {
            decor.removeView(mToolTipViewGroup);
            mToolTipViewGroup = null;
        }
    }

    private void setupView() {
        if (mActivity.isFinishing() || mFrameLayout != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        int[] pos = new int[2];
        mHighlightedView.getLocationInWindow(pos);
        final Rect hole = new Rect(pos[0], pos[1], pos[0] + mHighlightedView.getWidth(),
                pos[1] + mHighlightedView.getHeight());
        float density = mActivity.getResources().getDisplayMetrics().density;

        // overlay: touches on the highlighted view go through, the others only if the overlay allows it
        mFrameLayout = new FrameLayout(mActivity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (hole.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                return mOverlay != null && mOverlay.mDisableClick;
            }
        };
        if (mOverlay != null) {
            mFrameLayout.setBackgroundColor(mOverlay.mBackgroundColor);
        }
        if (mPointer != null) {
            int size = (int) (24 * density);
            View pointer = new View(mActivity);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(mPointer.mColor);
            pointer.setBackground(dot);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.leftMargin = hole.centerX() - size / 2;
            lp.topMargin = hole.centerY() - size / 2;
            mFrameLayout.addView(pointer, lp);
        }
        decor.addView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (mToolTip != null) {
            TextView tip = new TextView(mActivity);
            String text = TextUtils.isEmpty(mToolTip.mTitle) ? mToolTip.mDescription
                    : mToolTip.mTitle + "\n" + mToolTip.mDescription;
            tip.setText(text);
            tip.setTextColor(mToolTip.mTextColor);
            tip.setBackgroundColor(mToolTip.mBackgroundColor);
            int pad = (int) (12 * density);
            tip.setPadding(pad, pad, pad, pad);
            if (mToolTip.mShadow) {
                tip.setElevation(6 * density);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = Math.max(0, hole.left);
            // below the view when it sits in the upper half of the screen, above it otherwise
            if (hole.centerY() < decor.getHeight() / 2 || decor.getHeight() == 0) {
                lp.topMargin = hole.bottom + pad;
            } else {
                lp.topMargin = Math.max(0, hole.top - pad - (int) (80 * density));
            }
            mToolTipViewGroup = tip;
            decor.addView(tip, lp);
        }
    }
}
