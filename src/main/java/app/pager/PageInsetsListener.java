/*
 * Lets each page of a ViewPager receive the full window insets, instead of the first child
 * consuming them for the rest. The pager first applies its own handling. If that consumes the
 * insets, they are returned untouched; otherwise the pager reports, side by side, the smallest
 * values its children returned.
 */
package app.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

// Dispatches the insets to every child and keeps the smallest values for the pager
public class PageInsetsListener implements OnApplyWindowInsetsListener {
	public final ViewPager pager;
	/**
	 * Scratch rectangle reused on every call. Each call overwrites all four sides before reading
	 * them.
	 */
	public final Rect insets;

	public PageInsetsListener(ViewPager pager) {
		this.pager = pager;
		insets = new Rect();
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat originalInsets) {
		WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(v, originalInsets);
		if (applied.isConsumed())
			return applied;
		insets.left = applied.getSystemWindowInsetLeft();
		insets.top = applied.getSystemWindowInsetTop();
		insets.right = applied.getSystemWindowInsetRight();
		insets.bottom = applied.getSystemWindowInsetBottom();
		int count = pager.getChildCount();
		// Every child receives the pager's applied insets, not what an earlier child left over.
		// Tops of 48 and 0 from two pages therefore give a reported top of 0. With no children,
		// the applied values pass through unchanged.
		for (int i = 0; i < count; i++) {
			WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(
					pager.getChildAt(i), applied);
			insets.left = Math.min(childInsets.getSystemWindowInsetLeft(), insets.left);
			insets.top = Math.min(childInsets.getSystemWindowInsetTop(), insets.top);
			insets.right = Math.min(childInsets.getSystemWindowInsetRight(), insets.right);
			insets.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), insets.bottom);
		}
		return applied.replaceSystemWindowInsets(insets.left, insets.top,
				insets.right, insets.bottom);
	}
}
