/*
 * Carries the outcome of one service call: an error code (0 is success), a message, the row and
 * column counts, and request timing. DataFormatChange copies it into and out of the protobuf
 * messages, so a value set on one side, such as requestTime, is read back unchanged on the other.
 * The clients put -10001 here for errors they find themselves.
 */
package cma.music;

import java.io.Serializable;

/**
 * 服务请求信息：错误码、错误信息、行列数与请求的时间 <br/>
 * errorCode and errorMessage are public, since the clients read and write them directly. The
 * strings start as "", because the protobuf setters reject null.
 */
public class RequestInfo implements Serializable {
	private static final long serialVersionUID = 4172850936475112330L;
	/**
	 * 错误码，0表示成功
	 */
	public int errorCode = 0;
	/**
	 * 错误信息
	 */
	public String errorMessage = "";
	/**
	 * For a store call rowCount reports what was stored, for example 6 for a 2 by 3 grid. For a
	 * query it gives the size of the returned table.
	 */
	private int rowCount = 0;
	private int colCount = 0;
	private int takeTime = 0;
	private String requestParams = "";
	private String requestElems = "";
	/**
	 * These are long, so a 13-digit value like the 1700000000123 the tests use fits; an int would
	 * overflow past about 2.1 billion.
	 */
	private long requestTime = 0;
	private long responseTime = 0;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getColCount() {
		return colCount;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

	public int getTakeTime() {
		return takeTime;
	}

	public void setTakeTime(int takeTime) {
		this.takeTime = takeTime;
	}

	public String getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(String requestParams) {
		this.requestParams = requestParams;
	}

	public String getRequestElems() {
		return requestElems;
	}

	public void setRequestElems(String requestElems) {
		this.requestElems = requestElems;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	public long getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}
}
