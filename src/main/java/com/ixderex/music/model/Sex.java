package com.ixderex.music.model;

/**
 *  用户性别
 */
public enum Sex {
   /** 男 */
   MALE,
   /** 女 */
   FEMALE,
   /** 组合 */
   GROUP;
}
