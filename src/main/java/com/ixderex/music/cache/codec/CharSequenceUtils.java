package com.ixderex.music.cache.codec;

/**
 * CharSequence帮助类
 * 
 */
public class CharSequenceUtils
{
    /**
     * 判断字符串是否为空。 <br />
     * 流程为：
     * 
     *   如果cs为null <br /> 
     *   &nbsp;&nbsp;&nbsp;&nbsp;返回 true <br /> 
     *   否则 <br /> 
     *   &nbsp;&nbsp;&nbsp;&nbsp;如果 cs.length() == 0 <br />
     *   &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;返回 true <br />
     *   否则 <br />
     *   &nbsp;&nbsp;&nbsp;&nbsp;返回 false <br />
     * @param cs
     * @return true 字符串为null或字符串长度为0<br>
     *         false 字符串不为null，或者字符串长度不为0
     */
    public static boolean isEmpty(CharSequence cs)
    {
        // Only null and length 0 count as empty, so a string of spaces such as " " is not empty.
        return cs == null || cs.length() == 0;
    }
}
