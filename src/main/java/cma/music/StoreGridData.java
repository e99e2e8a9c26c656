package cma.music;

/**
 * 写入的格点或站点数据 <br/>
 * pointFlag 0 is a grid: lats holds {latCount, startLat, latStep} and lons {lonCount, startLon,
 * lonStep}. pointFlag 1 is points: lats, lons and data have one length.
 */
public class StoreGridData {
	/**
	 * 数据属性
	 */
	private String[] attributes;
	private int pointFlag = 0;
	private float[] lats;
	private float[] lons;
	private float[] data;

	public String[] getAttributes() {
		return attributes;
	}

	public void setAttributes(String[] attributes) {
		this.attributes = attributes;
	}

	public int getPointFlag() {
		return pointFlag;
	}

	public void setPointFlag(int pointFlag) {
		this.pointFlag = pointFlag;
	}

	public float[] getLats() {
		return lats;
	}

	public void setLats(float[] lats) {
		this.lats = lats;
	}

	public float[] getLons() {
		return lons;
	}

	public void setLons(float[] lons) {
		this.lons = lons;
	}

	public float[] getData() {
		return data;
	}

	public void setData(float[] data) {
		this.data = data;
	}
}
