/*
 * Holds a list of file records as an array plus a count, alongside the request information.
 */
package cma.music;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 此接口主要对fileinInfo列表进行操作 <br/>
 * 查询文件、搜索文件等功能需要和文件基本信息打交道，所以要用到操作文件信息的方法。<br/>
 * 
 */
public class RetFilesInfo implements Serializable {
	private static final long serialVersionUID = 3970981886354338971L;
	/**
	 * 检索请求信息
	 */
	public RequestInfo request = null; // 请求信息
	/**
	 * 返回fileInfo信息
	 */
	public FileInfo[] fileInfos;
	/**
	 * 返回fileInfo数量
	 */
	private int count = 0;

	/**
	 * 得到文件信息数量
	 * 
	 * @return fileinfos数量
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 设置fileinfo数量
	 * 
	 * @param count 文本数量
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 设置文件信息列表
	 * 
	 * @param fileInfos fileinfos列表
	 */
	public void setFileInfos(List<FileInfo> fileInfos) {
		// Because size() is called on the argument, a null list throws. An empty list returns
		// early and keeps the previous array and count. The array is reused when its length equals
		// the new count, and entries are stored by reference.
		if (fileInfos.size() <= 0) {
			return;
		}
		count = fileInfos.size();
		if (this.fileInfos == null || this.fileInfos.length != count) {
			this.fileInfos = new FileInfo[count];
		}
		for (int i = 0; i < count; i++) {
			this.fileInfos[i] = fileInfos.get(i);
		}
	}

	/**
	 * 得到检索请求信息
	 * 
	 * @return requestinfo 检索请求信息
	 */
	public RequestInfo getRequestInfo() {
		return request;
	}

	/**
	 * 设置检索请求信息
	 * 
	 * @param requestInfo 检索请求信息
	 */
	public void setRequestInfo(RequestInfo requestInfo) {
		request = requestInfo;
	}

	/**
	 * 此方法是用于测试输出文件列表中的fileName信息
	 */
	public void printData() {
		// Prints the first count names, so a count set through setCount must not exceed the array
		// length.
		if (fileInfos == null || count <= 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			System.out.println(fileInfos[i].getFileName());
		}
	}

	/**
	 * Returns a new list built from the whole array regardless of count, so adding to or removing
	 * from the list does not affect this object.
	 */
	public ArrayList<FileInfo> getFileInfos() {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		if (fileInfos != null) {
			for (int i = 0; i < fileInfos.length; i++) {
				list.add(fileInfos[i]);
			}
		}
		return list;
	}
}
