/*
 * Carries a gridded two-component vector field, with u and v values as float arrays, together with
 * the grid's latitude and longitude bounds, counts, steps, element names and units, as a
 * serializable object. Axis arrays can be set directly, copied from Float lists, or built on the
 * first getter call from start, step and count. The byte size is likewise derived on demand from
 * the data lengths unless it is set.
 */
package cma.music;

import java.io.Serializable;
import java.util.List;

public class RetGridVector2D implements Serializable {

	private static final long serialVersionUID = -5458232421553745325L;

	private RequestInfo requestInfo = null;
	
	// Special datas
	private float u_datas[];
	private float v_datas[];
	private float lats[];
	private float lons[];
	
	// Grid attributes: element names, units, bounds, counts and steps.
	private String u_EleName = "";
	private String v_EleName = "";
	private String units = "";	
	private float startLat = 0;
	private float startLon = 0;
	private float endLat = 0;
	private float endLon = 0;
	private int latCount = 0;
	private int lonCount = 0;
	private float latStep = 0;
	private float lonStep = 0;

	/**
	 * Zero means not yet known; getByteSize fills it in.
	 */
	private long byteSize = 0;
	
	public RetGridVector2D()
	{
		
	}
	
	public RequestInfo getRequestInfo() {
		return requestInfo;
	}
	public void setRequestInfo(RequestInfo requestInfo) {
		this.requestInfo = requestInfo;
	}
	
	public float[] getU_datas() {
		return u_datas;
	}
	public void setU_datas(float[] datas) {
		this.u_datas = datas;
	}
	public float[] getV_datas() {
		return v_datas;
	}
	public void setV_datas(float[] datas) {
		this.v_datas = datas;
	}
	public float[] getLats() {
		// The axis is built only when no array is held and the step is nonzero, then kept, so
		// later changes to start, step or count don't alter it. For example, startLat 10, latStep
		// 0.5 and latCount 3 give 10, 10.5, 11, while a zero step returns null.
		if(lats == null)
		{
			if(latStep != 0)
			{
				lats = new float[latCount];
				for (int i = 0; i < latCount; i++) 
				{
					lats[i] = startLat + i*latStep;
				}
			}			
		}
		return lats;
	}
	public void setLats(float[] lats) {
		this.lats = lats;
	}
	public float[] getLons() {
		// Same lazy rule as getLats, using the longitude start, step and count.
		if(lons == null)
		{
			if(lonStep != 0)
			{
				lons = new float[lonCount];
				for (int i = 0; i < lonCount; i++) 
				{
					lons[i] = startLon + i*lonStep;
				}
			}			
		}
		return lons;
	}
	public void setLons(float[] lons) {
		this.lons = lons;
	}
	
	public String getUnits() {
		return units;
	}
	public void setUnits(String units) {
		this.units = units;
	}
	public String getU_EleName() {
		return u_EleName;
	}
	public void setU_EleName(String u_EleName) {
		this.u_EleName = u_EleName;
	}
	public String getV_EleName() {
		return v_EleName;
	}
	public void setV_EleName(String v_EleName) {
		this.v_EleName = v_EleName;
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
	public long getByteSize() {
		// Counts four bytes per float across both arrays, so 100 u and 100 v values give 800.
		// Because zero doubles as unknown, empty or missing data is recounted on each call.
		if(byteSize == 0)
		{
			long tCount = 0;
			if(u_datas != null) tCount = u_datas.length;
			if(v_datas != null) tCount += v_datas.length;
			byteSize = tCount * 4;
		}
		return byteSize;
	}
	public void setByteSize(long byteSize) {
		this.byteSize = byteSize;
	}
	
	/**
	 * Copies element by element, unboxing each Float, so a null element throws
	 * NullPointerException; a null list leaves the current array untouched.
	 */
	public void setLats(List<Float> latList)
	{
		if (latList != null)
		{
			int size = latList.size();
			lats = new float[size];
			for (int i = 0; i < size; i++) 
			{
				lats[i] = latList.get(i);
			}
		}
	}
	
	protected void setLons(List<Float> lonList) 
	{
		if (lonList != null)
		{
			int size = lonList.size();
			lons = new float[size];
			for (int i = 0; i < size; i++) 
			{
				lons[i] = lonList.get(i);
			}
		}
	}
	
	/**
	 * Same copy rule as setLats; the new array replaces u_datas, but a byteSize already computed
	 * stays as it was.
	 */
	public void setU_datas(List<Float> datas) 
	{
		if (datas != null)
		{
			int size = datas.size();
			u_datas = new float[size];
			for (int i = 0; i < size; i++) 
			{
				u_datas[i] = datas.get(i);
			}
		}
	}
	public void setV_datas(List<Float> datas) 
	{
		if (datas != null)
		{
			int size = datas.size();
			v_datas = new float[size];
			for (int i = 0; i < size; i++) 
			{
				v_datas[i] = datas.get(i);
			}
		}
	}
	
}
