/*
 * Keeps a read list and a write list of blocks whose index is the block id. prepareWrite fills
 * each write block from blockData(i), and finishRead hands the read blocks to apply.
 */
package app.device.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of BlockEncoder (and ConfigApplier): the blocks read from the device and the blocks to
 * write to it, and the hooks the channels call around a read and a write.
 */
public abstract class BlockHandler {
    /** Blocks as read from the device. */
    public final List<HexBlock> readList = new ArrayList<>();

    /** Blocks to write; prepareWrite fills them from the settings. */
    public final List<HexBlock> writeList = new ArrayList<>();

    /**
     * addBlocks runs inside this constructor, before subclass field initializers, so an
     * implementation may only use the lists it is given.
     */
    protected BlockHandler() {
        addBlocks(readList, writeList);
    }

    /** Adds the blocks to the read list and the write list. */
    public abstract void addBlocks(List inputList, List outputList);

    /** Data of write block id: exactly 128 hex characters. */
    public abstract String blockData(int id);

    /** Decodes the read blocks into the settings. */
    public abstract void apply();

    public abstract HexBlock[] allBlocks();

    public abstract HexBlock[] writeBlocks();

    public abstract HexBlock[] firstBlock();

    /** Read block i. */
    public final HexBlock getBlock(int i) {
        return readList.get(i);
    }

    /** Encodes the settings into the write blocks (data and checksum). */
    public final void prepareWrite() {
        for (int i = 0; i < writeList.size(); i++) {
            // Position i is passed as the block id, so the write list must run from id 0 with no
            // gaps.
            writeList.get(i).computeChecksum(blockData(i), null);
        }
    }

    /** Called when a read pass ends: applies the read blocks to the settings. */
    public final void finishRead() {
        apply();
    }
}
