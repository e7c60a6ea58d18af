/*
 * Turns a hex string back into text by splitting it into 256-character blocks. Each block is
 * raised to publicExponent modulo mod with BigInteger.modPow, and the bytes of each result are
 * appended as text in the platform default charset.
 */
package cn.valrolor.shopkeeper.util;

import java.math.BigInteger;

public class RSA
{
    public static String mod = "161466025936977914209414524316335901354497737029860374643802880740614898940127405484662369447839888460424050950155584944841096944060406217882248189149720666301411938479316274297491128850144536079763580794414710525424477179444150921796248189886779111301389725013349115479960861798826536107688730364580063464467";
    public static String publicExponent = "65537";

    public String DecryptString(String encryptString)
    {

        BigInteger bi1 = new BigInteger(publicExponent);
        BigInteger bi2 = new BigInteger(mod);
        int encryptLen = encryptString.length();
        // 计算解密次数
        int count = encryptLen % 256 == 0 ? encryptLen / 256 : encryptLen / 256 + 1;
        // 分段解密
        String backString = "";
        for (int i = 0; i < count; i++)
        {
            String secureString = null;
            // encryptLen holds the characters still unread, so only the last block can be shorter:
            // 600 characters gives count 3 and blocks of 256, 256 and 88.
            if (encryptLen >= 256)
            {
                secureString = encryptString.substring(i * 256, i * 256 + 256);
            }
            else
            {
                secureString = encryptString.substring(i * 256, i * 256 + encryptLen);
            }
            BigInteger bi = new BigInteger(secureString, 16);
            BigInteger bi3 = bi.modPow(bi1, bi2);
            String nowBackString = new String(bi3.toByteArray());
            backString = backString + nowBackString;
            encryptLen = encryptLen - 256;
        }
        return backString;
    }
}
