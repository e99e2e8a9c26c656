/*
 * Wraps a named byte buffer together with the request information of the call that produced it.
 * The setter copies the bytes into the object's own buffer, and the request getter never returns
 * null.
 */
package cma.music;

import java.io.Serializable;

/**
 * 
 * 此接口主要对字节数组操作 规约文件、空间几何对象等信息需要文本数据操作。此功能接口方法就是用来对文件数据进行操作，方便获取数据。
 * <br/>
 * 
 */
public class RetDataBlock implements Serializable {
	private static final long serialVersionUID = 232379938691720795L;
	/**
	 * 名称
	 */
	private String dataName;
	/**
	 * 二进制数组数据
	 */
	private byte[] byteArray;
	/**
	 * 服务请求获取的请求信息
	 */
	private RequestInfo requestInfo = null;

	public RetDataBlock() {
		this.setDataName("");
	}

	/**
	 * 获取数据名称
	 * 
	 * @return 数据名称
	 */
	public String getDataName() {
		return dataName;
	}

	/**
	 * 设置数据名称
	 * 
	 * @param dataName 数据名称
	 */
	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	/**
	 * 获取文件的字节数据
	 * 
	 * @return 文件的字节数据
	 */
	public byte[] getByteArray() {
		return byteArray;
	}

	/**
	 * 设置文件的字节数据
	 * 
	 * @param byteArray 文件的字节数据
	 */
	public void setByteArray(byte[] byteArray) {
		// A null argument is ignored. Otherwise the bytes are copied, reusing the current buffer
		// when its length matches, so later changes to the caller's array do not reach this
		// object.
		if (byteArray != null) {
			int len = byteArray.length;
			if (this.byteArray == null || this.byteArray.length != len) {
				this.byteArray = new byte[len];
			}
			System.arraycopy(byteArray, 0, this.byteArray, 0, len);
		}
	}

	/**
	 * 获取服务请求信息
	 * 
	 * @return 服务请求信息
	 */
	public RequestInfo getRequestInfo() {
		// When no RequestInfo is stored, a placeholder carrying an error message and code is
		// created and kept, so callers can check the error fields instead of handling null.
		if (requestInfo == null) {
			requestInfo = new RequestInfo();
			requestInfo.errorMessage = "Error,RequestInfo is null";
			requestInfo.errorCode = -10002; // 错误
		}
		return requestInfo;
	}

	/**
	 * 设置服务请求信息
	 * 
	 * @param requestInfo 服务请求信息
	 */
	public void setRequestInfo(RequestInfo requestInfo) {
		this.requestInfo = requestInfo;
	}
}
