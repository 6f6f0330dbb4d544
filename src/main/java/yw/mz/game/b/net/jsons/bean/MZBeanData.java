/*
 * Serializable holder for one house ad, with one string field per ggTable1 column, so it can be
 * handed to another screen as a whole; style, vdUrl, appPackageName and statess have setters but
 * no getters here.
 */
package yw.mz.game.b.net.jsons.bean;

import java.io.Serializable;

/**
 * 一条自己的广告: the columns of a ggTable1 row, passed to the video screen as an extra.
 */
public class MZBeanData implements Serializable {

	/**
	 * An explicit serial version, so the stream id does not depend on the default the runtime
	 * computes for this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the ggid column, not the table's _id key.
	 */
	private String id; // 广告id ggid
	private String style;
	private String vdPauseStatus; // 跳过状态 空或0可以跳过
	private String vdPich5Url; // 视频结束后的H5页面
	private String vdUrl; // 视频地址
	private String appName;
	private String appPackageName;
	/**
	 * The absolute path that NetMethead stores after the download; it is empty until then.
	 */
	private String movie_files; // 下载的视频文件
	private String statess; // 0 没有播放 1 播放过

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getVdPauseStatus() {
		return vdPauseStatus;
	}

	public void setVdPauseStatus(String vdPauseStatus) {
		this.vdPauseStatus = vdPauseStatus;
	}

	public String getVdPich5Url() {
		return vdPich5Url;
	}

	public void setVdPich5Url(String vdPich5Url) {
		this.vdPich5Url = vdPich5Url;
	}

	public void setVdUrl(String vdUrl) {
		this.vdUrl = vdUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getMovie_files() {
		return movie_files;
	}

	public void setMovie_files(String movie_files) {
		this.movie_files = movie_files;
	}

	public void setStatess(String statess) {
		this.statess = statess;
	}
}
