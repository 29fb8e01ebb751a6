/*
 * Computes a file's MD5 digest as a lowercase hex string by streaming the file through a
 * MessageDigest in 1024-byte blocks.
 */
package com.prirator.android.mt.parent.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Util
{
    /**
     * 获取文件MD5值
     */
    public static String getFileMD5(File file)
    {
        // Directories and missing paths return null, as does any error while opening, reading or
        // hashing.
        if (!file.isFile())
        {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;

        try
        {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);

            while ((len = in.read(buffer, 0, 1024)) != -1)
            {
                digest.update(buffer, 0, len);
            }

            in.close();
        } catch (Exception e)
        {
            e.printStackTrace();
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (Exception ignored)
                {
                }
            }
            return null;
        }

        // Signum 1 reads the 16 digest bytes as unsigned, so a first byte with its high bit set
        // does not give a negative number and a leading minus sign.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);// 16进制数字母为小写，补足32位
    }
}
