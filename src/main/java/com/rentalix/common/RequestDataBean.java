/*
 * Carries a string-to-string parameter map and an action page name together as one request
 * description.
 */
package com.rentalix.common;

import java.util.HashMap;

public class RequestDataBean {

  private HashMap<String, String> mHsRequestParam = null;
  
  private String mStrActionPageName = null;
  
  /**
   * Starts with an empty map and an empty name, so the getters return non-null values until a
   * setter is given null.
   */
  public RequestDataBean() {
  	setRequestParam(new HashMap<String, String>());
  	setActionPageName("");
  }
  
  public void setRequestParam(HashMap<String, String> hsRequestParam) {
  	this.mHsRequestParam = hsRequestParam;
  }
  
  public HashMap<String, String> getRequestParam() {
  	return this.mHsRequestParam;
  }
  
  public void setActionPageName(String strActionPageName) {
  	this.mStrActionPageName = strActionPageName;
  }
  
  public String getActionPageName() {
  	return mStrActionPageName;
  }
}
