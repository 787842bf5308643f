package com.ixderex.utils;

/**
 * Region and gender codes of the catalogue's artists and their labels. Region codes: 1 mainland,
 * 2 Hong Kong and Taiwan, 3 Europe and America, 4 Japan and Korea. Gender codes: 1 male, 2 female,
 * 3 group.
 */
public class RegionAndSexUtil {

    private static final String[] REGION_TYPES = {"", "Chinese", "Chinese", "Western", "Japanese and Korean"};
    private static final String[] COUNTRIES = {"", "Mainland China", "Hong Kong and Taiwan", "Europe and America", "Japan and Korea"};
    private static final String[] GENDERS = {"", "Male", "Female", "Group"};

    private static String label(String[] labels, String code) {
        try {
            int i = Integer.parseInt(code.trim());
            return i > 0 && i < labels.length ? labels[i] : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getRegionType(String regionCode) {
        return label(REGION_TYPES, regionCode);
    }

    public static String getCountry(String regionCode) {
        return label(COUNTRIES, regionCode);
    }

    public static String getGender(String genderCode) {
        return label(GENDERS, genderCode);
    }

    /** The gender code a request sends; empty for an unknown one. */
    public static String getSex(String genderCode) {
        return getGender(genderCode).isEmpty() ? "" : genderCode.trim();
    }

    /** The region codes a request sends, joined with commas: {"1", "2"} gives "1,2". */
    public static String getArea(String[] regionCodes) {
        StringBuilder sb = new StringBuilder();
        for (String code : regionCodes) {
            if (!getCountry(code).isEmpty()) {
                sb.append(sb.length() > 0 ? "," : "").append(code.trim());
            }
        }
        return sb.toString();
    }
}
