/*
 * Immutable holder for a non-null encoding name; equality, hashing and the text form all depend on
 * the name alone.
 */
package event;

import java.util.Objects;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = Objects.requireNonNull(name, "name is null");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }
        return name.equals(((Encoding) o).name);
    }

    @Override
    public int hashCode() {
        // The name's hash is XORed with a fixed constant, so equal names always give equal hashes,
        // as equals requires.
        int h = 1000003;
        h ^= name.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Encoding{"
                + "name=\"" + name + "\""
                + "}";
    }
}
