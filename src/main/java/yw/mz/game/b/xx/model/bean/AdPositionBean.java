/*
 * Looks up ad positions by id in a static list supplied through setmList, reporting whether a
 * position exists and whether its status string is "0", meaning open. The object from getInstance
 * carries no data of its own; every lookup reads the shared static list.
 */
package yw.mz.game.b.xx.model.bean;

import java.util.ArrayList;

import yw.mz.game.b.log.Debug;

public class AdPositionBean {


	private String TAG = "AdPositionBean   ";
	private static AdPositionBean mAdisStartStateBean;
	private String status;//0为开启广告，1为关闭广告
	private String id;
	public static boolean isLoadData = false;
	
	private static ArrayList<AdPositionBean> mList;

	public AdPositionBean(String status, String id) {
		super();
		this.status = status;
		this.id = id;
	}
	
	public AdPositionBean() {
		super();
	
	}
	
	public static AdPositionBean getInstance(){
		if (mAdisStartStateBean == null) {
			mAdisStartStateBean = new AdPositionBean();
		}
		return mAdisStartStateBean;
		
	}
	
	/**
	 * 判断是否某种广告打开
	 * @param style
	 * 里面填写id
	 * @return
	 */
	public boolean isOpenThisStyle(String style){
		// Returns true only when a matching entry exists and its status is exactly "0"; a missing
		// entry or any other status gives false.
		AdPositionBean bean = isHaveOrOpen(style);
		//0为开启广告，1为关闭广告 
		if (bean != null && "0".equals(bean.getStatus())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 判断是否某种广告 有
	 * @param stye
	 * @return
	 * true 有
	 */
	public boolean isHave(String stye){
		// True whenever an entry with this id exists, whatever its status.
		if (isHaveOrOpen(stye)!=null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null for a null or empty id, or for a null or empty list; when ids repeat, the first
	 * match in list order wins.
	 */
	private AdPositionBean isHaveOrOpen(String stye){
		if(stye == null || "".equals(stye)){
			Debug.mPrintLog(TAG+" 广告位置不能为空");
			return null;
		}
		if (mList == null) {
			Debug.mPrintLog(TAG+" 广告位置没有下发");
			return null;
		}
		if (mList == null || mList.size() == 0) {
			return null;
		}
		for (int i = 0; i < mList.size(); i++) {
			if(stye.equals(mList.get(i).getId())){
				return mList.get(i);
			}
		}
		
		return null;
	}
	
	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public static ArrayList<AdPositionBean> getmList() {
		return mList;
	}


	public  static void setmList(ArrayList<AdPositionBean> mList) {
		AdPositionBean.mList = mList;
	}

	
}
