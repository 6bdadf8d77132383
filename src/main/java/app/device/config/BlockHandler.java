package app.device.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of PhoneRecord (and ConfigApplier): the blocks read from the device and the blocks to
 * write to it, and the hooks the channels call around a read and a write.
 */
public abstract class BlockHandler {
    /** Blocks as read from the device. */
    public final List<HexBlock> readList = new ArrayList<>();

    /** Blocks to write (b); prepareWrite fills them from the settings. */
    public final List<HexBlock> b = new ArrayList<>();

    protected BlockHandler() {
        n(readList, b);
    }

    /** Adds the blocks to the read list and the write list. */
    public abstract void n(List inputList, List outputList);

    /** Data of write block id: exactly 128 hex characters. */
    public abstract String j(int id);

    /** Decodes the read blocks into the settings. */
    public abstract void apply();

    public abstract HexBlock[] allBlocks();

    public abstract HexBlock[] firstBlocks();

    public abstract HexBlock[] firstBlock();

    /** Read block i. */
    public final HexBlock getBlock(int i) {
        return readList.get(i);
    }

    /** Encodes the settings into the write blocks (data and checksum). */
    public final void prepareWrite() {
        for (int i = 0; i < b.size(); i++) {
            b.get(i).computeChecksum(j(i), null);
        }
    }

    /** Called when a read pass ends: applies the read blocks to the settings. */
    public final void finishRead() {
        apply();
    }
}
