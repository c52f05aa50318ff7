/*
 * Holds one push notification entry as public string fields plus a Long timestamp, filled through
 * the constructor and read through getters.
 */
package com.rentalix.common;

public class PushItem{

	/**
	 * All fields are public, so callers may bypass the getters and set or clear them directly.
	 */
	public String idx;
	public String type;
	public String pushtype;
	public String pushidx;
	public String message;
	public Long date;
	public String read;
	
	public String getIdx() {
		return idx;
	}
	public String getType() {
		return type;
	}
	public String getPushtype() {
		return pushtype;
	}
	public String getPushidx() {
		return pushidx;
	}
	
	public String getMessage() {
		return message;
	}
	
	public Long getDate() {
		return date;
	}
	public String getRead() {
		return read;
	}
	
	public void setIdx() {
		this.idx = idx;
	}
	public void setType() {
		this.type = type;
	}
	public void setPushtype() {
		this.pushtype = pushtype;
	}
	
	public void setPushidx() {
		this.pushidx = pushidx;
	}
	
	public void setMessage() {
		this.message = message;
	}
	
	public void setDate() {
		this.date = date;
	}
	
	public void setRead() {
		this.read = read;
	}
	
	/** Value Constructor **/
	public PushItem(String idx, String type, String pushtype, String pushidx, String message, long date, String read){
		this.idx = idx ;
		this.type = type;  
		this.pushtype = pushtype;
		this.pushidx = pushidx; 
		this.message = message;  
		// The primitive long argument is boxed here, so date is non-null right after construction
		// even though the field type allows null.
		this.date = date;		
		this.read = read;
	}
	
}
