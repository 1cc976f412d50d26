/*
 * Two small encoding helpers: a lowercase hex MD5 of a string's UTF-8 bytes, and an int packed
 * into two big-endian bytes.
 */
package ray.hotdata.com.raytv.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /**
     * 字符串的MD5，32位小写十六进制
     */
    public static String getMd5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives the unsigned byte value, so each byte becomes exactly two digits
                // and the 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * int转2字节，高字节在前（UdpReceiveThread.byteToInt的逆运算）
     */
    public static byte[] intToByte(int n) {
        // Only the low 16 bits are kept. For example, 300 gives {0x01, 0x2C}, and 65536 gives {0,
        // 0}.
        return new byte[]{(byte) ((n >> 8) & 0xFF), (byte) (n & 0xFF)};
    }
}
