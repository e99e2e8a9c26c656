package cma.music;

import java.io.Serializable;

/**
 *
 * 该类用来存放格点矢量要素 <br/>
 *
 */
public class RetGridVector implements Serializable {
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -5458232421553745325L;
	/**
	 * 请求信息
	 */
	private RequestInfo requestInfo = null;
	/**
	 * u数据
	 */
	private float[] u_datas;
	/**
	 * v数据
	 */
	private float[] v_datas;
	/**
	 * 纬度点该组数组大小应为latCount
	 */
	private float[] lats;

	/**
	 * 经度点该组数组大小应为lonCount
	 */
	private float[] lons;
	/**
	 *u要素名称
	 */
	private String u_EleName = "";
	/**
	 * v要素名称
	 */
	private String v_EleName = "";
	/**
	 * 单位
	 */
	private String units = "";
	/**
	 * 起始纬度
	 */
	private float startLat = 0;
	/**
	 * 起始经度
	 */
	private float startLon = 0;
	/**
	 * 结束纬度
	 */
	private float endLat = 0;
	/**
	 * 结束经度
	 */
	private float endLon = 0;
	/**
	 * 纬度个数
	 */
	private int latCount = 0;
	/**
	 * 经度个数
	 */
	private int lonCount = 0;
	/**
	 * 纬度值间隔
	 */
	private float latStep = 0;
	/**
	 * 经度值间隔
	 */
	private float lonStep = 0;
	/**
	 * 起始时间
	 */
	private float[] times;
	/**
	 * 等级
	 */
	private float[] levels;
	/**
	 * 格点数形状
	 */
	private int[] shape;

	/**
	 * 得到服务请求信息
	 *
	 * @return 服务请求信息
	 */
	public RequestInfo getRequestInfo() {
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

	/**
	 * 得到格点矢量数据u数据
	 *
	 * @return u要素数据数组
	 */
	public float[] getU_datas() {
		return u_datas;
	}

	/**
	 * 设置格点矢量数据u数据
	 *
	 * @param datas 格点矢量数据u数据
	 */
	public void setU_datas(float[] datas) {
		this.u_datas = datas;
	}

	/**
	 * 得到格点矢量数据v数据
	 *
	 * @return v要素数据数组
	 */
	public float[] getV_datas() {
		return v_datas;
	}

	/**
	 * 设置格点矢量数据v数据
	 *
	 * @param datas 格点矢量数据v数据
	 */
	public void setV_datas(float[] datas) {
		this.v_datas = datas;
	}

	/**
	 * 获取纬度点数组
	 * 
	 * @return 返回纬度点数组
	 */
	public float[] getLats() {
		// Built only when no array was set and latStep is nonzero, then cached. Changing startLat,
		// latStep or latCount afterwards has no effect until setLats(null). For example, startLat
		// 10, latStep 2 and latCount 3 give 10, 12, 14.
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
	 * @param lons 经度点数组
	 */
	public void setLons(float[] lons) {
		this.lons = lons;
	}

	/**
	 * 得到单位
	 *
	 * @return 单位
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * 设置单位
	 *
	 * @param units 单位
	 */
	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * 得到u要素名字
	 *
	 * @return u要素名字
	 */
	public String getU_EleName() {
		return u_EleName;
	}

	/**
	 * 设置u要素名字
	 *
	 * @param eleName u要素名字
	 */
	public void setU_EleName(String eleName) {
		u_EleName = eleName;
	}

	/**
	 * 得到v要素名字
	 *
	 * @return v要素名字
	 */
	public String getV_EleName() {
		return v_EleName;
	}

	/**
	 * 设置v要素名字
	 *
	 * @param eleName v要素名字
	 */
	public void setV_EleName(String eleName) {
		v_EleName = eleName;
	}

	/**
	 * 得到开始纬度
	 *
	 * @return 开始纬度
	 */
	public float getStartLat() {
		return startLat;
	}

	/**
	 * 设置开始纬度
	 *
	 * @param startLat 开始纬度
	 */
	public void setStartLat(float startLat) {
		this.startLat = startLat;
	}

	/**
	 * 得到开始经度
	 *
	 * @return 开始经度
	 */
	public float getStartLon() {
		return startLon;
	}

	/**
	 * 设置开始经度
	 *
	 * @param startLon 开始经度
	 */
	public void setStartLon(float startLon) {
		this.startLon = startLon;
	}

	/**
	 * 得到结束纬度
	 *
	 * @return 结束纬度
	 */
	public float getEndLat() {
		return endLat;
	}

	/**
	 * 设置结束纬度
	 *
	 * @param endLat 结束纬度
	 */
	public void setEndLat(float endLat) {
		this.endLat = endLat;
	}

	/**
	 * 得到结束经度
	 *
	 * @return 结束经度
	 */
	public float getEndLon() {
		return endLon;
	}

	/**
	 * 设置结束经度
	 *
	 * @param endLon 结束经度
	 */
	public void setEndLon(float endLon) {
		this.endLon = endLon;
	}

	/**
	 * 得到纬度个数
	 *
	 * @return 纬度个数
	 */
	public int getLatCount() {
		return latCount;
	}

	/**
	 * 设置纬度个数
	 *
	 * @param count 纬度个数
	 */
	public void setLatCount(int count) {
		latCount = count;
	}

	/**
	 * 得到经度个数
	 *
	 * @return 经度个数
	 */
	public int getLonCount() {
		return lonCount;
	}

	/**
	 * 设置经度个数
	 *
	 * @param count 经度个数
	 */
	public void setLonCount(int count) {
		lonCount = count;
	}

	/**
	 * 得到纬度的间隔值
	 *
	 * @return 纬度的间隔值
	 */
	public float getLatStep() {
		return latStep;
	}

	/**
	 * 设置纬度的间隔值
	 *
	 * @param latStep 纬度的间隔值
	 */
	public void setLatStep(float latStep) {
		this.latStep = latStep;
	}

	/**
	 * 得到经度间隔值
	 *
	 * @return 经度的间隔值
	 */
	public float getLonStep() {
		return lonStep;
	}

	/**
	 * 设置经度的间隔值
	 *
	 * @param lonStep 经度的间隔值
	 */
	public void setLonStep(float lonStep) {
		this.lonStep = lonStep;
	}

	/**
	 * 得到格点矢量的起始时间
	 *
	 * @return 起始时间
	 */
	public float[] getTimes() {
		return times;
	}

	/**
	 * 设置格点矢量的起始时间
	 *
	 * @param times 起始时间
	 */
	public void setTimes(float[] times) {
		this.times = times;
	}

	/**
	 * 得到格点矢量的等级
	 *
	 * @return 等级
	 */
	public float[] getLevels() {
		return levels;
	}

	/**
	 * 设置格点矢量的等级
	 *
	 * @param levels 等级
	 */
	public void setLevels(float[] levels) {
		this.levels = levels;
	}

	/**
	 * 得到格点矢量值形状
	 *
	 * @return 形状
	 */
	public int[] getShape() {
		return shape;
	}

	/**
	 * 设置格点矢量的形状
	 *
	 * @param shape 形状
	 */
	public void setShape(int[] shape) {
		this.shape = shape;
	}

	/**
	 * Carries over the request, u and v data, grid bounds, counts, steps, names and units. lats,
	 * lons, times, levels and shape are not carried over, so the result has to derive any point
	 * arrays it needs from start and step.
	 */
	public RetGridVector2D toRetGridVector2D() {
		RetGridVector2D result = new RetGridVector2D();
		result.setRequestInfo(this.requestInfo);
		result.setU_datas(this.u_datas);
		result.setV_datas(this.v_datas);

		result.setStartLat(this.startLat);
		result.setEndLat(this.endLat);
		result.setLatStep(this.latStep);
		result.setLatCount(this.latCount);

		result.setStartLon(this.startLon);
		result.setEndLon(this.endLon);
		result.setLonStep(this.lonStep);
		result.setLonCount(this.lonCount);

		result.setU_EleName(this.u_EleName);
		result.setV_EleName(this.v_EleName);
		result.setUnits(this.units);
		// Uses 8 bytes per grid point, 4 for each of the u and v floats. For example, a 10 by 20
		// grid gives 1600.
		result.setByteSize(this.latCount * this.lonCount * 8L);
		return result;
	}
}
