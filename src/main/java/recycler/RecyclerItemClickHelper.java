/*
 * Puts one shared click listener and one shared long-click listener on each item view as the
 * RecyclerView attaches it. These listeners pass each event to the public callbacks along with the
 * item's adapter position. The callbacks are read at event time, so they can be set or replaced
 * after addTo. Helpers are kept per RecyclerView in a static weak-keyed map, so repeated addTo
 * calls reuse the live helper.
 */
package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

// Click and long-click support for the items of a RecyclerView.
public class RecyclerItemClickHelper {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        /**
         * Returning false leaves the long click unconsumed unless an implementation overrides
         * this.
         */
        default boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
            return false;
        }
    }

    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    private final RecyclerView recyclerView;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an item is being
                // removed or a layout is pending.
                onItemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return onItemLongClickListener.onItemLongClicked(recyclerView, holder.getAdapterPosition(), v);
            }
            return false;
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Recycled views are set again each time they re-attach; detaching leaves the
            // listeners in place.
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(longClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private RecyclerItemClickHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Registered in the map before listening, so any later addTo for this list finds this
        // helper.
        HELPERS.put(recyclerView, new WeakReference<>(this));
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    // One helper per list: a second call returns the helper already attached.
    private static final Map<RecyclerView, WeakReference<RecyclerItemClickHelper>> HELPERS = new WeakHashMap<>();

    public static RecyclerItemClickHelper addTo(RecyclerView view) {
        WeakReference<RecyclerItemClickHelper> ref = HELPERS.get(view);
        // A cleared reference counts as absent, and a new helper then replaces the map entry.
        RecyclerItemClickHelper existing = ref != null ? ref.get() : null;
        if (existing != null) {
            return existing;
        }
        return new RecyclerItemClickHelper(view);
    }
}
