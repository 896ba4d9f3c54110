package com.ixdafen.rxdrone.util;

import java.nio.charset.StandardCharsets;

/**
 * Minimal QR Code encoder (ISO/IEC 18004): byte mode, error correction level M, versions 1 to
 * 10 (up to 213 bytes of UTF-8 text), mask chosen by the standard penalty rules.
 */
public final class QrEncoder {

    private static final int MAX_VERSION = 10;
    /** Level M, versions 1..10: error correction codewords per block, and number of blocks. */
    private static final int[] ECC_PER_BLOCK = {10, 16, 26, 18, 24, 16, 18, 22, 22, 26};
    private static final int[] NUM_BLOCKS = {1, 1, 1, 2, 2, 4, 4, 4, 5, 5};

    private final int size;
    /** [row][column], true for dark. */
    private final boolean[][] modules;
    private final boolean[][] isFunction;

    private QrEncoder(int version) {
        size = version * 4 + 17;
        modules = new boolean[size][size];
        isFunction = new boolean[size][size];
    }

    /**
     * The symbol's modules, [row][column] with true for dark, without the quiet zone.
     *
     * @throws IllegalArgumentException when the text needs more than version 10
     */
    public static boolean[][] encode(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        int version = 1;
        int capacityBits;
        while (true) {
            capacityBits = dataCodewords(version) * 8;
            int countBits = version < 10 ? 8 : 16;
            if (4 + countBits + data.length * 8 <= capacityBits) break;
            if (++version > MAX_VERSION) throw new IllegalArgumentException("Text too long for a QR code");
        }

        // Mode indicator, length, data, terminator, then padding to the capacity.
        byte[] codewords = new byte[dataCodewords(version)];
        int bit = 0;
        bit = appendBits(codewords, bit, 0x4, 4);
        bit = appendBits(codewords, bit, data.length, version < 10 ? 8 : 16);
        for (byte b : data) bit = appendBits(codewords, bit, b & 0xFF, 8);
        bit += Math.min(4, capacityBits - bit);
        for (int i = (bit + 7) / 8, pad = 0xEC; i < codewords.length; i++, pad ^= 0xEC ^ 0x11) {
            codewords[i] = (byte) pad;
        }

        QrEncoder qr = new QrEncoder(version);
        qr.drawFunctionPatterns(version);
        qr.drawCodewords(addEccAndInterleave(codewords, version));
        int bestMask = 0;
        int minPenalty = Integer.MAX_VALUE;
        for (int mask = 0; mask < 8; mask++) {
            qr.applyMask(mask);
            qr.drawFormatBits(mask);
            int penalty = qr.penalty();
            if (penalty < minPenalty) {
                bestMask = mask;
                minPenalty = penalty;
            }
            qr.applyMask(mask); // XOR again undoes it
        }
        qr.applyMask(bestMask);
        qr.drawFormatBits(bestMask);
        return qr.modules;
    }

    private static int appendBits(byte[] out, int bit, int value, int count) {
        for (int i = count - 1; i >= 0; i--, bit++) {
            if (((value >>> i) & 1) != 0) out[bit >>> 3] |= (byte) (0x80 >>> (bit & 7));
        }
        return bit;
    }

    /** All codewords of a version: the modules left after the function patterns, over 8. */
    private static int rawCodewords(int version) {
        int bits = (16 * version + 128) * version + 64;
        if (version >= 2) {
            int numAlign = version / 7 + 2;
            bits -= (25 * numAlign - 10) * numAlign - 55;
            if (version >= 7) bits -= 36;
        }
        return bits / 8;
    }

    private static int dataCodewords(int version) {
        return rawCodewords(version) - ECC_PER_BLOCK[version - 1] * NUM_BLOCKS[version - 1];
    }

    /** Splits the data into blocks, appends each block's Reed-Solomon codewords, interleaves. */
    private static byte[] addEccAndInterleave(byte[] data, int version) {
        int numBlocks = NUM_BLOCKS[version - 1];
        int eccLen = ECC_PER_BLOCK[version - 1];
        int raw = rawCodewords(version);
        int numShortBlocks = numBlocks - raw % numBlocks;
        int shortDataLen = raw / numBlocks - eccLen;
        byte[] divisor = rsDivisor(eccLen);
        byte[][] blocks = new byte[numBlocks][];
        byte[][] eccs = new byte[numBlocks][];
        for (int i = 0, k = 0; i < numBlocks; i++) {
            int len = shortDataLen + (i < numShortBlocks ? 0 : 1);
            blocks[i] = new byte[len];
            System.arraycopy(data, k, blocks[i], 0, len);
            k += len;
            eccs[i] = rsRemainder(blocks[i], divisor);
        }
        byte[] result = new byte[raw];
        int n = 0;
        for (int i = 0; i <= shortDataLen; i++) {
            for (byte[] block : blocks) {
                if (i < block.length) result[n++] = block[i];
            }
        }
        for (int i = 0; i < eccLen; i++) {
            for (byte[] ecc : eccs) result[n++] = ecc[i];
        }
        return result;
    }

    private static byte[] rsDivisor(int degree) {
        byte[] result = new byte[degree];
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                result[j] = (byte) gfMultiply(result[j] & 0xFF, root);
                if (j + 1 < degree) result[j] ^= result[j + 1];
            }
            root = gfMultiply(root, 0x02);
        }
        return result;
    }

    private static byte[] rsRemainder(byte[] data, byte[] divisor) {
        byte[] result = new byte[divisor.length];
        for (byte b : data) {
            int factor = (b ^ result[0]) & 0xFF;
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int i = 0; i < result.length; i++) {
                result[i] ^= (byte) gfMultiply(divisor[i] & 0xFF, factor);
            }
        }
        return result;
    }

    /** Product in GF(2^8) modulo x^8 + x^4 + x^3 + x^2 + 1. */
    private static int gfMultiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    private void setFunction(int x, int y, boolean dark) {
        modules[y][x] = dark;
        isFunction[y][x] = true;
    }

    private void drawFunctionPatterns(int version) {
        for (int i = 0; i < size; i++) {
            setFunction(6, i, i % 2 == 0);
            setFunction(i, 6, i % 2 == 0);
        }
        drawFinder(3, 3);
        drawFinder(size - 4, 3);
        drawFinder(3, size - 4);
        if (version >= 2) {
            int numAlign = version / 7 + 2;
            int step = (version * 4 + numAlign * 2 + 1) / (numAlign * 2 - 2) * 2;
            int[] pos = new int[numAlign];
            pos[0] = 6;
            for (int i = numAlign - 1, p = size - 7; i >= 1; i--, p -= step) pos[i] = p;
            for (int i = 0; i < numAlign; i++) {
                for (int j = 0; j < numAlign; j++) {
                    boolean corner = (i == 0 && j == 0) || (i == 0 && j == numAlign - 1)
                            || (i == numAlign - 1 && j == 0);
                    if (!corner) drawAlignment(pos[i], pos[j]);
                }
            }
        }
        drawFormatBits(0); // reserves the area; the real bits come with the mask
        if (version >= 7) {
            int rem = version;
            for (int i = 0; i < 12; i++) rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
            int bits = version << 12 | rem;
            for (int i = 0; i < 18; i++) {
                boolean dark = ((bits >>> i) & 1) != 0;
                int a = size - 11 + i % 3;
                int b = i / 3;
                setFunction(a, b, dark);
                setFunction(b, a, dark);
            }
        }
    }

    private void drawFinder(int x, int y) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int dist = Math.max(Math.abs(dx), Math.abs(dy));
                int xx = x + dx;
                int yy = y + dy;
                if (xx >= 0 && xx < size && yy >= 0 && yy < size) {
                    setFunction(xx, yy, dist != 2 && dist != 4);
                }
            }
        }
    }

    private void drawAlignment(int x, int y) {
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                setFunction(x + dx, y + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
            }
        }
    }

    /** Level M (bits 00) with the mask, BCH-coded, both copies plus the dark module. */
    private void drawFormatBits(int mask) {
        int data = mask;
        int rem = data;
        for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        int bits = (data << 10 | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) setFunction(8, i, bit(bits, i));
        setFunction(8, 7, bit(bits, 6));
        setFunction(8, 8, bit(bits, 7));
        setFunction(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) setFunction(14 - i, 8, bit(bits, i));
        for (int i = 0; i < 8; i++) setFunction(size - 1 - i, 8, bit(bits, i));
        for (int i = 8; i < 15; i++) setFunction(8, size - 15 + i, bit(bits, i));
        setFunction(8, size - 8, true);
    }

    private static boolean bit(int value, int i) {
        return ((value >>> i) & 1) != 0;
    }

    /** Places the codewords in the two-column zigzag from the bottom right, skipping column 6. */
    private void drawCodewords(byte[] data) {
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) right = 5;
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (!isFunction[y][x] && i < data.length * 8) {
                        modules[y][x] = bit(data[i >>> 3], 7 - (i & 7));
                        i++;
                    }
                }
            }
        }
    }

    private void applyMask(int mask) {
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean invert;
                switch (mask) {
                    case 0: invert = (x + y) % 2 == 0; break;
                    case 1: invert = y % 2 == 0; break;
                    case 2: invert = x % 3 == 0; break;
                    case 3: invert = (x + y) % 3 == 0; break;
                    case 4: invert = (x / 3 + y / 2) % 2 == 0; break;
                    case 5: invert = x * y % 2 + x * y % 3 == 0; break;
                    case 6: invert = (x * y % 2 + x * y % 3) % 2 == 0; break;
                    default: invert = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
                }
                modules[y][x] ^= invert && !isFunction[y][x];
            }
        }
    }

    private boolean at(int x, int y, boolean columns) {
        return columns ? modules[x][y] : modules[y][x];
    }

    /** The four penalty rules: runs, 2x2 blocks, finder-like patterns, dark balance. */
    private int penalty() {
        int result = 0;
        for (int pass = 0; pass < 2; pass++) {
            boolean columns = pass == 1;
            for (int y = 0; y < size; y++) {
                int run = 1;
                for (int x = 1; x < size; x++) {
                    if (at(x, y, columns) == at(x - 1, y, columns)) {
                        run++;
                        if (run == 5) result += 3;
                        else if (run > 5) result++;
                    } else {
                        run = 1;
                    }
                }
                for (int x = 0; x + 7 <= size; x++) {
                    if (at(x, y, columns) && !at(x + 1, y, columns) && at(x + 2, y, columns)
                            && at(x + 3, y, columns) && at(x + 4, y, columns)
                            && !at(x + 5, y, columns) && at(x + 6, y, columns)
                            && (lightRun(x - 4, y, columns) || lightRun(x + 7, y, columns))) {
                        result += 40;
                    }
                }
            }
        }
        int dark = 0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean c = modules[y][x];
                if (c) dark++;
                if (x > 0 && y > 0 && c == modules[y][x - 1] && c == modules[y - 1][x]
                        && c == modules[y - 1][x - 1]) {
                    result += 3;
                }
            }
        }
        int total = size * size;
        result += ((Math.abs(dark * 20 - total * 10) + total - 1) / total - 1) * 10;
        return result;
    }

    /** Four light modules from x on; modules outside the symbol count as light. */
    private boolean lightRun(int x, int y, boolean columns) {
        for (int i = x; i < x + 4; i++) {
            if (i >= 0 && i < size && at(i, y, columns)) return false;
        }
        return true;
    }
}
