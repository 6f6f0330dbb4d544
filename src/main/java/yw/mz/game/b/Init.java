package yw.mz.game.b;

import android.app.Activity;

import java.text.ParseException;

import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.sdk.InitGame;
import yw.mz.game.b.util.DataTools;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ToastShowUtil;
import yw.mz.game.b.util.constant;
import app.game.views.ViewMethead;

public class Init {

	private static Init init;
	private InitGame initGame;// 初始化游戏
	private DataTools dataTools;// 数据保存工具类
	private static Activity mContext;
	private NetMethead netMethead;
	private ViewMethead viewMethead;
	private DBTool dbTool;
	private String location = "default";
	private long startTime;
	private long endTime;
	private int param;
	private int numId;
	// 展示的数据库开关是否打开
	public static final String IsClose = "1";
	// 展示是否到达上限
	public static final String IsUpperLimit = "2";
	// 展示是否是黑名单
	public static final String IsBlacklist = "3";
	// 展示其他条件诸如 网络不给力，
	public static final String Other = "4";
	public static final String NoData = "DB  no data";
	public static final String InitFail = "Preloading failed";
	public static final String StateIsFalse = "StateIsFalse";

	public static final String DownLoadVideoFail = "DownLoadVideoFail";
	public static final String PlayFail = "PlayFail";

	public static final int VIDEO = 1;
	public static final int H5_VIDEO = 2;
	public static final int BANNER = 3;
	public static final int QP = 4;
	private boolean isToday = false;// 标记今天是否初始化

	private Init() {
		initGame = InitGame.getInstance(mContext);
		dataTools = DataTools.getInstance(mContext);
		netMethead = NetMethead.getInstance(mContext);
		viewMethead = ViewMethead.getInstance(mContext);
		dbTool = DBTool.getInstance(mContext);
		PubBean.getInstance().setAct(mContext);
		try {
			isToday = dataTools.IsToday(dataTools.getLong(constant.getDecode("U0FMRV9TVEFUVVM="), 0));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (!isToday) {
			Debug.mPrintLog("Init 设置为未初始化成功");
			dataTools.setBool("INITSUC", false);
		} 
	}

	public static Init getInstance(Activity context) {
		if (init == null || mContext != context) {
			mContext = context;
			init = new Init();
		}
		return init;
	}


	/**
	 * 初始化SDK，保存项目id和渠道号，并上传新增或活跃
	 */
	public void initialization(final String projectId, final String channelId) {
		if (!constant.isNetworkAvailable(mContext)) {
			return;
		}
		dataTools.setString(constant.getDecode("UFJPSl9JRA=="), projectId);
		dataTools.setString(constant.getDecode("Q0hBTk5FTF9JRA=="), channelId);
		long newTime = dataTools.getLong(constant.getDecode("U0FMRV9TVEFUVVM="), 0);
		if (newTime == 0) {
			Debug.mPrintLog("----------新增");
			netMethead.newlyAddedActive(constant.getDecode(""));
			Debug.mPrintLog("----------访问新增后-聚合数据优先级控制接口  即权重接口，现在没有请求了");

		} else {
			if (!isToday) {
				Debug.mPrintLog("----------活跃");
				netMethead.newlyAddedActive(constant.getDecode(""));
			} else {
				Debug.mPrintLog("----------已经上传过活跃");
			}
			Debug.mPrintLog("----------访问活跃后-聚合数据优先级控制接口  即权重接口，现在没有请求了");
		}
	}

	/**
	 *            视频预加载是否成功的回调
	 */

	public void preloadingVidos(final IPlayBack back) {

		boolean isInit =dataTools.getBool("INITSUC", false);
		if (isInit) {
			
			netMethead.AllAdRequest(constant.numId_NO, VIDEO,
					new IPlayBack() {

						@Override
						public void Suc() {
							if (back != null) {
								back.Suc();
							}
							Debug.mPrintLog("Init  预加载成功");
						}

						@Override
						public void Fail(String msg) {
							if (back != null) {
								back.Fail(msg);
							}
							Debug.mPrintLog("Init  预加载失败msg=" + msg);
						}
					});
		} else {
			if (back != null) {
				back.Fail("Initial failure");
			}
			Debug.mPrintLog("Init 还没有初始化");
		}
	}

	/**
	 *            调用视频播放的接口是否播放成功
	 */
	public void playVideo(final IPlayBack back) {
		int numIds = dataTools.getInt("numid", 0);
		if (numIds == constant.numId_MZ) {
			viewMethead.showVideo(back);
		} else if (numIds <= 100) {
			initGame.playVideo(back, numIds);
		} else {
			Debug.mPrintLog("");
			back.Fail(""
					+ dataTools.getInt("msg", 0));
		}
	}

	/**
	 * 展示全屏 返回是否成功展示
	 */
	public void showQP(final IPlayBack back) {
		viewMethead.showQP(new IPlayBack() {

			@Override
			public void Suc() {
				Debug.mPrintLog("全屏展示成功");
				if (back != null) {
					back.Suc();
				}
			}

			@Override
			public void Fail(String msg) {
				Debug.mPrintLog("全屏展示失败");
				if (back != null) {
					back.Fail(msg);
				}
			}
		}, dbTool.getDateToBean());
	}

	/**
	 * 展示banner 返回是否成功展示
	 */
	public void showBanner(final IPlayBack back) {
		viewMethead.showBanner(new IPlayBack() {

			@Override
			public void Suc() {
				Debug.mPrintLog("Banner展示成功");
				if (back != null) {
					back.Suc();
				}
			}

			@Override
			public void Fail(String msg) {
				Debug.mPrintLog("Banner展示失败");
				if (back != null) {
					back.Fail(msg);
				}
			}
		});
	}

	private void onStartTime() {
		Debug.mPrintLog("----------初始化时间");
		startTime = System.currentTimeMillis();
	}



	/**
	 * 给方法对象onResume()方法调用。
	 */
	public void onResume() {
		onStartTime();
		initGame.onResume();
	}

	/**
	 * 给方法对象onPause()方法调用。
	 */
	public void onPause() {
		initGame.onPuse();
	}

	public abstract static class IPlayBack {
		public abstract void Fail(String msg);
		public abstract void Suc();
	}
	/**
	 * 给方法对象onDestroy()方法调用。
	 */
	public void onDestroy() {
		Debug.mPrintLog("走方法onDestroy()");
		if (constant.isNetworkAvailable(mContext)) {
			Debug.mPrintLog("----------上传开始时间");
			if (startTime == 0) {
				ToastShowUtil.toastShowS(mContext, "请先掉用onStart()方法");
			} else {
				endTime = System.currentTimeMillis();
				if (endTime > startTime)
					netMethead.TimeCommit(endTime - startTime + "");
			}
		} else {
			Debug.mPrintLog("没有网络无法上传时间");
		}
		initGame.onDestroy();
	}

}
