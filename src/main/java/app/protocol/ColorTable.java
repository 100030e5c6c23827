/*
 * Keeps an ordered list of key, value and flags triples and turns them into one record body: a
 * two-byte entry count followed by six bytes per entry. indexOfOrAdd gives callers an entry's
 * position, reusing a matching entry or appending a new one, so positions it has returned keep
 * pointing at the same entries as long as the list is only added to.
 */
package app.protocol;

import jxl.biff.IntegerHelper;
import jxl.biff.Type;
import jxl.biff.WritableRecordData;

import java.util.ArrayList;
import java.util.Iterator;

public class ColorTable extends WritableRecordData {
    public ArrayList entries = new ArrayList();

    public ColorTable() {
        super(Type.EXTERNSHEET);
    }

    @Override
    public byte[] getData() {
        // The buffer is the two-byte count plus six bytes per entry; for example three entries
        // need 3*6+2 = 20 bytes.
        byte[] bArr = new byte[((this.entries.size() * 6) + 2)];
        IntegerHelper.getTwoBytes(this.entries.size(), bArr, 0);
        int i = 2;
        Iterator it = this.entries.iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            IntegerHelper.getTwoBytes(entry.key, bArr, i);
            IntegerHelper.getTwoBytes(entry.value, bArr, i + 2);
            IntegerHelper.getTwoBytes(entry.flags, bArr, i + 4);
            i += 6;
        }
        return bArr;
    }

    // Returns the index of the entry with the given key and value, appending a new entry if none matches.
    public int indexOfOrAdd(int key, int value) {
        Iterator it = this.entries.iterator();
        boolean found = false;
        int index = 0;
        while (it.hasNext() && !found) {
            Entry entry = (Entry) it.next();
            if (entry.key == key && entry.value == value) {
                found = true;
                // The continue skips the increment, so index stays at the match's position, and
                // the !found test then ends the loop; a duplicated pair therefore yields its first
                // occurrence.
                continue;
            }
            index++;
        }
        if (!found) {
            // A new entry gets flags equal to its value.
            Entry entry = new Entry(key, value, value);
            this.entries.add(entry);
            index = this.entries.size() - 1;
        }
        return index;
    }

    public static class Entry {
        public int flags;
        public int key;
        public int value;

        public Entry(int i, int i2, int i3) {
            this.key = i;
            this.value = i2;
            this.flags = i3;
        }
    }
}
