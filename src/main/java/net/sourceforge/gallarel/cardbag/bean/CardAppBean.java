/*
 * Serializable record of one card application offered online. It holds the APK to install (id,
 * name, logo, version, size, download URL and package), the app's id, state and description, a
 * card logo, display flag data, and transaction id, type, state and feedback state. Every field is
 * a String that stays null until its setter runs, and no value is checked or converted.
 */
package net.sourceforge.gallarel.cardbag.bean;

import java.io.Serializable;

/**
 * Field names are snake case (apk_id) while most accessors are camel case (getApkId), so a mapper
 * that matches by field name sees different keys from one that matches by property name.
 */
public class CardAppBean implements Serializable {
	/**
	 * 专门用来存储APK在线业务信息
	 */
    private static final long serialVersionUID = 7342898593619933755L;
    
    private String apk_id;
    private String apk_name;
    private String apk_logo;
    private String apk_version;
    /**
     * Size is kept as text, so a caller must parse it before doing any arithmetic with it.
     */
    private String apk_size;
    private String apk_url;
    
    private String app_id;
    private String app_state;
    private String app_desc;
    private String card_logo;
    
    private String online_data;
    private String apk_package;
    
    /**
     * These transaction fields share their names with those in DingouRBean, but here they default
     * to null rather than to empty strings.
     */
    private String feedback_state;
    private String trans_id;
    private String trans_type;
    private String trans_state;


    
    private String noData;
    
    /**
     * The transaction accessors keep the underscore in their names (getTrans_id), unlike the apk
     * and app accessors further down.
     */
    public String getFeedback_state() {
		return feedback_state;
	}

	public void setFeedback_state(String feedback_state) {
		this.feedback_state = feedback_state;
	}

	public String getTrans_id() {
		return trans_id;
	}

	public void setTrans_id(String trans_id) {
		this.trans_id = trans_id;
	}

	public String getTrans_type() {
		return trans_type;
	}

	public void setTrans_type(String trans_type) {
		this.trans_type = trans_type;
	}

	public String getTrans_state() {
		return trans_state;
	}

	public void setTrans_state(String trans_state) {
		this.trans_state = trans_state;
	}
    
    public String getNoData() {
		return noData;
	}

	public void setNoData(String noData) {
		this.noData = noData;
	}

	public String getApkId() {
		return apk_id;
	}
    
    public void setApkId(String apk_id) {
		this.apk_id = apk_id;
	}

	public String getApkName() {
		return apk_name;
	}

	public void setApkName(String apk_name) {
		this.apk_name = apk_name;
	}

	/**
	 * 存储logo本地地址，或者网络地址
	 */
	public String getApkLogo() {
		return apk_logo;
	}

	public void setApkLogo(String apk_logo) {
		this.apk_logo = apk_logo;
	}

	public String getApkVersion() {
		return apk_version;
	}

	public void setApkVersion(String apk_version) {
		this.apk_version = apk_version;
	}

	public String getApkSize() {
		return apk_size;
	}

	public void setApkSize(String apk_size) {
		this.apk_size = apk_size;
	}
	
	public String getApkUrl() {
		return apk_url;
	}

	public void setApkUrl(String apk_url) {
		this.apk_url = apk_url;
	}
    
	/**
	 * 当手机在线，用来描述是否显示online图标，1表示显示，2不显示
	 * 当手机离线，用来描述是否显示offline图标，1表示显示，2不显示
	 */
	public String getOnlineData() {
		return online_data;
	}
	
	public void setOnlineData(String online_data) {
		this.online_data = online_data;
	}
    
	public String getAppId() {
		return app_id;
	}
	
	public void setAppId(String app_id) {
		this.app_id = app_id;
	}
    
	public String getAppState() {
		return app_state;
	}
	
	public void setAppState(String app_state) {
		this.app_state = app_state;
	}
    
	public String getCardLogo() {
		return card_logo;
	}

	/**
	 * 存储logo本地地址，或者网络地址
	 */
	public void setCardLogo(String card_logo) {
		this.card_logo = card_logo;
	}

	public String getAppDesc() {
		return app_desc;
	}

	public void setAppDesc(String app_desc) {
		this.app_desc = app_desc;
	}
	
	public String getApkPackage() {
		return apk_package;
	}

	public void setApkPackage(String apk_package) {
		this.apk_package = apk_package;
	}
}
