package cma.music;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 该类主要用来存放格点要素数据 <br/>
 *
 *
 */
public class RetGridArray2D implements Serializable {
	private static final long serialVersionUID = 8269993518539494655L;
	/**
	 * 请求信息
	 */
	public RequestInfo request; // 请求信息
	/**
	 * 起始纬度
	 */
	public float startLat = 0; // 起始纬度
	/**
	 * 起始经度
	 */
	public float startLon = 0; // 起始经度
	/**
	 * 终止纬度
	 */
	public float endLat = 0; // 终止纬度
	/**
	 * 终止经度
	 */
	public float endLon = 0; // 终止经度
	/**
	 * 纬度网格数
	 */
	public int latCount = 0; // 纬度网格数
	/**
	 * 经度网格数
	 */
	public int lonCount = 0; // 经度网格数
	/**
	 * 纬向网格间隔
	 */
	public float latStep = 0; // 纬向网格间隔
	/**
	 * 经向网格间隔
	 */
	public float lonStep = 0; // 经向网格间隔
	/**
	 * 格点值
	 */
	public float data[][];
	/**
	 *单位
	 */
	private String units = "";
	/**
	 * 要素中文名
	 */
	private String userEleName = "";

	/**
	 * 纬度点该组数组大小应为latCount
	 */
	private float[] lats;

	/**
	 * 经度点该组数组大小应为lonCount
	 */
	private float[] lons;

	/**
	 * 设置格点数据
	 *
	 */
	public void setDatas(List<float[]> datas) {
		// Rows are stored as the given arrays, and the column count comes from the first row.
		// latCount and lonCount are not updated here.
		if (datas == null || datas.size() == 0) {
			return;
		}
		int row = datas.size();
		int col = datas.get(0).length;
		data = new float[row][col];
		int i = 0;
		for (float[] line : datas) {
			data[i] = line;
			i++;
		}
	}

	/**
	 * 获取起始纬度
	 *
	 * @return 起始纬度
	 */
	public float getStartLat() {
		return startLat;
	}

	/**
	 * 设置起始纬度
	 *
	 * @param startLat
	 *            起始纬度
	 */
	public void setStartLat(float startLat) {
		this.startLat = startLat;
	}

	/**
	 * 获取起始经度
	 *
	 * @return 起始经度
	 */
	public float getStartLon() {
		return startLon;
	}

	/**
	 * 设置起始经度
	 *
	 * @param startLon
	 *            起始经度
	 */
	public void setStartLon(float startLon) {
		this.startLon = startLon;
	}

	/**
	 * 获取终止纬度
	 *
	 * @return 终止纬度
	 */
	public float getEndLat() {
		return endLat;
	}

	/**
	 * 设置终止纬度
	 *
	 * @param endLat
	 *            终止纬度
	 */
	public void setEndLat(float endLat) {
		this.endLat = endLat;
	}

	/**
	 * 获取终止经度
	 *
	 * @return 终止经度
	 */
	public float getEndLon() {
		return endLon;
	}

	/**
	 * 设置终止经度
	 *
	 * @param endLon
	 *            终止经度
	 */
	public void setEndLon(float endLon) {
		this.endLon = endLon;
	}

	/**
	 * 获取纬度网格数
	 *
	 * @return 纬度网格数
	 */
	public int getLatCount() {
		return latCount;
	}

	/**
	 * 设置纬度网格数
	 */
	public void setLatCount(int latCount) {
		this.latCount = latCount;
	}

	/**
	 * 获取经度网格数
	 *
	 * @return 经度网格数
	 */
	public int getLonCount() {
		return lonCount;
	}

	/**
	 * 设置经度网格数
	 *
	 * @param lonCount
	 *            经度网格数
	 */
	public void setLonCount(int lonCount) {
		this.lonCount = lonCount;
	}

	/**
	 * 获取纬度的网格间隔
	 *
	 * @return 纬度的网格间隔
	 */
	public float getLatStep() {
		return latStep;
	}

	/**
	 * 设置纬度的网格间隔
	 *
	 * @param latStep
	 *            纬度的网格间隔
	 */
	public void setLatStep(float latStep) {
		this.latStep = latStep;
	}

	/**
	 * 获取经度的网格间隔
	 *
	 * @return 经度的网格间隔
	 */
	public float getLonStep() {
		return lonStep;
	}

	/**
	 * 设置经度的网格间隔
	 *
	 * @param lonStep
	 *            经度的网格间隔
	 */
	public void setLonStep(float lonStep) {
		this.lonStep = lonStep;
	}

	/**
	 * 获取请求信息
	 *
	 * @return 请求信息
	 */
	public RequestInfo getRequestInfo() {
		return request;
	}

	/*
	 * 设置请求信息
	 */
	public void setRequestInfo(RequestInfo requestInfo) {
		this.request = requestInfo;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getUserEleName() {
		return userEleName;
	}

	public void setUserEleName(String userEleName) {
		this.userEleName = userEleName;
	}

	/**
	 * 获取纬度点数组
	 *
	 * @return 返回纬度点数组
	 */
	public float[] getLats() {
		// Built only when no array was set and latStep is nonzero, then cached. Later changes to
		// startLat, latStep or latCount do not alter it until setLats(null). For example, startLat
		// 20, latStep 0.5 and latCount 3 give 20, 20.5, 21. With latStep 0 this returns null
		// unless an array was set.
		if (lats == null && this.latStep != 0) {
			lats = new float[this.latCount];
			for (int i = 0; i < this.latCount; i++) {
				lats[i] = this.startLat + i * latStep;
			}
		}
		return lats;
	}

	/**
	 * 设置纬度点数组
	 *
	 * @param lats
	 *            纬度点数组
	 */
	public void setLats(float[] lats) {
		this.lats = lats;
	}

	/**
	 * 获取经度点数组
	 *
	 * @return 经度点数组
	 */
	public float[] getLons() {
		// Same rule as getLats, using startLon, lonStep and lonCount.
		if (lons == null && this.lonStep != 0) {
			lons = new float[this.lonCount];
			for (int i = 0; i < this.lonCount; i++) {
				lons[i] = this.startLon + i * lonStep;
			}
		}
		return lons;
	}

	/**
	 * 设置经度点数组
	 *
	 * @param lons
	 *            经度点数组
	 */
	public void setLons(float[] lons) {
		this.lons = lons;
	}

	/**
	 * Copies the list, and a null list keeps the current array. The array length follows the list,
	 * not lonCount.
	 */
	protected void setLons(List<Float> lonList) {
		if (lonList == null) {
			return;
		}
		int size = lonList.size();
		lons = new float[size];
		for (int i = 0; i < size; i++) {
			lons[i] = lonList.get(i);
		}
	}

	/**
	 * Copies the list, and a null list keeps the current array. The array length follows the list,
	 * not latCount.
	 */
	protected void setLats(List<Float> latList) {
		if (latList == null) {
			return;
		}
		int size = latList.size();
		lats = new float[size];
		for (int i = 0; i < size; i++) {
			lats[i] = latList.get(i);
		}
	}

	/**
	 * datas is flat and row-major: with lonCount 4, data[1][2] is datas.get(6). The latCount and
	 * lonCount fields are not updated.
	 */
	protected void setDatas(List<Float> datas, int latCount, int lonCount) {
		if (datas == null || datas.size() == 0) {
			return;
		}

		data = new float[latCount][lonCount];
		for (int i = 0; i < latCount; i++) {
			for (int j = 0; j < lonCount; j++) {
				data[i][j] = datas.get(i * lonCount + j);
			}
		}
	}

	protected ArrayList<float[]> getDatas() {
		ArrayList<float[]> datas = new ArrayList<float[]>();
		if (data != null) {
			for (float[] line : data) {
				datas.add(line);
			}
		}
		return datas;
	}
}
