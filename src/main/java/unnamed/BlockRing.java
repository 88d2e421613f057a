/*
 * Keeps a fixed ring of byte blocks with a cursor, and can expose the blocks as rows of a
 * two-dimensional byte grid. The cursor starts at -1, so advance() must run before current() is
 * called.
 */
package unnamed;

import java.lang.reflect.Array;

public final class BlockRing {
    public final ByteBlock[] blocks;
    public final int blockSize; // block长度
    public final int blockCount; // block个数
    public int cursor;

    public BlockRing(final int blockCount, final int granuleCount) {
        this.blocks = new ByteBlock[blockCount];
        for (int i = 0, z = blocks.length; i < z; i++) {
            // Each block holds 1 + (granuleCount + 4) * 17 bytes, more than blockSize; with
            // granuleCount 2 that is 103 bytes against a blockSize of 34.
            blocks[i] = new ByteBlock(1 + (granuleCount + 4) * 17);
        }
        this.blockSize = granuleCount * 17;
        this.blockCount = blockCount;
        this.cursor = -1;
    }

    public ByteBlock current() {
        return blocks[cursor];
    }

    public byte[][] allocateGrid(final int unitBlockCount, final int headSkip) {
        final int rowCount = blockCount * headSkip;
        final int columnCount = blockSize * unitBlockCount;
        final byte[][] grid = (byte[][]) Array.newInstance(byte.class, rowCount, columnCount);
        for (int i = 0, z = blockCount * headSkip; i < z; i++) {
            // Rows are filled in reverse order, headSkip rows per block: with blockCount 2 and
            // headSkip 3, block 0 fills rows 5, 4 and 3, and block 1 fills rows 2, 1 and 0.
            grid[z - i - 1] = blocks[i / headSkip].take(unitBlockCount);
        }
        return grid;
    }

    public void advance() {
        cursor++;
    }

}
