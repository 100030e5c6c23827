/*
 * Holds the map passed in at construction, stored as given.
 */
package app.wire;

import java.util.Map;

public final class MapHolder {
    public final Map entries;

    public MapHolder(Map map) {
        this.entries = map;
    }
}
