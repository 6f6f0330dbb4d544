/*
 * Holds one shared, lazily created instance that caches ad data by numeric type code: lists of
 * BeanData for codes 7, 4 and 6, a playable flag for codes 7, 4, 6 and 1, plus one show-ad flag
 * and one video BeanData. Setters and getters are matched by code, so a value written under one
 * code is read back only under that same code.
 */
package yw.mz.game.b.xx.model;

import java.util.List;

import yw.mz.game.b.net.jsons.bean.BeanData;

public class PublicBean {

	private static String TAG = "PubBean   ";
	private static PublicBean beanData;
	private static List<BeanData> listDataCP;
	private static List<BeanData> listDataKP;
	private static List<BeanData> listDataQP;
	public static int type = 0;
	public static boolean isFinish = false;
	private boolean isShowAbleCP;
	private boolean isShowAbleKP;
	private boolean isShowAbleQP;
	
	private boolean isShowAd;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PublicBean getInstance() {
		if (beanData == null) {
			beanData = new PublicBean();
		}
		return beanData;
	}
	
	private PublicBean() {
		
	}
	
	/**
	 * Any code other than 7, 4 or 6 is ignored, so the list is dropped without error.
	 */
	public void setListData(List<BeanData> list, int type){
		if (type == 7) {
			listDataCP = list;
		}
		if (type == 4) {
			listDataQP = list;
		}
		if (type == 6) {
			listDataKP = list;
		}
	}
	
	/**
	 * Returns null for a code without a list, and also for a known code whose list was never set.
	 */
	public List<BeanData> getListData(int type) {
		if (type == 7) {
			return PublicBean.listDataCP;
		} else if (type == 4) {
			return listDataQP;
		} else if (type == 6) {
			return listDataKP;
		}
		return null;
	}
	
	/**
	 * Code 1 has a flag here but no list in setListData; other unknown codes are ignored.
	 */
	public void setIsPlayAble(boolean isPlayAble,int type){
		if (type == 7) {
			isShowAbleCP = isPlayAble;
		}
		if (type == 4) {
			isShowAbleQP = isPlayAble;
		}
		if (type == 6) {
			isShowAbleKP = isPlayAble;
		}
		if (type == 1) {
			misPlayAble = isPlayAble;
		}
	}
	
	/**
	 * An unknown code reads as false, the same as a flag that was never set.
	 */
	public boolean getIsPlayAble(int type ){
		if (type == 7) {
			return isShowAbleCP;
		} else if (type == 4) {
			return isShowAbleQP;
		} else if (type == 6) {
			return isShowAbleKP;
		} else if (type == 1) {
			return misPlayAble;
		}
		return false;
	}

	//video 
	private boolean misPlayAble;
	private BeanData videoBeanData;
	
	public boolean isShowAd() {
		return isShowAd;
	}

	public void setShowAd(boolean isShowAd) {
		this.isShowAd = isShowAd;
	}
	
	public BeanData getVideoBeanData() {
		return videoBeanData;
	}

	public void setVideoBeanData(BeanData videoBeanData) {
		this.videoBeanData = videoBeanData;
	}	
	
}
