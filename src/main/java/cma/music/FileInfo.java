/*
 * Holds one file's metadata as public fields with matching accessors, and renders it two ways: a
 * comma-joined summary and a space-separated display line that also carries the attachment names.
 * Neither rendering includes savePath.
 */
package cma.music;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 文件信息对象类，用来下载文件时获取的文件信息 <br/>
 * 
 */
public class FileInfo implements Serializable {
	private static final long serialVersionUID = 19033976314513026L;
	/**
	 * 文件名
	 */
	public String fileName = "";
	/**
	 * 文件存储路径
	 */
	public String savePath = "";
	/**
	 * 文件后缀
	 */
	public String suffix = "";
	/**
	 * 文件大小
	 */
	public int size = 0;
	/**
	 * 文件地址
	 */
	public String fileUrl = "";
	/**
	 * 图片预览信息
	 */
	public String imgBase64 = "";
	/**
	 * 附属文件包括消息图片文件、jpg文件等。
	 */
	public String[] attributes;

	/**
	 * Joins name, suffix, size, URL and preview with commas and leaves out savePath and
	 * attributes; for example "a", "txt", 10, "u", "p" gives "a,txt,10,u,p".
	 */
	public String getStringArray() {
		return fileName + "," + suffix + "," + size + "," + fileUrl + ","
				+ imgBase64;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getImgBase64() {
		return imgBase64;
	}

	public void setImgBase64(String imgBase64) {
		this.imgBase64 = imgBase64;
	}

	public String[] getAttributes() {
		return attributes;
	}

	/**
	 * Copies the list into a fresh array of the same length. A null list leaves any earlier array
	 * in place rather than clearing it.
	 */
	public void setAttributes(List<String> attributes) {
		if (attributes != null) {
			int size = attributes.size();
			this.attributes = new String[size];
			for (int i = 0; i < size; i++) {
				this.attributes[i] = attributes.get(i);
			}
		}
	}

	/**
	 * 
	 * 将fileInfo的信息转换为字符串用于显示
	 * 
	 * @return fileInfo的字符串文本
	 */
	public String createTextContent() {
		String line = "";
		line += fileName + " ";
		line += suffix + " ";
		line += size + " ";
		line += fileUrl + " ";
		line += imgBase64;
		// Attributes are optional. Each one is appended after a single space, so ["x","y"] adds "
		// x y" before the closing newline.
		if (attributes != null) {
			for (int j = 0; j < attributes.length; j++) {
				line += " " + attributes[j];
			}
		}

		return line + "\n";
	}
}
