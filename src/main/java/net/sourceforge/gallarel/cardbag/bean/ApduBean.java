/*
 * Serializable holder for one APDU command string, its index, and the list of response codes that
 * count as normal for that command.
 */
package net.sourceforge.gallarel.cardbag.bean;

import java.io.Serializable;
import java.util.List;

public class ApduBean implements Serializable {
	private static final long serialVersionUID = 1131461062252634350L;
	private String apduIndex;
	private String apdu;
	/**
	 * This is null until it is set. The setter stores the caller's list reference itself, so any
	 * later changes the caller makes to that list show up here.
	 */
	private List<String> normalResponseCodeList;

	public String getApdu() {
		return apdu;
	}

	public void setApdu(String apdu) {
		this.apdu = apdu;
	}

	public String getApduIndex() {
		return apduIndex;
	}

	public void setApduIndex(String apduIndex) {
		this.apduIndex = apduIndex;
	}

	public List<String> getNormalResponseCodeList() {
		return normalResponseCodeList;
	}

	public void setNormalResponseCodeList(List<String> normalResponseCodeList) {
		this.normalResponseCodeList = normalResponseCodeList;
	}
}
