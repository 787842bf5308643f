/*
 * Mutable holder for one download task: track metadata, URL and digest, save location, status,
 * byte counters and runtime flags such as mHasActiveThread and the bound DownloadThread. All
 * fields are public, filled through the long constructor, through update or by direct writes, and
 * the getters read them back. update writes the same fields as the long constructor except
 * bitrate. Several fields, including mData, mMusic, mMusicVersion, mIsHD and mIsLossless, are set
 * by neither, so they keep their defaults until assigned.
 */
package com.ixderex.music.download;

import com.ixderex.music.model.Music;

/**
 * 封装下载文件列表项信息
 */
public class DownloadEntry
{
    /** 数据库自动id */
    public int mId;
    
    /** 歌曲名 */
    public String mTrackTitle;
    /** 专辑名 */
    public String mAlbum;
    /** 歌手名 */
    public String mArtist;
    /** 歌手头像（网络地址） */
    public String mArtistAvatar;
    /** 歌词下载地址 */
    public String mLyricUrl;
    
    /** 文件地址(原始下载链接) */
    public String mUrl;

    /**HD品质标识*/
    public boolean mIsHD;
    
    /**无损品质标识*/
    public boolean mIsLossless;
    
    /** 文件保存目录 */
    public String mSavePath;
    
    /** 完整的文件名 */
    public String mFileName;
    
    /** 文件保存名,不带后缀 */
    public String mSaveName;

    /** 文件后缀名*/
    public String mPostFix;
    
    /**歌曲版本号*/
    public String mMusicVersion;
    
    /**摘要（对于下载url）*/
    public String mUrlDigest;
    
    /** 是否存在 */
    public boolean isExist;
    /** 添加时间 */
    public long mAddedTime;
    /** 最后修改时间 */
    public long mLastMod;
    /** 是否在通知栏显示 */
    public int mVisibility;
    /** 用户控制操作 */
    public int mUserAction;
    /** 文件下载状态 */
    public int mDownloadStatus;
    /** 已通知的状态 */
    public int mNotifiedStatus = DownloadStatus.NOTIFIED_STATUS_NONE;
    /** 下载文件总大小 */
    public long mTotalBytes;
    /** 已经下载的字节大小 */
    public long mCurrentBytes;
    /**
     * 文件是否已被媒体库扫描
     */
    public boolean mMediaScanned;
    
    /**该任务是否有相关联活动线程*/
    public volatile boolean mHasActiveThread = false;
    
    /**存储路径*/
    public String mData;
    
    /**文件所属的songid*/
    public long mMusicId;
    
    /**文件所属歌曲*/
    public Music mMusic;
    
    /**文件码率*/
    public String bitrate;
    
    /**文件类型*/
    public int mFileType;
    
    /**
     * Thread bound to this entry, null until assigned; toString prints it through its own
     * toString.
     */
    public DownloadThread mDownloadThread = null;
    
    /**是否排队模式*/
    public boolean isPending = false;
    /**
     * Like isPending, not set by either constructor or by update, so it stays false until written
     * directly.
     */
    public boolean isRunning = false;

   			/**
	 * 歌手头像（网络地址）
	 * 
	 * @return
	 */
	public String getArtistAvatar()
	{
	    return mArtistAvatar;
	}
    
    /**
     * 空构造，文件类型默认为-1
     */
    public DownloadEntry()
    {
        // -1 marks an unset file type; the long constructor does not set mFileType, so entries
        // built with it report 0 instead.
        mFileType = -1;
    }
    
    /**
     * 添加一条新的记录
     *   
     * @param addedTime -- 毫秒
     * @param lastMod -- 毫秒
     */
    public DownloadEntry(int mId, String fileUrl, String urlDigest, String trackTitle, String Artist,
            String album, String artistAvatar, String lyricUrl, String savePath, String fileName, String saveName, String postFix,
            long addedTime, long lastMod, int visibility, int userAction, int downloadStatus, long totalBytes, long currentBytes,
            boolean mediaScanned, long musicId, String bitrate)
    {
        this.mId = mId;
        this.mUrl = fileUrl;
        this.mUrlDigest = urlDigest;
        
        this.mTrackTitle = trackTitle;
        this.mArtist = Artist;
        this.mAlbum = album;
        this.mArtistAvatar = artistAvatar;
        this.mLyricUrl = lyricUrl;

        this.mSavePath = savePath;
        this.mFileName = fileName;
        this.mSaveName = saveName;
        this.mPostFix = postFix;
        
        this.mLastMod = lastMod;
        this.mAddedTime = addedTime;
        
        this.mVisibility = visibility;
        this.mUserAction = userAction;
        this.mDownloadStatus = downloadStatus;
        this.mTotalBytes = totalBytes;
        this.mCurrentBytes = currentBytes;
        this.mMediaScanned = mediaScanned;
        
        this.mMusicId = musicId;
        // bitrate is set only here; update has no bitrate parameter, so an updated entry keeps its
        // original bitrate.
        this.bitrate = bitrate;
    }

    /**
     * 修改下载记录
     * 
     * @param addedTime -- 毫秒
     * @param lastMod -- 毫秒
     */
    public void update(int mId, String fileUrl, String urlDigest, String trackTitle, String Artist,
            String album, String artistAvatar, String lyricUrl, String savePath, String fileName, String saveName, String postFix,
            long addedTime, long lastMod, int visibility, int userAction, int downloadStatus, long totalBytes, long currentBytes,
            boolean mediaScanned, long musicId)
    {
        // update takes an id and overwrites the existing one, so the same object can be repointed
        // at a different database row.
        this.mId = mId;
        
        this.mTrackTitle = trackTitle;
        this.mArtist = Artist;
        this.mAlbum = album;
        this.mArtistAvatar = artistAvatar;
        this.mLyricUrl = lyricUrl;

        this.mSavePath = savePath;
        this.mFileName = fileName;
        this.mSaveName = saveName;
        this.mPostFix = postFix;
        
        this.mLastMod = lastMod;
        this.mAddedTime = addedTime;
        
        this.mVisibility = visibility;
        this.mUserAction = userAction;
        this.mDownloadStatus = downloadStatus;
        this.mTotalBytes = totalBytes;
        this.mCurrentBytes = currentBytes;
        this.mMediaScanned = mediaScanned;
        
        //更新url和摘要
        this.mUrl = fileUrl;
        // The digest is replaced together with the URL here; code that changes mUrl directly must
        // update mUrlDigest as well.
        this.mUrlDigest = urlDigest;
        
        this.mMusicId = musicId;
    }

    /**
     * 将对象信息转换为字符串，主要用于log处理
     */
    @Override
    public String toString()
    {
        // Some labels differ from field names: mArtistAvatar prints as mSingerImg, mUserAction as
        // mControl, mDownloadStatus as mStatus, mMusicId as mSongId, mMusicVersion as
        // mSongVersion. bitrate, mFileType, mIsHD, mIsLossless and mNotifiedStatus are not
        // printed.
        return "DownloadInfo [mId=" + mId
                + ", mUrl=" + mUrl
                + ", mUrlDigest=" + mUrlDigest
                
                + ", mTrackTitle=" + mTrackTitle
                + ", mAlbum=" + mAlbum
                + ", mArtist=" + mArtist
                + ", mSingerImg=" + mArtistAvatar
                + ", mLyricUrl=" + mLyricUrl
                
                + ", mFileName=" + mFileName
                + ", mSavePath=" + mSavePath
                + ", mSaveName=" + mSaveName
                + ", mPostFix=" + mPostFix
                
                + ", isExist=" + isExist
                + ", mAddedTime=" + mAddedTime
                + ", mLastMod=" + mLastMod
                + ", mVisibility=" + mVisibility
                + ", mControl=" + mUserAction
                + ", mStatus=" + mDownloadStatus
                + ", mTotalBytes=" + mTotalBytes
                + ", mCurrentBytes=" + mCurrentBytes
                + ", mMediaScanned=" + mMediaScanned
                + ", mHasActiveThread=" + mHasActiveThread
                + ", mData=" + mData
                + ", mSongId=" + mMusicId
                + ", mSongVersion=" + mMusicVersion
                + ", mDownloadThread=" + mDownloadThread
        		+"]";
    }

	public String getUrl() 
	{
		return mUrl;
	}
	/**
	 * mMusicVersion is set by neither constructor nor update, so this is null until assigned
	 * directly.
	 */
	public String getMusicVersion()
	{
		return mMusicVersion;
	}
	public int getId()
	{
		return mId;
	}
	
	public String getTrackTitle()
	{
		return mTrackTitle;
	}
	public String getAlbum()
	{
		return mAlbum;
	}
	public String getArtist()
	{
		return mArtist;
	}
	public String getLyricUrl()
	{
		return mLyricUrl;
	}

	public String getFileName()
	{
	    return mFileName;
	}
	public String getPostFix()
	{
	    return mPostFix;
	}
	public long getAddedTime()
	{
		return mAddedTime;
	}
	/**
	 * DownloadManager compares this against DownloadStatus constants when pausing or resuming in
	 * bulk.
	 */
	public int getDownloadStatus()
	{
		return mDownloadStatus;
	}
	public long getTotalBytes()
	{
		return mTotalBytes;
	}
	public long getCurrentBytes()
	{
	    return mCurrentBytes;
	}

	public String getSavePath() 
	{
		return mSavePath;
	}

	public int getFileType() {
		return mFileType;
	}

	/**
	 * Neither constructor nor update sets mIsHD or mIsLossless, so both start false.
	 */
	public boolean isHD() {
		return mIsHD;
	}

	public boolean isLossless() {
		return mIsLossless;
	}
	
	/**
	 * Together with getMusicId, this identifies the entry when DownloadManager pauses or resumes
	 * it.
	 */
	public String getBitrate(){
		return bitrate;
	}

    public long getMusicId() {
        return mMusicId;
    }

    /**
     * Returns mData, which neither constructor nor update sets, so it is null until assigned
     * directly.
     */
    public String getFullPath() {
        return mData;
    }
}
