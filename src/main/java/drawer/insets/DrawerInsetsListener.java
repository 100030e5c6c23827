/*
 * Applies window insets to a DrawerLayout. It stores them and draws the status-bar background only
 * when there is a top inset. It lets the view skip drawing only when it has neither that
 * background nor its own.
 */
package drawer.insets;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerInsetsListener implements View.OnApplyWindowInsetsListener {
	@Override
	public WindowInsets onApplyWindowInsets(View view, WindowInsets insets_) {
		DrawerLayout v = (DrawerLayout) view;
		int insetTop = insets_.getSystemWindowInsetTop();
		byte insetForeground;
		if(insetTop > 0) {
			insetForeground = 1;
		} else {
			insetForeground = 0;
		}

		v.mLastInsets = insets_;
		boolean drawState = insetForeground != 0;
		v.mDrawStatusBarBackground = drawState;
		// nothing to draw when there is no top inset and no background
		if(!drawState && v.getBackground() == null) {
			drawState = true;
		} else {
			drawState = false;
		}
		v.setWillNotDraw(drawState);
		v.requestLayout();
		// Consumed insets do not reach child views.
		return insets_.consumeSystemWindowInsets();
	}

	public DrawerInsetsListener(DrawerLayout layout) {
	}
}
