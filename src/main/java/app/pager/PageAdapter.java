package app.pager;

import android.database.DataSetObservable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base pager adapter with empty defaults for the optional callbacks. Subclasses supply the pages,
 * the count and the view-to-object match.
 */
public abstract class PageAdapter extends PagerAdapter {
	/**
	 * Created for each adapter and never notified by this class.
	 */
	public final DataSetObservable observable;

	public PageAdapter() {
		observable = new DataSetObservable();
	}

	public abstract void destroyItem(ViewGroup container, int position,
			Object object);

	/**
	 * Empty, like startUpdate, so subclasses get no batching work unless they override it.
	 */
	public void finishUpdate(ViewGroup container) {
	}

	//retourner le nombre de pages a afficher
	public abstract int getCount();

	// retourner le titre de la page
	public CharSequence getPageTitle(int position) {
		// Pages have no titles unless a subclass overrides this.
		return null;
	}

	//l'objet comme etant un element de la vue
	public abstract Object instantiateItem(ViewGroup container, int position);
	/**
	 * Determine whether a page view is associated with a specific key object
	 * as returned by instantiateItem.
	 * @param view Page View to check for association with object
	 * @param object Object to check for association with view
	 * @return true if view is associated with the key object object
	 */
	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Restore instance state of the pager adapter for the given class loader
	 *
	 * @param state
	 *            Parcelable to restore
	 * @param loader
	 *            Class loader associated with the saved state
	 */
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Save instance of the pager adapter, suitable for saving as a state
	 * record.
	 *
	 * @return The pager adapter's state
	 */
	public Parcelable saveState() {
		// Returning null means no adapter state is saved.
		return null;
	}

	/**
	 * Called when an update of the shown pages starts.
	 *
	 * @param container
	 *            Container for the current page
	 */
	public void startUpdate(ViewGroup container) {
	}

	/**
	 * Set the primary item for this pager.
	 *
	 * @param container
	 *            Container of the pager
	 * @param position
	 *            Position of the current item
	 * @param object
	 *            returned by instantiateItem
	 */
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
	}
}
