/*
 * Reads fields of a FlatBuffers table. The signed int at position points back to the vtable, whose
 * first short is the vtable's length in bytes.
 */
package unnamed;

import java.nio.ByteBuffer;

/** A FlatBuffers table of emoji metadata at position in buffer. */
public final class MetadataTable {
    public final ByteBuffer buffer;
    public final int position;

    public MetadataTable(ByteBuffer buffer, int position) {
        this.buffer = buffer;
        this.position = position;
    }

    /** The offset of the field at vtableOffset from position, or 0 when the table lacks it. */
    public int offset(int vtableOffset) {
        // FlatBuffers stores the table position minus the vtable start, so subtracting that value
        // finds the vtable.
        int vtable = position - buffer.getInt(position);
        // For example, a vtable of length 8 holds field offsets at 4 and 6. Asking for 8 or more
        // gives 0 without reading past the vtable.
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }
}
