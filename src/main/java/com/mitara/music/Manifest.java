package com.mitara.music;

/**
 * 安全类
 */
public final class Manifest {

    /**
     * 权限
     *
     */
    public static final class permission {

        /**
         * 权限
         */
        public static final String permission = "com.mitara.music.permission";

    }

}
