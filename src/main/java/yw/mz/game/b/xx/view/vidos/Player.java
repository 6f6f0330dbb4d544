/*
 * Plays an ad video through one shared MediaPlayer onto a SurfaceView, keeps a SeekBar in step
 * with it, and runs follow-up steps when playback ends or is skipped. getIntance stores the
 * activity and bean in static fields and creates the MediaPlayer once. setMediePlay installs the
 * listeners, CreatSurface attaches the surface and timers, and playPath prepares the source, after
 * which onPrepared starts it. Completion runs otherMe and a skip runs pause(); both log, update
 * the record in DBTool, and show an XXVideoQp fullscreen view or finish the activity. Most state
 * is static, so every Player instance shares it.
 */
package yw.mz.game.b.xx.view.vidos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.LogCommitUtiles;
import yw.mz.game.b.util.MoreThanNmuTools;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ToastShowUtil;
import yw.mz.game.b.util.constant;
import yw.mz.game.view.vidos.overlay.XXVideoQp;

public class Player {
	/**
	 * On message 0 this maps the playback position into the SeekBar's range. With max 100,
	 * position 30000 ms and duration 120000 ms, progress becomes 25. A duration of 0 or less skips
	 * the update, which avoids dividing by zero.
	 */
	static Handler handlerProgress = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int position = mediaPlayer.getCurrentPosition();

				int duration = mediaPlayer.getDuration();

				if (duration > 0) {
					// 计算进度（获取进度条最大刻度*当前音频播放位置／当前音频长度）
					long pos = playerSeekBar.getMax() * position / duration;
					playerSeekBar.setProgress((int) pos);
				}
			}
		};
	};
	/**
	 * Each call overwrites the static activity and bean and returns a new Player. An existing
	 * MediaPlayer is kept, so its listeners from an earlier ad stay in place until setMediePlay
	 * runs again.
	 */
	public static Player getIntance(Activity act, BeanData beans) {
		myBeanData = beans;
		acts = act;
		myPlayer = new Player();
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return myPlayer;
	}

	/**
	 * Call before playPath so that onPrepared is registered when prepare completes.
	 */
	public void setMediePlay() {
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// STREAM_MUSIC
		openVoece();// 取消静音
		mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						Debug.mPrintLog(TAG+" 视频播放走此方法 onBufferingUpdate   percet="+percent);
						// The percent value is used directly as secondary progress, so it lines up
						// with the bar only when the bar's max is 100.
						playerSeekBar.setSecondaryProgress(percent);
					}
				});

		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoHeight = mediaPlayer.getVideoHeight();
				videoWidth = mediaPlayer.getVideoWidth();
				// Playback starts only when the video reports a nonzero size, so a source without
				// video frames prepares but never starts.
				if (videoHeight != 0 && videoWidth != 0) {
					mp.start();
				}
			}
		});
		// 视频播放结束时调用此方法
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Debug.mPrintLog(TAG+"视频播放结束  setOnCompletionListener isSurface="+isSurFace);
				// isSurFace is true when surfaceDestroyed ran first. In that case the end handling
				// is skipped, and the flag is reset below for the next play.
				if (!isSurFace) {
					ToastShowUtil.toastShowS(acts, TAG+" 视频播放结束");
					myPlayer = null;
					// isFirst acts as a one-shot gate that is set outside this class: otherMe runs
					// once, and later completions only log.
					if (isFirst) {
						otherMe();
						isFirst = false;
					} else {
						Debug.mPrintLog(TAG+"第二次调用otherMe()该方法");
					}
					PubBean.getInstance().setNoPlayOk(false);
					openVoece();// 取消静音
					Debug.mPrintLog(TAG+"MedialPlayer Player 视频正常播放结束 并且执行其他操作");
				}
				isSurFace = false;
				isfinish = true;
			}
		});
	}

	/**
	 * Uploads an end log when the bean id is not empty and requests the playover URLs for ad
	 * sources other than "0". It then shows the fullscreen view unless isPressTiao is set, and
	 * updates the record's state in DBTool in every branch.
	 */
	private void otherMe() {
		Debug.mPrintLog(TAG + " 启动全屏功能展示myBeanData+id++"+ myBeanData.getId());
		Debug.mPrintLog(TAG + " 启动全屏功能展示myBeanData+url++"+ myBeanData.getVdPich5Url());
		if (!"".equals(myBeanData.getId())) {
			Debug.mPrintLog(TAG + " mz视频结束 启动日志上传");
			LogCommitUtiles.commitVideoPlayEnd(myBeanData);
			if (myBeanData.getAdSource()!=null&&!"0".equals(myBeanData.getAdSource())) {
				if(myBeanData.getPlayover()!=null&&!"".equals(myBeanData.getPlayover())){
					constant.getListUrl(myBeanData.getPlayover(), acts);
				}
			}
		}
		if (!isPressTiao) {
			if (constant.isNetworkAvailable(acts)) {
				String urls = myBeanData.getVdPich5Url();
				XXVideoQp vo = XXVideoQp.getInstance(acts, null, urls,null, myBeanData);
				// If the fullscreen view did not set up, the failure is logged, counted through
				// MoreThanNmuTools, and the activity is closed.
				if(vo.isSuc()){
					vo.show();
				}else{
					LogCommitUtiles.commitQPShowFail(myBeanData);
					MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.VIDO_WEBVIEW, true);
					Debug.mPrintLog(TAG+" 在规定时间内没有启动全屏则关闭全屏启动功能fail");
					acts.finish();
				}
				Debug.mPrintLog(TAG + " 启动全屏功能展示视频结束后的全屏");
			} else {
				acts.finish();
				Debug.mPrintLog(TAG+"没有网络，无法播放视频结束时弹出全屏");
			}
		} else {
			Debug.mPrintLog("Player  中 已经点击过跳过功能");
		}
		DBTool.getInstance(acts).updateState(myBeanData.getId(),DBTool.stateIsPlay, "" + myBeanData.getStyle(), DBTool.isDonw, true);
	}

	// 设置surfaceView
	public void CreatSurface(SurfaceView surfaceView, SeekBar seekBar) {
		playerSeekBar = seekBar;
		// timer is non-null only after an earlier call. A repeated call therefore cancels both
		// timers and removes the old callback before replacing surfaceHolder, so the old timers
		// stop posting.
		if (timer != null) { // 再次调用时先停掉上一次的定时器和监听
			timer.cancel();
			timerS.cancel();
			surfaceHolder.removeCallback(surfaceCallback);
		}
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Marks the surface as gone so a completion arriving afterwards does not run the
				// end handling, and stops the timers until CreatSurface starts them again.
				mediaPlayer.pause();
				timer.cancel();
				timerS.cancel();
				Debug.mPrintLog(TAG+"surfaceDestroyed"+"  isFinish"+isfinish);
				isSurFace = true;
				isfinish = false;
				Debug.mPrintLog(TAG+" 视频播放走此方法 surfaceDestroyed");
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Debug.mPrintLog(TAG+"surfaceCreated"+holder);
				// The display is attached only here, once the holder's surface exists.
				mediaPlayer.setDisplay(surfaceHolder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}
		});
		// 进度条
		TimerTask timerTaskS = new TimerTask() {
			@Override
			public void run() {
				// Runs every 3 seconds and asks hander to hide the bar while it is shown; tapping
				// the surface shows it again.
				if (isShow) {
					hander.sendEmptyMessage(0);
				}
			}
		};
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs every 100 ms and posts an update only while playing and while the user is
				// not pressing the bar, so the timer does not move the thumb under the user's
				// finger.
				if (mediaPlayer != null
						&& mediaPlayer.isPlaying()
						&& !playerSeekBar.isPressed()) {
					handlerProgress.sendEmptyMessage(0);
				}
			}
		};

		// This type is deprecated and ignored on newer Android versions.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		timer = new Timer();
		timer.schedule(timerTask, 0, 100);
		timerS = new Timer();
		timerS.schedule(timerTaskS, 0, 3000);
		surfaceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isShow = true;
				playerSeekBar.setVisibility(View.VISIBLE);
			}
		});
		isShow = true;
	}

	/**
	 * Restores full volume and clears MVideoPlayActivityManager.ivIsCheck; closeVoece sets that
	 * flag and mutes, so the flag tracks the mute state.
	 */
	public void openVoece() {
		MVideoPlayActivityManager.ivIsCheck = false;
		mediaPlayer.setVolume(1.0f, 1.0f);
	}

	public void closeVoece() {
		MVideoPlayActivityManager.ivIsCheck = true;
		mediaPlayer.setVolume(0.0f, 0.0f);
	}

	@SuppressLint("HandlerLeak")
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			if (isShow) {
				playerSeekBar.setVisibility(View.GONE);
				isShow = false;
			}
		}
	};

	/**
	 * Stops the player rather than pausing it, so it must be reset and prepared before it can play
	 * again. It then runs the skip path: restore volume, clear the play flag, upload a skip log,
	 * update the DB record, and show the fullscreen view or finish the activity.
	 */
	public void pause() {
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			openVoece();// 取消静音
			PubBean.getInstance().setNoPlayOk(false);// 跳过后解锁或回到界面不再继续播放
			if (!"".equals(myBeanData.getId())) {
				Debug.mPrintLog(TAG + " mz视频跳過 启动日志上传");
				LogCommitUtiles.commiVideoPlayTiaoGuo(myBeanData);
			}
			DBTool.getInstance(acts).updateState(myBeanData.getId(),DBTool.stateIsPlay, "" + myBeanData.getStyle(), DBTool.isDonw, true);
			
			if (constant.isNetworkAvailable(acts)) {
				String urls = myBeanData.getVdPich5Url();
				XXVideoQp vo = XXVideoQp.getInstance(acts, null, urls,null, myBeanData);
				vo.show();
				Debug.mPrintLog(TAG+"启动全屏功能展示视频结束后的全屏");
			} else {
				acts.finish();
				Debug.mPrintLog(TAG+"没有网络，无法播放视频结束时弹出全屏");
			}
		}
	}

	/*
	 * 暂停播放
	 */
	public void pauseScreeOFF() {
		// Only acts while the play flag set by playPath is true; the completion listener, a skip
		// and a failed play clear it.
		if (mediaPlayer != null&&PubBean.getInstance().getNoPlayOk()) {
			Debug.mPrintLog(TAG+"onUserPresent 锁屏暂停播放");
			// isPoase stays true afterwards, so later playPath calls only log. start() resumes
			// playback without clearing it.
			isPoase = true;
			mediaPlayer.pause();
		}
	}

	/*
	 * 开始播放
	 */
	public void start() {
		if (mediaPlayer != null&&PubBean.getInstance().getNoPlayOk()) {
			Debug.mPrintLog(TAG+"onUserPresent 开屏开始播放");
			mediaPlayer.start();
		}
	}

	/*
	 * 停止播放
	 */
	public void stop() {
		if (mediaPlayer != null) {
			// A stopped player needs reset and prepare, as in playPath, before it can play.
			mediaPlayer.stop();
		}
	}

	public void playPath(String path) {
		if (!isPoase) {
			Debug.mPrintLog(TAG+"playPath 开始播放");
			// The flag is set before prepare so that pauseScreeOFF and start act during this play.
			PubBean.getInstance().setNoPlayOk(true);
			try {
				if(mediaPlayer!=null){
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					// prepare() is synchronous, so onPrepared may start playback before this
					// returns; on an error the screen is closed.
					mediaPlayer.prepare();
				}
			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
				e.printStackTrace();
				// Clears the flag so that screen events do not try to resume a player that never
				// prepared.
				PubBean.getInstance().setNoPlayOk(false);
				acts.finish();
			}
		}else{
			Debug.mPrintLog(TAG+"暂停过");
		}
	}

	private static String TAG = "Player  ";
	private static Timer timer, timerS;
	private static SurfaceHolder.Callback surfaceCallback;
	private int videoWidth;
	private int videoHeight;
	private static Activity acts;
	public static boolean isFirst = false;
	/**
	 * These are instance fields, read by the callbacks through the Player that registered them.
	 */
	boolean isSurFace;
	boolean isfinish;
	private static Player myPlayer;
	public static MediaPlayer mediaPlayer;
	private static BeanData myBeanData;
	private static SeekBar playerSeekBar;
	private static boolean isShow;
	public static SurfaceHolder surfaceHolder;
	/**
	 * When true, otherMe skips the fullscreen view.
	 */
	public static boolean isPressTiao=false;

	boolean isPoase;

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Debug.mPrintLog(TAG+" 视频播放Changed  surfaceChanged");
	}
}
