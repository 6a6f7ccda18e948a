/*
 * Turns a byte array into lowercase hex, two digits per byte, so {10, -1} becomes "0aff"; an empty
 * array gives "".
 */
package sdk.internal.common.util;

public class SignUtil {

    //字节数组转十六进制字符串
    public static String encode(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            // The & 0xff mask turns the signed byte into 0 to 255 before formatting.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
