/*
 * Holds a scalar grid as one flat float array in row-major order, latCount rows of lonCount
 * values, together with its bounds, steps, unit and display name. Latitude and longitude point
 * arrays are either set directly or derived on first request from the start value and step. The
 * byte size is derived from the value count. toRetGridArray2D reshapes the flat values into row
 * arrays for the two-dimensional form.
 */
package cma.music;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 接口用于请求格点标量数据内容获取
 */
public class RetGridScalar2D implements Serializable {
	private static final long serialVersionUID = 860558835648697094L;

	private RequestInfo requestInfo = null;

	/**
	 * 存放格点数据
	 */
	private float[] datas;
	/**
	 * 需要显示要素中文名
	 */
	private String userEleName = "";
	/**
	 * 单位
	 */
	private String units = "";
	private float startLat = 0;
	private float startLon = 0;
	private float endLat = 0;
	private float endLon = 0;
	private int latCount = 0;
	private int lonCount = 0;
	private float latStep = 0;
	private float lonStep = 0;

	private float[] lats;
	private float[] lons;

	/**
	 * Zero means not yet known; getByteSize fills it in from the value count.
	 */
	long byteSize = 0;

	public RequestInfo getRequestInfo() {
		return requestInfo;
	}

	public void setRequestInfo(RequestInfo requestInfo) {
		this.requestInfo = requestInfo;
	}

	public float[] getDatas() {
		return datas;
	}

	public void setDatas(float[] datas) {
		this.datas = datas;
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

	public float getStartLat() {
		return startLat;
	}

	public void setStartLat(float startLat) {
		this.startLat = startLat;
	}

	public float getStartLon() {
		return startLon;
	}

	public void setStartLon(float startLon) {
		this.startLon = startLon;
	}

	public float getEndLat() {
		return endLat;
	}

	public void setEndLat(float endLat) {
		this.endLat = endLat;
	}

	public float getEndLon() {
		return endLon;
	}

	public void setEndLon(float endLon) {
		this.endLon = endLon;
	}

	public int getLatCount() {
		return latCount;
	}

	public void setLatCount(int latCount) {
		this.latCount = latCount;
	}

	public int getLonCount() {
		return lonCount;
	}

	public void setLonCount(int lonCount) {
		this.lonCount = lonCount;
	}

	public float getLatStep() {
		return latStep;
	}

	public void setLatStep(float latStep) {
		this.latStep = latStep;
	}

	public float getLonStep() {
		return lonStep;
	}

	public void setLonStep(float lonStep) {
		this.lonStep = lonStep;
	}

	/**
	 * 获取纬度点数组
	 * 
	 * @return 纬度点数组
	 */
	public float[] getLats() {
		// The result is computed once and cached: startLat 20, latStep 0.5 and latCount 3 give 20,
		// 20.5, 21. Later changes to start, step or count are not reflected until setLats replaces
		// the array. With a zero step and no stored array, the method returns null.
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
	 * @param lats 纬度点数组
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
	 * @param lons 经度点数组
	 */
	public void setLons(float[] lons) {
		this.lons = lons;
	}

	public long getByteSize() {
		// Counts four bytes per float, so 100 values give 400. While datas is null the result
		// stays 0 and is recomputed on the next call. A nonzero value set through setByteSize
		// takes precedence over the derived one.
		if (byteSize == 0) {
			long t = 0;
			if (this.datas != null) {
				t = datas.length;
			}
			byteSize = t * 4;
		}
		return byteSize;
	}

	public void setByteSize(long byteSize) {
		this.byteSize = byteSize;
	}

	/**
	 * Copies the bounds, steps, counts, names and request information but not lats or lons, so the
	 * result's getLats and getLons rebuild points from start and step.
	 */
	public RetGridArray2D toRetGridArray2D() {
		RetGridArray2D result = new RetGridArray2D();
		result.setRequestInfo(this.requestInfo);
		result.setStartLat(this.startLat);
		result.setEndLat(this.endLat);
		result.setLatStep(this.latStep);
		result.setLatCount(this.latCount);

		result.setStartLon(this.startLon);
		result.setEndLon(this.endLon);
		result.setLonStep(this.lonStep);
		result.setLonCount(this.lonCount);
		result.setUserEleName(this.userEleName);
		result.setUnits(this.units);
		ArrayList<float[]> datas = new ArrayList<float[]>();
		// Value [i][j] is taken from flat index i*lonCount+j, so with lonCount 4, row 1 column 2
		// reads index 6. datas must hold at least latCount*lonCount values.
		for (int i = 0; i < this.latCount; i++) {
			float[] lonList = new float[this.lonCount];
			for (int j = 0; j < this.lonCount; j++) {
				lonList[j] = this.datas[i * (this.lonCount) + j];
			}
			datas.add(lonList);
		}
		result.setDatas(datas);
		return result;
	}

	protected void setLons(List<Float> lonList) {
		if (lonList != null) {
			int size = lonList.size();
			lons = new float[size];
			for (int i = 0; i < size; i++) {
				lons[i] = lonList.get(i);
			}
		}
	}

	public void setLats(List<Float> latList) {
		if (latList != null) {
			int size = latList.size();
			lats = new float[size];
			for (int i = 0; i < size; i++) {
				lats[i] = latList.get(i);
			}
		}
	}

	/**
	 * Unboxes each Float into a new array; a null list keeps the current values.
	 */
	public void setDatas(List<Float> datas) {
		if (datas != null) {
			int size = datas.size();
			this.datas = new float[size];
			for (int i = 0; i < size; i++) {
				this.datas[i] = datas.get(i);
			}
		}
	}
}
