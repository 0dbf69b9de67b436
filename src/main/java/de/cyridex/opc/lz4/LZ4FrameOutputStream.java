package de.cyridex.opc.lz4;

import java.io.IOException;
import java.io.OutputStream;

import net.jpountz.lz4.LZ4FrameOutputStream.BLOCKSIZE;
import net.jpountz.lz4.LZ4FrameOutputStream.FLG.Bits;

/**
 * Writes the standard LZ4 frame format through lz4-java, with independent blocks.
 */
public class LZ4FrameOutputStream extends net.jpountz.lz4.LZ4FrameOutputStream {

  /**
   * @param blockSizeId 4 to 7 for 64 KB, 256 KB, 1 MB and 4 MB blocks
   * @param blockChecksum whether each block carries a checksum
   */
  public LZ4FrameOutputStream(final OutputStream os, final int blockSizeId, final boolean blockChecksum)
      throws IOException {
    super(os, BLOCKSIZE.valueOf(blockSizeId), blockChecksum
        ? new Bits[] { Bits.BLOCK_INDEPENDENCE, Bits.BLOCK_CHECKSUM }
        : new Bits[] { Bits.BLOCK_INDEPENDENCE });
  }
}
