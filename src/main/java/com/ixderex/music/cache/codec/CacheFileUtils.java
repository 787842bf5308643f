/*
 * Helpers for the cache: locate the cache directory, check, size and prepare files, derive
 * per-track digests and run AES-CBC encryption and decryption. getHashKey and getHashKeyPair turn
 * the cache identifier plus track values into a 20-byte SHA-1 digest. mergeHalves can squeeze two
 * such arrays into the 16 bytes an AES-128 key needs, which aesEncrypt and aesDecrypt take as
 * their key. Every crypto failure is printed and turned into a null result rather than thrown, so
 * callers must check for null.
 */
package com.ixderex.music.cache.codec;

import android.content.Context;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.cache.config.CacheConfig;
import com.ixderex.music.cache.stream.CacheKey;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * 文件公用类
 */
public class CacheFileUtils
{
    /**
     * 获得文件缓存目录。
     * 
     * @param context
     * @return 文件缓存目录
     */
    public static String getCacheDirPath(Context context)
    {
        if (context == null)
        {
            return null;
        }
        else
        {
            // getCacheDir() is a File, so the concatenation uses its path string and appends
            // CACHE_DIR_NAME with no separator added; any separator must come from the constant
            // itself.
            return context.getCacheDir() + CacheConfig.CACHE_DIR_NAME;
        }
    }
    
    /**
     * 判断文件是否存在
     * @param filePath
     * 
     * @return true 文件存在 <br>
     *         false 文件不存在
     */
    public static boolean isFileExists(String filePath)
    {
        boolean isFileExists = false;
        
        // A null or empty path returns false without touching the file system.
        if (CharSequenceUtils.isEmpty(filePath) == false)
        {
            File targetFile = new File(filePath);
            isFileExists = targetFile.exists();
        }
        
        return isFileExists;
    }
    
    /**
     * 通过哈希取SHA key
     * @return SHA-1摘要，算法不可用时返回null
     */
    public static byte[] getHashKey(long musicId)
    {
        StringBuilder sb = new StringBuilder();
        //缓存标识为空时使用appkey，再拼接musicId生成不同的文件标识
        sb.append(CharSequenceUtils.isEmpty(CacheManager.getInstance().getCacheDir())?SDKEngine.getInstance().getAppkey():CacheManager.getInstance().getCacheDir()).append(musicId);
        // getBytes() without a charset uses the platform default encoding, so for non-ASCII
        // identifiers the digest depends on that encoding.
        byte[] bt = sb.toString().getBytes();

        MessageDigest messageDigest = null;
        try
        {
            messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(bt);
            // SHA-1 always yields 20 bytes, enough for mergeHalves to take 16 from.
            return messageDigest.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }    
    
    /**
     * 通过哈希取SHA key
     * @return SHA-1摘要，算法不可用时返回null
     */
    public static byte[] getHashKeyPair(long musicId, long playLength)
    {
        StringBuilder sb = new StringBuilder();
        //缓存标识为空时使用appkey，再拼接musicId生成不同的文件标识
        sb.append(CharSequenceUtils.isEmpty(CacheManager.getInstance().getCacheDir())?SDKEngine.getInstance().getAppkey():CacheManager.getInstance().getCacheDir()).append(musicId).append(playLength);
        byte[] bt = sb.toString().getBytes();

        
        MessageDigest messageDigest = null;
        try
        {
            messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(bt);
            return messageDigest.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * 取第一个byte数组的前半部数据+第二个byte数组的前半部数据，组成16字节
     * @param key
     * @param iv
     * @return
     */
    public static byte[] mergeHalves(byte[] key, byte[] iv)
    {
        // Each non-null input needs at least 16 bytes, or System.arraycopy throws
        // IndexOutOfBoundsException; the output is always 16 bytes long.
        byte[] bt = new byte[16];
        if(key!=null&&iv!=null)
        {//如果两个数组都不为空
            System.arraycopy(key, 0, bt, 0,   bt.length);  
            // Overwrites bytes 8 to 15 just copied from key, so with both inputs the result is
            // key[0..7] followed by iv[0..7].
            System.arraycopy(iv, 0, bt, bt.length/2,   bt.length/2);  
        }
        else if(key!=null)
        {//如果key不为空
            // With only one input, its first 16 bytes are returned unchanged.
            System.arraycopy(key, 0, bt, 0,   bt.length);  
        }
        else if(iv!=null)
        {//如果iv不为空
            System.arraycopy(iv, 0, bt, 0,   bt.length);  
        }
        
        return bt;
    }
    
    /**
     * 加密
     * @param data
     * @param offset
     * @param length
     * @return
     */
    public static byte[] aesEncrypt(byte[] key, byte[] data, int offset, int length)
    {
        Cipher cipher = null;
        try
        {
            //aes-128需要16byte的密钥
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            CacheKey keySpec = new CacheKey(key, "AES");
            // The IV is the bytes of CacheConfig.IV, so this output decrypts only when aesDecrypt
            // is given those same bytes as iv.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(CacheConfig.IV.getBytes()));
            return cipher.doFinal(data, offset, length);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        
        // Reached only after one of the caught exceptions, so null means encryption failed.
        return null;
    }
    
    /**
     * 解密
     * @param key
     * @param iv
     * @param data
     * @param offset
     * @param length
     * @return
     */
    public static byte[] aesDecrypt(byte[] key, byte[] iv, byte[] data, int offset, int length)
    {
        Cipher cipher = null;
        try
        {
            //aes-128需要16byte的密钥
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            CacheKey keySpec = new CacheKey(key, "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            // length must be a multiple of 16 with valid padding at the end; otherwise the
            // exception is caught and null is returned.
            return cipher.doFinal(data, offset, length);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * 取得文件大小
     * @param file
     * @return
     */
    public static long getFileSize(String file)
    {
        if (CharSequenceUtils.isEmpty(file))
        {
            return 0;
        }
        
        File fs=new File(file);
        // File.length() also returns 0 for a missing file, so 0 does not tell an empty file from
        // an absent one.
        return fs.length();
    }
    
    /**
     * 准备文件：创建父目录并删除已存在的同名文件
     * 
     * @return true 准备成功； false 路径为空
     */
    public static boolean prepareFile(String fullPathName)
    {
        if (CharSequenceUtils.isEmpty(fullPathName))
        {
            return false;
        }
        File fileTarget = new File(fullPathName);
        File dir = fileTarget.getParentFile();
        // Missing parent directories are created before any existing file at the path is deleted.
        if (!dir.exists())
            dir.mkdirs();

        if (fileTarget.exists())
        {
            fileTarget.delete();
        }
        
        // true only means the path was non-empty; the results of mkdirs and delete are not
        // checked.
        return true;
    }    
}
