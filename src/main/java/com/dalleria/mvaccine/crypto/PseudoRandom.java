/*
 * Deterministic byte generator. Each 20-byte block is a Hasher digest of the counter as four
 * uppercase hex characters, six fixed bytes and the seed, and the counter goes up after each
 * block. nextBytes joins whole blocks and cuts the last one short. Two instances with the same
 * counter and seed give the same output.
 */
package com.dalleria.mvaccine.crypto;

public final class PseudoRandom {
    /**
     * Static, so setting it changes the output of every instance.
     */
    public static boolean zeroFill = false;
    public byte[] block;
    public int blockSize;
    /**
     * For example, 0x1A3F is hashed as the characters "1A3F". Past 32767 the short wraps to
     * negative, but the four nibbles still give the 16-bit pattern.
     */
    public short counter;
    public byte[] seed;

    public PseudoRandom(short counter) {
        this.blockSize = 20;
        this.seed = new byte[0];
        this.counter = counter;
        this.block = new byte[20];
    }

    public PseudoRandom() {
        this.blockSize = 20;
        this.seed = new byte[0];
        this.counter = 0;
        this.block = new byte[20];
    }

    // Hashes the counter as four hex digits plus a fixed suffix, then the seed, into block, and advances the counter.
    void nextBlock() {
        byte digit3;
        byte digit2;
        byte digit1;
        byte[] input = new byte[10];
        byte digit0 = (byte)(this.counter >> 12 & 15);
        input[0] = digit0;
        digit1 = (byte)(this.counter >> 8 & 15);
        input[1] = digit1;
        digit2 = (byte)(this.counter >> 4 & 15);
        input[2] = digit2;
        digit3 = (byte)(this.counter & 15);
        input[3] = digit3;
        // 48 maps 0–9 to '0'–'9', and 55 maps 10–15 to 'A'–'F'.
        digit0 = (byte)(digit0 + (((byte)(digit0 < 10 ? 48 : 55))));
        input[0] = digit0;
        digit1 = (byte)(digit1 + (((byte)(digit1 < 10 ? 48 : 55))));
        input[1] = digit1;
        digit2 = (byte)(digit2 + (((byte)(digit2 < 10 ? 48 : 55))));
        input[2] = digit2;
        digit3 = (byte)(digit3 + (((byte)(digit3 >= 10 ? 55 : 48))));
        input[3] = digit3;
        input[4] = 14;
        input[5] = 2;
        input[6] = 5;
        input[7] = 10;
        input[8] = 12;
        input[9] = 13;
        Hasher hasher = new Hasher();
        hasher.update(input, 0, 10);
        hasher.update(this.seed, 0, this.seed.length);
        hasher.finish(this.block, 0);
        this.counter++;
    }

    public byte[] nextBytes(int count) {
        if (PseudoRandom.zeroFill) {
            byte[] zeros = new byte[count];
            int index = 0;
            while (index < count) {
                // 48 is the character '0', not a zero byte.
                zeros[index] = 48;
                ++index;
            }

            return zeros;
        }

        byte[] out = new byte[count];
        int offset = 0;
        int remaining;
        while (true) {
            remaining = count - offset;
            // Strictly greater than, so an exact multiple leaves its last block to the tail step.
            // For count 45, two full blocks fill 40 bytes and a third block gives 5 more. For
            // count 20, one block comes from the tail step. For count 0, no block is made and the
            // counter stays the same.
            if (remaining > this.blockSize) {
                this.nextBlock();
                System.arraycopy(this.block, 0, out, offset, this.blockSize);
                offset += this.blockSize;
            }
            else {
                break;
            }
        }

        if (remaining > 0) {
            this.nextBlock();
            System.arraycopy(this.block, 0, out, offset, remaining);
        }

        return out;
    }
}
