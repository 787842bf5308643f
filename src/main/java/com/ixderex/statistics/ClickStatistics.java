/*
 * Builds a click report with package type 3 and finishes it at once. The record holds reportType
 * 3, a clickid of 0 and the given click type, which is one of the CLICK_ constants.
 */
package com.ixderex.statistics;

public class ClickStatistics extends StaticsXmlBuilder {
	
	public static final int CLICK_BANNER = 1001;
	public static final int CLICK_NEW_SONG = 1002;
	public static final int CLICK_HOT_FOLDER = 1003;
	public static final int CLICK_DAILY_RECOMMOND = 1004;
	public static final int CLICK_CATEGORY = 1005;
	public static final int CLICK_SINGER_LIST = 1006;
	public static final int CLICK_RADIO = 1007;
	
	public static final int CLICK_OPEN_KSONG = 5001;

    public final String reportTypeKey = "reportType";
    public final String clickIdKey = "clickid";
    public final String clickTypeKey = "clicktype";

	public ClickStatistics(int clickType) {
		super(3);

		addValue(reportTypeKey, 3L);
		addValue(clickIdKey, 0L);
        addValue(clickTypeKey, clickType);

        // Finishing inside the constructor makes each new instance one completed report.
        EndBuildXml();
	}	
}
