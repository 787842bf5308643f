/*
 * Builds a report whose package type is the given reportType, logs that command and finishes it
 * with EndBuildXml(true) in the constructor; the overrides only delegate.
 */
package com.ixderex.statistics;

public class DauStatics extends StaticsXmlBuilder {

	public DauStatics(int reportType) {
		super(reportType);
		
		StatisticsLog.logInfo("DAUStatics", "DAUStatics, cmd = " + reportType);
		
		EndBuildXml(true);
	}	
	
	@Override
	public void EndBuildXml(final boolean backgroundRun) {
		super.EndBuildXml(backgroundRun);   
	}
	
	@Override
	public void EndBuildXmlNotPush(){
		super.EndBuildXmlNotPush();
	}
}
