/*
 * Splits the text on ';' and keeps the values of the resultStatus, memo and result parts. Parts
 * without '={', parts not ending in '}', and unknown keys are skipped, so any field not found
 * stays null. A null rawResult throws NullPointerException.
 */
package com.mitara.music.cloudservice.response;

/**
 * The payment result text, "resultStatus={9000};memo={...};result={...}", split into its parts.
 */
public class PayResultResponse {
    public String resultStatus;
    public String memo;
    public String result;

    public PayResultResponse(String rawResult) {
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf("={");
            if (eq < 0 || !part.endsWith("}")) {
                continue;
            }
            String key = part.substring(0, eq).trim();
            // For resultStatus={9000}, eq is 12, so the key is resultStatus and the value 9000,
            // without the '={' or the trailing '}'.
            String value = part.substring(eq + 2, part.length() - 1);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("memo".equals(key)) {
                memo = value;
            } else if ("result".equals(key)) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
