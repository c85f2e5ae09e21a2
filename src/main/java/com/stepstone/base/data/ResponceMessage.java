/*
 * Holds a numeric code starting at 0 and its description starting empty; the no-argument setCode
 * and setCodeDescription overloads return the stored values.
 */
package com.stepstone.base.data;

public class ResponceMessage {
	
	private int code = 0;
	private String codeDescription = "";

	public ResponceMessage (){
		
	}
	
	public void setCode(int _code){
		code = _code;
	}
	
	public int setCode(){
		return code;
	}
	
	public void setCodeDescription(String _codeDescription){
		codeDescription = _codeDescription;
	}
	
	public String setCodeDescription(){
		return codeDescription;
	}
	
}
