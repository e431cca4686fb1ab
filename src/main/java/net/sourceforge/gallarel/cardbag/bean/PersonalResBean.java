/*
 * Mutable holder for a response message: message type, business code, response code, the request
 * code and identifier it answers, the card's ATS and application AID, device type, phone model and
 * the raw server response. Every field is a String that stays null until it is set, and toString
 * joins all ten as name: value pairs.
 */
package net.sourceforge.gallarel.cardbag.bean;

public class PersonalResBean {
	private String messageType;
	private String bizCode;
	private String resCode;
	private String bizRequestCode;
	private String bizRequestIdentify;
	/**
	 * The ATS and AID are kept as opaque strings; this class neither parses nor validates them.
	 */
	private String ats;
	private String appAid;
	private String deviceType;
	private String phoneModel;
	/**
	 * Whatever string the caller stores is kept exactly as given, with no parsing here.
	 */
	private String serverRes;
	
	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getBizCode() {
		return bizCode;
	}

	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getBizRequestCode() {
		return bizRequestCode;
	}

	public void setBizRequestCode(String bizRequestCode) {
		this.bizRequestCode = bizRequestCode;
	}

	public String getBizRequestIdentify() {
		return bizRequestIdentify;
	}

	public void setBizRequestIdentify(String bizRequestIdentify) {
		this.bizRequestIdentify = bizRequestIdentify;
	}

	public String getAts() {
		return ats;
	}

	public void setAts(String ats) {
		this.ats = ats;
	}

	public String getAppAid() {
		return appAid;
	}

	public void setAppAid(String appAid) {
		this.appAid = appAid;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getServerRes() {
		return serverRes;
	}

	public void setServerRes(String serverRes) {
		this.serverRes = serverRes;
	}


    /**
     * There is no class-name prefix or bracket, and unset fields print as null, for example
     * "messageType: x, bizCode: null, resCode: 00, ...".
     */
    @Override
	public String toString() {
		return "messageType: " + messageType + ", bizCode: " + bizCode
				+ ", resCode: " + resCode + ", bizRequestCode: "
				+ bizRequestCode + ", bizRequestIdentify: "
				+ bizRequestIdentify + ", ats: " + ats + ", appAid: " + appAid
				+ ", deviceType: " + deviceType + ", phoneModel: " + phoneModel
				+ ", serverRes: " + serverRes;
	}
    
	

}
