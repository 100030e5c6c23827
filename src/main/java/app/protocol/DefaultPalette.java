/*
 * Builds a record group, passing 27 to its parent, that holds a record created from the style
 * set's source followed by three standard style records, in that order.
 */
package app.protocol;

import groups.RecordGroup;
import styles.StyleRecord;

public class DefaultPalette extends RecordGroup {
    public DefaultPalette(StyleSet styleSet) {
        super(27);
        add(styleSet.source.createRecord());
        add(new StyleRecord(StyleRecord.STANDARD));
        add(new StyleRecord(StyleRecord.STANDARD));
        add(new StyleRecord(StyleRecord.STANDARD));
    }
}
