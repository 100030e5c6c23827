/*
 * Merge helpers for map fields. mergeMaps folds a source map into a destination and returns the
 * resulting map, which may be a new object, so callers must keep the return value. mergeEntries
 * returns 0 for an empty destination.
 */
package app.wire;

import java.util.Iterator;
import java.util.Map;

public final class MapMerger {
    public static final Object mergeMaps(Object destination, Object source) {
        MapField destinationMap = (MapField)destination;
        MapField sourceMap = (MapField)source;

        // An empty source returns the destination unchanged, even when it is not mutable.
        if (!sourceMap.isEmpty()) {
            // Copy first when the destination may not be modified.
            if (!destinationMap.mutable) {
                // A destination that is not mutable is never written to; the merge goes into a
                // fresh map, or into a copy when the destination has entries.
                destinationMap = destinationMap.isEmpty() ? new MapField() : new MapField(destinationMap);
            }

            destinationMap.ensureMutable();
            if (!sourceMap.isEmpty()) {
                destinationMap.putAll(sourceMap);
            }
        }

        return destinationMap;
    }

    public static final int mergeEntries(int number, Object destination, Object source) {
        MapField destinationMap = (MapField)destination;
        MapEntryInfo sourceMap = (MapEntryInfo)source;

        if (!destinationMap.isEmpty()) {
            Iterator iterator = destinationMap.entrySet().iterator();
            if (!iterator.hasNext()) {
                return 0;
            }

            Map.Entry entry = (Map.Entry)iterator.next();
            entry.getKey();
            entry.getValue();
            throw null;
        } else {
            return 0;
        }
    }
}
