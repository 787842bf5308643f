package com.ixderex.music.download;

/**
 * Status codes are plain ints grouped by range: 189 to 193 for not started, waiting or running;
 * 200 to 211 for results and rejected operations; 400 to 502 for failures; 600 to 602 for song
 * errors; 700 to 702 for notifications. USER_ACTION values use their own numbering.
 */
public class DownloadStatus {

	/**
	 * disk full
	 */
	public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;

	public static final int STATUS_SONG_ID_ERR = 600;

	public static final int STATUS_SONG_COPY_ERR = 601;

	public static final int STATUS_INVALIDATE_DOWNLOAD_LOSSLESS = 602;

	public static final int STATUS_ALREADY_EXIST = 201;

	/**
	 * the download has finished successfully
	 */
	public static final int STATUS_SUCCESS = 200;

	/**
	 * Base for the in-progress codes: PENDING 190, PENDING_NET 191, RUNNING 192, RUNNING_PAUSED
	 * 193.
	 */
	public static final int STATUS_BASE_1 = 100;

	/**
	 * this download is waiting to be started
	 */
	public static final int STATUS_PENDING = STATUS_BASE_1 + 90;

	/**
	 * this download is ready to run, but there are no available network
	 * connections
	 */
	public static final int STATUS_PENDING_NET = STATUS_PENDING + 1;// 191

	public static final int STATUS_RUNNING = STATUS_BASE_1 + 92;

	public static final int STATUS_RUNNING_PAUSED = STATUS_RUNNING + 1;// 193

	/**
	 * The offsets from BAD_REQUEST (400) line up with the HTTP status numbers 402, 406, 411 and
	 * 412.
	 */
	public static final int STATUS_BASE_2 = 300;

	/**
	 * Invalid request
	 */
	public static final int STATUS_BAD_REQUEST = STATUS_BASE_2 + 100;// 400;

	/**
	 * this download can't be performed because no network is available
	 */
	public static final int STATUS_NETWORK_NOT_AVAILABLE = STATUS_BAD_REQUEST + 2;// 402

	/**
	 * this download can't be performed because the content type cannot be
	 * handled
	 */
	public static final int STATUS_NOT_ACCEPTABLE = STATUS_BAD_REQUEST + 6;// 406

	/**
	 * this download can't be performed because the length cannot be determined
	 * accurately. This is the code for the HTTP error "Length Required"
	 */
	public static final int STATUS_LENGTH_REQUIRED = STATUS_BAD_REQUEST + 11;// 411

	public static final int STATUS_PRECONDITION_FAILED = STATUS_BAD_REQUEST + 12;// 412

	/**
	 * Codes 490 to 499 are used for failures in the download itself, not HTTP codes.
	 */
	public static final int STATUS_CANCELED = 490;

	/**
	 * This download has completed with an error. Warning: there will be other
	 * BaseStatus values that indicate errors in the 400's and 500's
	 */
	public static final int STATUS_UNKNOWN_ERROR = 491;

	/**
	 * This download couldn't be completed because of an error writing to the
	 * file system
	 */
	public static final int STATUS_FILE_ERROR = 492;

	/**
	 * this download couldn't be completed because of an HTTP redirect response
	 * that the download manager couldn't handle
	 */
	public static final int STATUS_UNHANDLED_REDIRECT = 493;

	/**
	 * this download couldn't be completed because of an unspecified unhandled
	 * HTTP code.
	 */
	public static final int STATUS_UNHANDLED_HTTP_CODE = 494;

	/**
	 * this download couldn't be completed because of an error receiving or
	 * processing data at the HTTP level
	 */
	public static final int STATUS_HTTP_DATA_ERROR = 495;

	/**
	 * this download couldn't be completed because there were too many
	 * redirects.
	 */
	public static final int STATUS_TOO_MANY_REDIRECTS = 497;

	/**
	 * the media directory doesn't exist and could not be created
	 */
	public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 499;
	

	/**
	 * Some possibly transient error occurred, but we can't resume the download
	 */
	public final static int STATUS_HTTP_EXCEPTION = 496;

	/**
	 * the music has not been downloaded yet
	 */
	public static final int STATUS_UNDOWNLOADED = 189;

	/**
	 * Sent to listeners when pauseDownload or resumeDownload is asked for in a status that does
	 * not allow it.
	 */
	public static final int STATUS_INVALID_OPERATION_PAUSE = 210;

	public static final int STATUS_INVALID_OPERATION_RESUME = 211;

	/**
	 * URL路径错误
	 */
	public static final int STATUS_URL_NOT_FOUND = 500;

	/**
	 * Recorded on an entry as the last requested action. -1 means none.
	 */
	public static final int USER_ACTION_NONE = -1;
	public static final int USER_ACTION_DOWNLOAD = 0;
	public static final int USER_ACTION_PAUSE = 1;
	public static final int USER_ACTION_RESUME = 2;
	public static final int USER_ACTION_RESTART = 3;
	public static final int USER_ACTION_STOP = 4;

	/**
	 * 下载错误和通知错误消息的常量
	 */

	public static final int NOTIFIED_STATUS_NONE = 700;

	public static final int NOTIFIED_STATUS_DOWNLOAD = 701;

	public static final int NOTIFIED_STATUS_PAUSE = 702;

	public static final int STATUS_CONNECTION_TIME_OUT = 502;

	public static final int STATUS_FOREIGN_IP = 501;

}
