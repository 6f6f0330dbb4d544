/*
 * Lazily created, process-wide holder for state shared between the ad views: the host activity,
 * the current ad id, two PlayState listeners, and several boolean flags. Its fields are read and
 * written only through plain accessors with no checks, and each flag stays false until set. Qp
 * uses the stored activity to tell the game's own activity from others, and LogCommitUtiles uses
 * it as the context for submitting logs.
 */
package yw.mz.game.b.util;

import android.app.Activity;

public class PubBean {
	private String ggId;
	private static PubBean beanData = null;
	/**
	 * Set by ViewMethead.showVideo and read by Qp.onStop, which calls its playEnd.
	 */
	private PlayState mePlayState; // 广告播放状态监听
	private PlayState appCachePlayState; // 广告播放状态监听
	/**
	 * Compared by reference in Qp and used as the context for NetMethead in LogCommitUtiles; it
	 * stays null until setAct is called.
	 */
	private Activity act;
	/**
	 * Public, so it can be changed directly as well as through its accessors.
	 */
	public boolean noPlayOk; // 视频不可播放、启动本地webView的标识
	private boolean appCache; // 离线广告启动标识符
	private boolean vungleIsFirstInit; // vungle的广告平台第一次显示
	private boolean initDianViewIsFirstInit; // initDianViewIsFirstInit的广告平台第一次显示
	private boolean yuMiIsFirstInit; // yuMi的广告平台第一次显示
	private boolean duoMeng; // 多盟广告平台第一次显示
	private boolean gooleans;
	private boolean oneway;

	private PubBean() {
	}

	public static PubBean getInstance() {
		if (beanData == null) {
			beanData = new PubBean();
		}
		return beanData;
	}

	public String getGgId() {
		return ggId;
	}

	public void setGgId(String ggId) {
		this.ggId = ggId;
	}

	public PlayState getMePlayState() {
		return mePlayState;
	}

	public void setMePlayState(PlayState mePlayState) {
		this.mePlayState = mePlayState;
	}

	public PlayState getAppCachePlayState() {
		return appCachePlayState;
	}

	public void setAppCachePlayState(PlayState appCachePlayState) {
		this.appCachePlayState = appCachePlayState;
	}

	public Activity getAct() {
		return act;
	}

	public void setAct(Activity act) {
		this.act = act;
	}

	public boolean getAppCache() {
		return appCache;
	}

	public void setAppCache(boolean appCache) {
		this.appCache = appCache;
	}

	public boolean getVungleIsFirstInit() {
		return vungleIsFirstInit;
	}

	public void setVungleIsFirstInit(boolean vungleIsFirstInit) {
		this.vungleIsFirstInit = vungleIsFirstInit;
	}

	public boolean getYuMiIsFirstInit() {
		return yuMiIsFirstInit;
	}

	public void setYuMiIsFirstInit(boolean yuMiIsFirstInit) {
		this.yuMiIsFirstInit = yuMiIsFirstInit;
	}

	public boolean getInitDianViewIsFirstInit() {
		return initDianViewIsFirstInit;
	}

	public void setInitDianViewIsFirstInit(boolean initDianViewIsFirstInit) {
		this.initDianViewIsFirstInit = initDianViewIsFirstInit;
	}

	public boolean getDuoMeng() {
		return duoMeng;
	}

	public void setDuoMeng(boolean duoMeng) {
		this.duoMeng = duoMeng;
	}

	public boolean getNoPlayOk() {
		return noPlayOk;
	}

	public void setNoPlayOk(boolean noPlayOk) {
		this.noPlayOk = noPlayOk;
	}

	public boolean getGooleans() {
		return gooleans;
	}
	public void setGooleans(boolean booleans) {
		this.gooleans = booleans;
	}

	public boolean getsOneway() {
		return oneway;
	}

	public void setOneway(boolean oneway) {
		this.oneway = oneway;
	}



	/**
	 * Two playback callbacks; the implementation in ViewMethead.showVideo leaves playStart empty
	 * and reports success from playEnd.
	 */
	public interface PlayState {
		void playStart();

		void playEnd();
	}
}
