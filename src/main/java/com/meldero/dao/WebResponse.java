/*
 * Envelope for a web service reply: two result lists, paging data (whether a next page exists and
 * its link), a status code, a status flag and an error message. Every field carries Gson's
 * @Expose, so all of them stay in when Gson is set to use exposed fields only.
 */
package com.meldero.dao;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class WebResponse {


	@Expose
	private ArrayList<ReturnObject> ReturnObject = new ArrayList<>();
	@Expose
	private ArrayList<notificationAPIModel> notificationAPIModel = new ArrayList<>();

	public List<com.meldero.dao.notificationAPIModel> getNotificationAPIModel() {
		return notificationAPIModel;
	}

	public void setNotificationAPIModel(ArrayList<com.meldero.dao.notificationAPIModel> notificationAPIModel) {
		this.notificationAPIModel = notificationAPIModel;
	}

	public Boolean getIsNextPageExists() {
		return IsNextPageExists;
	}

	public void setIsNextPageExists(Boolean isNextPageExists) {
		IsNextPageExists = isNextPageExists;
	}

	public String getNextPageLink() {
		return NextPageLink;
	}

	public void setNextPageLink(String nextPageLink) {
		NextPageLink = nextPageLink;
	}

	@Expose
	private Boolean IsNextPageExists;
	@Expose
	private String NextPageLink;

	/**
	 * Boxed types stay null when unset, and unboxing a null StatusCode or ResponseStatus throws
	 * NullPointerException.
	 */
	@Expose
	private Integer StatusCode;
	@Expose
	private Boolean ResponseStatus;
	/**
	 * Typed Object so any value fits; callers must check its runtime type.
	 */
	@Expose
	private Object ErrorMessage;

	public Integer getStatusCode() {
		return StatusCode;
	}

	public void setStatusCode(Integer statusCode) {
		StatusCode = statusCode;
	}

	public Boolean getResponseStatus() {
		return ResponseStatus;
	}

	public void setResponseStatus(Boolean responseStatus) {
		ResponseStatus = responseStatus;
	}

	public Object getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(Object errorMessage) {
		ErrorMessage = errorMessage;
	}

	public ArrayList<ReturnObject> getReturnObject() {
		return ReturnObject;
	}

	public void setReturnObject(ArrayList<ReturnObject> returnObject) {
		this.ReturnObject = returnObject;
	}
}
