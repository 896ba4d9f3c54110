/*
 * Converts between bytes, ints, longs, hex strings and bit arrays. Byte order differs by method:
 * bytesToInt and intToFourBytes are big-endian, intToTwoBytes puts the low byte first,
 * combineTwoBytes takes the low byte first, and bytesToLong takes the lowest byte as its first
 * argument. hexToBytes and bytesToHex are near inverses, except that odd-length input gains a
 * leading zero and output is upper case.
 */
package com.ixdafen.rxdrone.util;

/**
 * 字节转化相关
 */
public class ByteUtils {


    /**
     * 高字节在前，低字节在后
     *
     * @param b1 字节1
     * @param b2 字节2
     * @return 转化后的整数
     */
    public static int bytesToInt(byte b1, byte b2) {
        // Example: b1=0x01, b2=0x02 gives 0x0102, which is 258; this form never returns a negative
        // value.
        return bytesToInt(new byte[]{b1, b2});
    }

    /**
     * A length of 2 is read big-endian into 0 to 65535. Every other length is read as four bytes
     * b[0] to b[3], so lengths 0, 1 and 3 throw ArrayIndexOutOfBoundsException and bytes past
     * index 3 are ignored.
     */
    public static int bytesToInt(byte[] b) {
        int value = 0;
        if (b.length == 2) { // short
            int shift = 0;
            for (int i = b.length - 1; i >= 0; i--) {
                // Masking with 0xFF stops a negative byte from sign-extending; the last element
                // lands in the low 8 bits.
                value |= (b[i] & 0xFF) << shift;
                shift += 8;
            }
        } else { // int
            // Each mask strips the sign bits a negative byte carries into its shift, e.g.
            // b[2]=(byte)0xFF gives 0xFFFFFF00 after the shift and 0x0000FF00 after the mask; only
            // b[0] can set the sign of the result.
            value = (0xff & b[3])
                    | (0xff00 & (b[2] << 8)) | (0xff0000 & (b[1] << 16))
                    | (0xff000000 & (b[0] << 24));
        }
        return value;

    }


    /**
     * 高字节在前，低字节在后
     *
     * @param b1 字节1
     * @param b2 字节2
     * @param b3 字节3
     * @param b4 字节4
     * @return 转化后的整数
     */
    public static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        return bytesToInt(new byte[]{b1, b2, b3, b4});
    }

    /***
     * 16进制表示的字符串转换为字节数组
     * @param hexString 16进制表示的字符串
     * @return byte[] 字节数组
     */
    public static byte[] hexToBytes(String hexString) {
        // hexString的长度对2取整，作为bytes的长度
        int len = hexString.length();
        byte[] bytes;
        // Odd length: "ABC" becomes "0ABC" and yields {0x0A, 0xBC}. A null string throws at
        // length(), and an empty one gives an empty array.
        if (lowestBit(len) == 1) {
            bytes = new byte[len / 2 + 1];
            hexString = "0" + hexString;
            len += 1;
        } else {
            bytes = new byte[len / 2];
        }
        for (int i = 0, j = 0; i < len; i += 2, j++) {
            bytes[j] = hexToByte(hexString.substring(i, i + 2));
        }
        return bytes;
    }


    /**
     * 获取2进制末尾位（0或者1）
     */
    public static int lowestBit(int value) {
        return value & 1;
    }


    /**
     * 十六进制字符串转字节
     *
     * @param hex 要转化的十六进制字符串
     * @return 转化后对应的字节
     */
    public static byte hexToByte(String hex) {
        // Values above 0x7F wrap on the cast, so "FF" gives -1; text that is not hex throws
        // NumberFormatException.
        return (byte) Integer.parseInt(hex, 16);
    }


    /**
     * 整数转字节(2个)
     *
     * @param data 要转化的整数
     * @return 转换后的字节
     */
    public static byte[] intToTwoBytes(int data) {
        byte[] tempBuffer = new byte[2];
        for (int i = 0; i < tempBuffer.length; i++) {
            // Low byte first: 0x1234 gives {0x34, 0x12}; bits above 16 are dropped.
            tempBuffer[i] = (byte) ((data >> i * 8) & 0xff);
        }
        return tempBuffer;
    }

    /**
     * 整数转字节(4个)
     *
     * @param data 要转化的整数
     * @return 转化后对应的字节
     */
    public static byte[] intToFourBytes(int data) {
        byte[] tempBuffer = new byte[4];
        // High byte first: 0x01020304 gives {0x01, 0x02, 0x03, 0x04}.
        for (int i = 0, j = 24; i < tempBuffer.length; i++, j -= 8) {
            tempBuffer[i] = (byte) ((data >> j) & 0xff);
        }
        return tempBuffer;
    }


    /**
     * 小于等于0为0， 大于0为1
     *
     * @param value 数字
     * @return 0或者1
     */
    public static byte sign(byte value) {
        return value > 0 ? (byte) 1 : (byte) 0;
    }

    /**
     * 转换字节为无符号值
     *
     * @param value 要转化的字节
     * @return 转化后的无符号整数
     */
    public static int toUnsigned(byte value) {
        return value & 0xff;
    }

    // leftByte为低字节（无符号），rightByte为高字节（带符号）
    public static int combineTwoBytes(byte leftByte, byte rightByte) {
        // rightByte is sign-extended, so the result is a signed 16-bit value: left 0x34, right
        // 0x12 gives 0x1234, while left 0xFF, right 0xFF gives -1.
        return toUnsigned(leftByte) | rightByte << 8;
    }

    /**
     * 8个整数组成一个字节
     *
     * @return 返回合成的字节
     */
    public static byte bitsToByte(byte b7, byte b6, byte b5, byte b4, byte b3, byte b2, byte b1, byte b0) {
        // Appending a byte 0 or 1 to a string adds its digit, so the arguments become the bits
        // from most to least significant; any argument of zero or below counts as 0.
        String bitString = "" + sign(b7) + sign(b6) + sign(b5) + sign(b4) + sign(b3) + sign(b2) + sign(b1) + sign(b0);
        return bitsToByte(bitString);
    }

    public static byte bitsToByte(String bitString) {
        if (bitString == null) {
            return 0;
        }
        int length = bitString.length();
        // null, or any length other than 4 or 8, returns 0; characters other than 0 and 1 make
        // parseInt throw.
        if (length != 4 && length != 8) {
            return 0;
        }
        if (length == 8) {
            if (bitString.charAt(0) == '0') {
                return (byte) (Integer.parseInt(bitString, 2));
            } else {
                // A leading 1 marks a negative byte: "10000000" parses to 128, and 128 - 256 =
                // -128.
                return (byte) (Integer.parseInt(bitString, 2) - 256);
            }
        } else {
            return (byte) (Integer.parseInt(bitString, 2));
        }
    }

    /**
     * 将字节转为二进制并保存到字节数组中
     *
     * @param value 字节
     * @return 字节数组
     */
    public static byte[] byteToBits(byte value) {
        byte[] bits = new byte[8];
        for (int i = bits.length - 1; i >= 0; i--) {
            // Index 7 takes the lowest bit and index 0 the highest. Each step reads only the low
            // bit, so the sign extension from shifting a negative value does no harm: -1 gives all
            // ones, and 5 gives {0,0,0,0,0,1,0,1}.
            bits[i] = (byte) (value & 1);
            value = (byte) (value >> 1);
        }
        return bits;
    }

    /**
     * 字节数组转换为16进制字符串
     */
    public static String bytesToHex(byte[] data) {
        // null gives an empty string; each byte adds two upper-case hex digits, so (byte)0xAB
        // gives "AB".
        if (data == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(2 * data.length);
        for (int i = 0; i < data.length; i++) {
            appendHex(sb, data[i]);
        }
        return sb.toString();
    }
    /**
     * 拼装16进制字符串
     */
    public static void appendHex(StringBuffer sb, byte data) {

        final String HEX_CHARS = "0123456789ABCDEF";
        // The 0x0f mask drops the sign bits that a negative byte keeps after the right shift.
        sb.append(HEX_CHARS.charAt((data >> 4) & 0x0f)).append(
                HEX_CHARS.charAt(data & 0x0f));

    }
    public static long bytesToLong(byte big, byte high, byte mid, byte low) {
        // low fills bits 24 to 31 and big fills bits 0 to 7: big=0x01, high=0x02, mid=0x03,
        // low=0x04 gives 0x04030201. The cast to long before the shift keeps the result
        // non-negative, up to 0xFFFFFFFF.
        return (((long) toUnsigned(low) << 24) |
                (toUnsigned(mid) << 16) |
                (toUnsigned(high) << 8) |
                toUnsigned(big));

    }

}
