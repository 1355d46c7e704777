/*
 * Holds one answer from the update server: whether the check succeeded, the download url with its
 * md5 and version code vc, isNecessary and the updateintro text, and an error code with its
 * message. It is a plain bean whose getters and setters do no checks or conversions.
 */
package com.cyledor.util;

/**
 * 更新服务器返回的版本信息
 */
public class Version {
	private boolean success;
	private String md5;
	private String url;
	private int vc;
	/**
	 * isNecessary and errorCode are kept as strings, not as a boolean and a number.
	 */
	private String isNecessary;
	private String updateintro;
	private String errorCode;
	private String errorInfo;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVc() {
		return vc;
	}

	public void setVc(int vc) {
		this.vc = vc;
	}

	public String getIsNecessary() {
		return isNecessary;
	}

	public void setIsNecessary(String isNecessary) {
		this.isNecessary = isNecessary;
	}

	public String getUpdateintro() {
		return updateintro;
	}

	public void setUpdateintro(String updateintro) {
		this.updateintro = updateintro;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
