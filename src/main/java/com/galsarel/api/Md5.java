/*
 * Computes an MD5 digest of a string's bytes and returns it as 32 lowercase hex characters. hash()
 * calls reset() to load the chaining words and zero the bit counter. update() then fills a 64-byte
 * buffer and passes each full block to transformBlock(), and finish() pads, appends the bit length
 * and writes the state into digestBytes. All four arrays belong to the instance and are rewritten
 * on every hash() call, so one instance must not run two calls at once.
 */
package com.galsarel.api;

/*! \file Md5算法相关类
*/
public class Md5 {
    /* class vars */
    static final byte[] PADDING = new byte[64];

    static {
        // -128 is the byte with only its top bit set, so PADDING is one 1 bit followed by zeros;
        // finish() feeds between 1 and 64 of its bytes.
        PADDING[0] = -128;
    }

    /* instance vars */
    private long[] state = new long[4];
    /**
     * Message length in bits, low word in count[0]; (count[0] >>> 3) & 0x3F is how many bytes
     * currently sit in buffer.
     */
    private long[] count = new long[2];
    private byte[] buffer = new byte[64];
    private byte[] digestBytes = new byte[16];
    /**
     * Set by hash() to the uppercase hex string; hash() returns a lowercased copy, so this field
     * and the return value differ in case.
     */
    public String digest;
    public Md5() {
        reset();
    }
    private void reset() {
        this.count[0] = this.count[1] = 0L;
        this.state[0] = 1732584193L;
        this.state[1] = 4023233417L;
        this.state[2] = 2562383102L;
        this.state[3] = 271733878L;
    }
    /**
     * Mixes one 64-byte block into state. The block is decoded into 16 little-endian words, then
     * 64 steps in four groups of 16 each replace one of a, b, c, d. Each step uses the other three
     * words, one message word, a rotation amount and an additive constant, and each group has its
     * own bit function and word order.
     */
    private void transformBlock(byte[] block) {
        long a = this.state[0];
        long b = this.state[1];
        long c = this.state[2];
        long d = this.state[3];
        long[] x = new long[16];

        decodeWords(x, block, 64);

        a = roundOne(a, b, c, d, x[0], 7L, 3614090360L);
        d = roundOne(d, a, b, c, x[1], 12L, 3905402710L);
        c = roundOne(c, d, a, b, x[2], 17L, 606105819L);
        b = roundOne(b, c, d, a, x[3], 22L, 3250441966L);
        a = roundOne(a, b, c, d, x[4], 7L, 4118548399L);
        d = roundOne(d, a, b, c, x[5], 12L, 1200080426L);
        c = roundOne(c, d, a, b, x[6], 17L, 2821735955L);
        b = roundOne(b, c, d, a, x[7], 22L, 4249261313L);
        a = roundOne(a, b, c, d, x[8], 7L, 1770035416L);
        d = roundOne(d, a, b, c, x[9], 12L, 2336552879L);
        c = roundOne(c, d, a, b, x[10], 17L, 4294925233L);
        b = roundOne(b, c, d, a, x[11], 22L, 2304563134L);
        a = roundOne(a, b, c, d, x[12], 7L, 1804603682L);
        d = roundOne(d, a, b, c, x[13], 12L, 4254626195L);
        c = roundOne(c, d, a, b, x[14], 17L, 2792965006L);
        b = roundOne(b, c, d, a, x[15], 22L, 1236535329L);

        a = roundTwo(a, b, c, d, x[1], 5L, 4129170786L);
        d = roundTwo(d, a, b, c, x[6], 9L, 3225465664L);
        c = roundTwo(c, d, a, b, x[11], 14L, 643717713L);
        b = roundTwo(b, c, d, a, x[0], 20L, 3921069994L);
        a = roundTwo(a, b, c, d, x[5], 5L, 3593408605L);
        d = roundTwo(d, a, b, c, x[10], 9L, 38016083L);
        c = roundTwo(c, d, a, b, x[15], 14L, 3634488961L);
        b = roundTwo(b, c, d, a, x[4], 20L, 3889429448L);
        a = roundTwo(a, b, c, d, x[9], 5L, 568446438L);
        d = roundTwo(d, a, b, c, x[14], 9L, 3275163606L);
        c = roundTwo(c, d, a, b, x[3], 14L, 4107603335L);
        b = roundTwo(b, c, d, a, x[8], 20L, 1163531501L);
        a = roundTwo(a, b, c, d, x[13], 5L, 2850285829L);
        d = roundTwo(d, a, b, c, x[2], 9L, 4243563512L);
        c = roundTwo(c, d, a, b, x[7], 14L, 1735328473L);
        b = roundTwo(b, c, d, a, x[12], 20L, 2368359562L);

        a = roundThree(a, b, c, d, x[5], 4L, 4294588738L);
        d = roundThree(d, a, b, c, x[8], 11L, 2272392833L);
        c = roundThree(c, d, a, b, x[11], 16L, 1839030562L);
        b = roundThree(b, c, d, a, x[14], 23L, 4259657740L);
        a = roundThree(a, b, c, d, x[1], 4L, 2763975236L);
        d = roundThree(d, a, b, c, x[4], 11L, 1272893353L);
        c = roundThree(c, d, a, b, x[7], 16L, 4139469664L);
        b = roundThree(b, c, d, a, x[10], 23L, 3200236656L);
        a = roundThree(a, b, c, d, x[13], 4L, 681279174L);
        d = roundThree(d, a, b, c, x[0], 11L, 3936430074L);
        c = roundThree(c, d, a, b, x[3], 16L, 3572445317L);
        b = roundThree(b, c, d, a, x[6], 23L, 76029189L);
        a = roundThree(a, b, c, d, x[9], 4L, 3654602809L);
        d = roundThree(d, a, b, c, x[12], 11L, 3873151461L);
        c = roundThree(c, d, a, b, x[15], 16L, 530742520L);
        b = roundThree(b, c, d, a, x[2], 23L, 3299628645L);

        a = roundFour(a, b, c, d, x[0], 6L, 4096336452L);
        d = roundFour(d, a, b, c, x[7], 10L, 1126891415L);
        c = roundFour(c, d, a, b, x[14], 15L, 2878612391L);
        b = roundFour(b, c, d, a, x[5], 21L, 4237533241L);
        a = roundFour(a, b, c, d, x[12], 6L, 1700485571L);
        d = roundFour(d, a, b, c, x[3], 10L, 2399980690L);
        c = roundFour(c, d, a, b, x[10], 15L, 4293915773L);
        b = roundFour(b, c, d, a, x[1], 21L, 2240044497L);
        a = roundFour(a, b, c, d, x[8], 6L, 1873313359L);
        d = roundFour(d, a, b, c, x[15], 10L, 4264355552L);
        c = roundFour(c, d, a, b, x[6], 15L, 2734768916L);
        b = roundFour(b, c, d, a, x[13], 21L, 1309151649L);
        a = roundFour(a, b, c, d, x[4], 6L, 4149444226L);
        d = roundFour(d, a, b, c, x[11], 10L, 3174756917L);
        c = roundFour(c, d, a, b, x[2], 15L, 718787259L);
        b = roundFour(b, c, d, a, x[9], 21L, 3951481745L);

        // Adding onto the previous state instead of replacing it chains each block to every block
        // before it.
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
    }
    /**
     * Appends index bytes of byteArray; index is a length, not a position. Example with 10 bytes
     * already buffered and index 100: j is 10 and k is 54, so 54 bytes complete buffer and it is
     * transformed. The loop test 54 + 63 < 100 fails, so no further whole block is taken, and the
     * last 46 bytes from position 54 go to buffer position 0.
     */
    private void update(byte[] byteArray, int index) {
        int i = 0;

        byte[] arrayOfByte = new byte[64];
        int j = (int) (this.count[0] >>> 3) & 0x3F;

        if ((this.count[0] += index << 3) < index << 3) {
            this.count[1] += 1L;
        }
        this.count[1] += (index >>> 29);

        int k = 64 - j;
        int m;
        if (index >= k) {
            copyBytes(this.buffer, byteArray, j, 0, k);
            transformBlock(this.buffer);

            // Whole 64-byte blocks go through a scratch array straight to transformBlock(),
            // bypassing buffer.
            for (m = k; m + 63 < index; m += 64) {
                copyBytes(arrayOfByte, byteArray, 0, m, 64);
                transformBlock(arrayOfByte);
            }
        } else {
            m = 0;
            i = j;
        }

        // The fewer than 64 leftover bytes stay in buffer for the next update() or for finish().
        copyBytes(this.buffer, byteArray, i, m, index - m);
    }
    /**
     * Pads the buffered length to 56 mod 64, then adds the 8-byte bit length to close the last
     * block. Example: 3 bytes buffered gives 53 padding bytes, reaching 56. With 60 buffered it
     * gives 120 - 60 = 60, reaching 120, so the length ends a second block.
     */
    private void finish() {


        byte[] arrayOfByte = new byte[8];


        // The length is captured before padding because both update() calls below raise count.
        encodeWords(arrayOfByte, this.count, 8);

        int i = (int) (this.count[0] >>> 3) & 0x3F;
        int j = i < 56 ? 56 - i : 120 - i;

        update(PADDING, j);
        update(arrayOfByte, 8);

        encodeWords(this.digestBytes, this.state, 16);
    }
    public String hash(String paramString) {
        reset();
        // The byte count passed is the length of the encoded bytes, not the character count of
        // the string.
        update(paramString.getBytes(), paramString.getBytes().length);
        finish();
        this.digest = "";
        for (int i = 0; i < 16; i++) {
            this.digest += toHex(this.digestBytes[i]);
        }
        return this.digest.toLowerCase();
    }

    private static void copyBytes(byte[] dest, byte[] src, int destPos, int srcPos, int length) {
        for (int i = 0; i < length; i++) {
            dest[(destPos + i)] = src[(srcPos + i)];
        }
    }

    /**
     * Writes len / 4 words of wd as bytes, lowest byte first, keeping only the low 32 bits of
     * each; the word 258 becomes 2, 1, 0, 0, and decodeWords turns those bytes back into 258.
     */
    private static void encodeWords(byte[] bt, long[] wd, int len) {
        int i = 0;
        for (int j = 0; j < len; j += 4) {
            bt[(j + 0)] = (byte) (int) (wd[i] & 0xFF);
            bt[(j + 1)] = (byte) (int) ((wd[i] >>> 8) & 0xFF);
            bt[(j + 2)] = (byte) (int) ((wd[i] >>> 16) & 0xFF);
            bt[(j + 3)] = (byte) (int) ((wd[i] >>> 24) & 0xFF);
            i++;
        }
    }

    private static void decodeWords(long[] l, byte[] byteArray, int len) {
        int i = 0;

        for (int j = 0; j < len; j += 4) {
            // toUnsigned stops a negative byte from sign-extending into the higher bits of the
            // word.
            l[i] = (toUnsigned(byteArray[(j + 0)])
                    | toUnsigned(byteArray[(j + 1)]) << 8
                    | toUnsigned(byteArray[(j + 2)]) << 16
                    | toUnsigned(byteArray[(j + 3)]) << 24);
            i++;
        }
    }

    public static long toUnsigned(byte b) {

        int i = b;
        if (i < 0) return i & 0xFF;
        return i;
    }

    /**
     * 0xFFFFFFFF is the int -1, widened to long -1, so the XOR flips every bit. Each result bit is
     * taken from y where x has a 1 and from z where x has a 0.
     */
    private static long bitSelect(long x, long y,
                                  long z) {

        return x & y | (x ^ 0xFFFFFFFF) & z;
    }

    /**
     * Each result bit is taken from x where z has a 1 and from y where z has a 0.
     */
    private static long bitChoose(long x, long y,
                                  long z) {

        return x & z | (z ^ 0xFFFFFFFF)
                & y;
    }
    private static long bitParity(long x, long y, long z)
    {
        return x ^ y ^ z;
    }

    private static long bitMix(long x, long y, long z)
    {
        return ((z ^ 0xFFFFFFFF) | x) ^ y;
    }

    /**
     * value is sign-extended to int before >>> 4, but the 0xF mask still isolates its high nibble:
     * -1 gives "FF" and 10 gives "0A".
     */
    public static String toHex(byte value) {
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F' };

        char[] chars = new char[2];

        chars[0] = hexDigits[(value >>> 4 & 0xF)];
        chars[1] = hexDigits[(value & 0xF)];

        return new String(chars);
    }

    /* helpers */
    private long roundOne(long a, long b, long c,
                          long d, long x, long s,
                          long ac) {
        long l = a
                + bitSelect(b, c, d) + x
                + ac;

        // The int casts make this a 32-bit left rotation by s: bits pushed out the top by << s
        // return at the bottom via >>> (32 - s), which is 25 for s of 7. b is then added, and the
        // int result widens back to long.
        a = ((int) l >>> (int) (32L - s)
                | (int) l << (int) s) + b;

        return a;
    }

    private long roundTwo(long a, long b, long c,
                          long d, long x, long s,
                          long ac) {
        long l = a
                + bitChoose(b, c, d) + x
                + ac;

        a = ((int) l >>> (int) (32L - s)
                | (int) l << (int) s) + b;

        return a;
    }
    private long roundThree(long a, long b, long c,
                            long d, long x, long s,
                            long ac)
    {
        long l = a
                + bitParity(b, c, d) + x
                + ac;

        a = ((int) l >>> (int) (32L - s)
                | (int) l << (int) s) + b;

        return a;
    }

    private long roundFour(long a, long b, long c,
                           long d, long x, long s,
                           long ac)
    {
        long l = a
                + bitMix(b, c, d) + x
                + ac;

        a = ((int) l >>> (int) (32L - s)
                | (int) l << (int) s) + b;
        return a;
    }
}
