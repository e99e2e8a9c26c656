/*
 * Holds the return code and message of a gateway JSON error reply; until set, they keep the Java
 * defaults 0 and null.
 */
package cma.music;

/**
 * 网关返回的JSON错误信息，由fastjson通过setter填充
 */
public class RetGetway {
	private int returnCode;
	private String returnMessage;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}
}
