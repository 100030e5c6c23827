/*
 * Turns the entries of a bar data set into rectangles and writes four floats per entry (left, top,
 * right, bottom) into a fixed float array. addItems works out each rectangle from the entry's x
 * and y, the line width, the orientation flag and the opacity factor, then passes it to addQuad,
 * which appends at the shared cursor. addItems sets the cursor back to zero when it finishes, so
 * each call fills the array again from the start.
 */
package app.render;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class QuadBuffer {
    /**
     * Next free slot in vertices, advanced by 4 for each quad.
     */
    public int cursor = 0;
    public final float[] vertices;
    public float zoom = 1f;
    public float opacity = 1f;
    public boolean sorted = false;
    public boolean vertical = false;
    public float lineWidth = 1f;

    public QuadBuffer(int size, int dataSetCount, boolean sorted) {
        cursor = 0;
        vertices = new float[size];
        this.sorted = false;
        vertical = false;
        lineWidth = 1f;
        this.sorted = sorted;
    }

    public void addItems(IBarDataSet barDataSet) {
        // zoom scales how many entries are drawn: 5 entries at zoom 0.5 give a bound of 2.5, so
        // indices 0 to 2 are processed. The array must hold four floats for each processed entry.
        float entryCount = barDataSet.getEntryCount() * (zoom);
        float halfWidth = lineWidth / 2f;
        for (int i = 0; i < entryCount; i++) {
            BarEntry entry = barDataSet.getEntryForIndex(i);
            // A null entry writes nothing, so the quads after it move up in the array.
            if (entry != null) {
                float x = entry.getX();
                float y = entry.getY();
                // With lineWidth 1, an entry at x = 4 spans 3.5 to 4.5.
                float left = x - halfWidth;
                float right = x + halfWidth;
                float bottom;
                if (vertical) {
                    // Inverted: the positive part goes to the bottom edge.
                    if (y >= 0f) {
                        bottom = y;
                    } else {
                        bottom = 0f;
                    }
                    // Here bottom is max(y, 0) and the top edge is min(y, 0): y = 3 gives top 0
                    // and bottom 3.
                    if (!(y <= 0f)) {
                        y = 0f;
                    }
                } else {
                    // Top is max(y, 0) and bottom is min(y, 0): y = 3 gives top 3 and bottom 0,
                    // and y = -2 gives top 0 and bottom -2.
                    float top = y >= 0f ? y : 0f;
                    if (!(y <= 0f)) {
                        y = 0f;
                    }
                    bottom = y;
                    y = top;
                }
                // Only the edge away from zero is scaled by opacity: with opacity 0.5, a bar at y
                // = 3 gets top 1.5.
                if (y > 0f) {
                    y *= opacity;
                } else {
                    bottom *= opacity;
                }
                addQuad(left, y, right, bottom);
            }
        }
        cursor = 0;
    }

    public void addQuad(float leftX, float topY, float rightX, float bottomY) {
        float[] buffer = vertices;
        int i = cursor;
        cursor = i + 1;
        buffer[i] = leftX;
        cursor += 1;
        buffer[cursor - 1] = topY;
        cursor += 1;
        buffer[cursor - 1] = rightX;
        cursor += 1;
        buffer[cursor - 1] = bottomY;
    }


}
