/*
 * Wraps a status code, a uuid and a list of the nested VipType, which is separate from
 * Bean.VipType.
 */
package com.mitara.music.cloudservice.Bean;

import java.util.List;

public class VipListInfo {
    public int code;
    public String uuid;
    public List<VipType> data;

    public List<VipType> getData() {
        return data;
    }

    public static class VipType {
        public String name;
        public int sku;
        public String mark;
    }
}
