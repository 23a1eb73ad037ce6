package app.gif.encoder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Packs LZW codes into length-prefixed packets of up to 254 bytes. remainingBytes and curPixel
 * must be set before pixels are read.
 */
public class LzwEncoder {
  static final int EOF = -1;
  public int imgW;
  public int imgH;

  // pixel data to encode
  public byte[] pixAry;

  // initial code size
  public int initCodeSize;

  // pixels left to read
  public int remainingBytes;

  // current pixel
  public int curPixel;
  static final int BITS = 12;

  static final int HSIZE = 5003;

  // number of bits/code
  public int n_bits;

  // max # bits/code
  public int maxbits = BITS;

  // max code value
  public int maxcode;

  // should NEVER generate this code
  public int maxmaxcode = 1 << BITS;

  public int[] htab = new int[HSIZE];
  public int[] codetab = new int[HSIZE];
  public int hsize = HSIZE;

  // first unused entry
  public int free_ent = 0;

  // set when the code table is cleared
  public boolean clear_flg = false;
  public int g_init_bits;
  public int ClearCode;
  public int EOFCode;

  // bit accumulator for output codes
  public int cur_accum = 0;
  public int cur_bits = 0;
  public int[] masks = {
          0x0000,
          0x0001,
          0x0003,
          0x0007,
          0x000F,
          0x001F,
          0x003F,
          0x007F,
          0x00FF,
          0x01FF,
          0x03FF,
          0x07FF,
          0x0FFF,
          0x1FFF,
          0x3FFF,
          0x7FFF,
          0xFFFF
  };

  // Adds a byte to the packet and writes the packet once it holds 254 bytes.
  public void char_out(byte c, OutputStream outs) throws IOException {
    accum[a_count++] = c;
    // Each packet is written as a length byte followed by its data.
    if (a_count >= 254) {
      outs.write(a_count);
      outs.write(accum, 0, a_count);
      a_count = 0;
    }
  }

  // number of bytes so far in this packet
  public int a_count;

  // packet accumulator
  public byte[] accum = new byte[256];

  public LzwEncoder(int width, int height,
             byte[] pixels, int color_depth) {
    imgW = width;
    imgH = height;
    pixAry = pixels;
    // A color depth of 1 still uses an initial code size of 2.
    initCodeSize = Math.max(2, color_depth);
  }

  // Returns the next pixel, or EOF once all pixels are read.
  public final int nextPixel() {
    // remainingBytes must not exceed the pixels left in pixAry after curPixel.
    if (remainingBytes == 0) {
        return EOF;
    }

    remainingBytes--;

    final byte pix = pixAry[curPixel++];

    // The mask turns the signed byte into 0..255.
    return pix & 0xff;
  }

  // Writes a code of n_bits bits; EOFCode also flushes the remaining bits and packet.
  public void output(int code, OutputStream outs) throws IOException {
    // Keeps only the bits not yet written, dropping bytes already sent.
    cur_accum &= masks[cur_bits];

    if (cur_bits > 0) {
        cur_accum |= (code << cur_bits);
    } else {
      cur_accum = code;
    }

    // With 3 pending bits and 9-bit codes, 12 bits accumulate. One byte is written and 4 bits
    // remain.
    cur_bits += n_bits;

    while (cur_bits >= 8) {
      char_out((byte) (cur_accum & 0xff), outs);
      cur_accum >>= 8;
      cur_bits -= 8;
    }

    // If the next entry is going to be too big for the code size,
    // then increase it, if possible.
    if (free_ent > maxcode || clear_flg) {
      if (clear_flg) {
        // After a table clear, the code width returns to its initial value.
        maxcode = MAXCODE(n_bits = g_init_bits);
        clear_flg = false;
      } else {
        ++n_bits;
        // At 12 bits, maxcode becomes 1<<12 = 4096 instead of 4095.
        if (n_bits == maxbits) maxcode = maxmaxcode;
        else maxcode = MAXCODE(n_bits);
      }
    }

    if (code == EOFCode) {
      // At EOF, write the rest of the buffer.
      while (cur_bits > 0) {
        // Flushes the remaining bits. The final byte's unused high bits are zero.
        char_out((byte) (cur_accum & 0xff), outs);
        cur_accum >>= 8;
        cur_bits -= 8;
      }

      if (a_count > 0) {
        outs.write(a_count);
        outs.write(accum, 0, a_count);
        a_count = 0;
      }
    }
  }

  /**
   * For example, 9 bits gives 511.
   */
  public final int MAXCODE(int n_bits) {
    return (1 << n_bits) - 1;
  }
}
