package yw.mz.game.b.views.videos;

/**
 * Callbacks reported to the host for one video ad; the manager classes read it from PubBean and
 * skip every call when none is set.
 */
public interface OnListenerVideo {
	/**开始缓存*/
	public void onVideoAdDownload();
	/**开始加载*/
	public void onPlayStart();
	/**缓存成功*/
	void onVideoLoadSuccess();
	/**缓存失败*/
	void onVideoLoadFail(String failContent,int code);
	/**点击广告*/
	void onVideoClick();
	/**播放成功*/
	void onPlaySuccess();
	/**播放失败*/
	void onPlayFail(String failContent);
}
