/*
 * Keeps a two-dimensional text table with its row and column counts, optional element names and
 * the request information it came with. A table is filled either from a list of row arrays or from
 * a flat row-major list, and merge appends another table's rows when the column counts agree. The
 * fill methods and merge keep row and col in step with data; setRow and setCol change the counts
 * alone.
 */
package cma.music;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 此接口主要对文本数组操作<br/>
 * 文件检索、文件下载、文件上传、站点要素获取、站点搜索等功能需要对 文本数据操作。此功能接口方法就是用来对文件数据进行操作，方便获取数据。 <br/>
 * 
 */
public class RetArray2D implements Serializable {
	private static final long serialVersionUID = 232379938691720790L;
	/**
	 * 检索请求信息
	 */
	public RequestInfo request = null; // 请求信息
	/**
	 * 二维文本数组数据
	 */
	public String data[][];
	/**
	 * 二维文本数组行数\列数
	 */
	private int row = 0;
	private int col = 0;
	String[] elementNames = null;

	public String[] getElementNames() {
		return elementNames;
	}

	public void setElementNames(String[] elementNames) {
		this.elementNames = elementNames;
	}

	/**
	 * The column count is taken from the first row alone, and each row array is stored by
	 * reference, not copied. An empty or null list leaves the existing table untouched.
	 */
	public void setDatas(ArrayList<String[]> datas) {
		if (datas == null || datas.size() == 0) {
			return;
		}
		row = datas.size();
		col = datas.get(0).length;
		data = new String[row][col];
		int i = 0;
		for (String[] line : datas) {
			data[i] = line;
			i++;
		}
	}

	/**
	 * 功能描述：获取检索信息
	 * 
	 * @return 检索信息
	 */
	public RequestInfo getRequestInfo() {
		// Creates an empty RequestInfo on first use, so callers always get a non-null object.
		if (request == null) {
			request = new RequestInfo();
		}
		return request;
	}

	/**
	 * 功能描述：设置检索信息
	 * 
	 * @param requestInfo
	 *            RequestInfo对象
	 */
	public void setRequestInfo(RequestInfo requestInfo) {
		request = requestInfo;
	}

	/**
	 * 功能描述：获取行数
	 * 
	 * @return 二维文本的行数
	 */
	public int getRow() {
		return row;
	}

	/**
	 * 功能描述：设置二维文本数据的行数
	 * 
	 * @param row
	 *            二维文本数据的行数
	 */
	public void setRow(int row) {
		this.row = row;
	}

	/**
	 * 功能描述：获取二维文本数据的列数
	 * 
	 * @return 二维文本数据的列数
	 */
	public int getCol() {
		return col;
	}

	/**
	 * 功能描述：设置二维文本数据的列数
	 * 
	 * @param col
	 *            二维文本数据的列数
	 */
	public void setCol(int col) {
		this.col = col;
	}

	/**
	 * 功能描述：合并二维表
	 * 
	 * @param retArray2D
	 *            结构体对象
	 */
	public void merge(RetArray2D retArray2D) {
		if (retArray2D == null) {
			return;
		}
		int gridRow = retArray2D.row;
		int gridCol = retArray2D.col;

		// Only a non-empty table with the same column count is merged; otherwise nothing changes.
		// For example, 2 rows plus 3 rows of 4 columns give a new 5x4 array, where rows 2 to 4
		// come from the other table at index i - 2.
		if (gridCol != col || !(gridCol > 0 && gridRow > 0)) {
			return;
		}
		int mergeRow = row + gridRow;
		String newData[][] = new String[mergeRow][col];
		for (int i = 0; i < mergeRow; i++) {
			for (int j = 0; j < col; j++) {
				if (i < row) {
					newData[i][j] = data[i][j];
				} else {
					newData[i][j] = retArray2D.data[i - row][j];
				}
			}
		}
		row = mergeRow;
		data = newData;
	}

	/**
	 * 功能描述：打印data数据
	 */
	public void printData() {
		if (data != null && row * col > 0) {
			for (int i = 0; i < row; i++) {
				for (int j = 0; j < col; j++) {
					System.out.print(data[i][j] + "--");
				}
			}
		}
	}

	/**
	 * Reads a flat row-major list: cell [i][j] is element i*col+j, so with col 3 cell [1][2] comes
	 * from element 5. The list must hold at least row*col values, and non-positive sizes leave the
	 * table unchanged.
	 */
	protected void setDatas(List<String> datas, int row, int col) {
		if (row <= 0 || col <= 0) {
			return;
		}
		this.row = row;
		this.col = col;
		data = new String[row][col];
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				data[i][j] = datas.get(i * col + j);
			}
		}
	}

	protected ArrayList<String[]> getDatas() {
		return null;
	}

	protected void setElementNames(List<String> elementNameLists) {
		if (elementNameLists == null) {
			return;
		}
		int size = elementNameLists.size();
		elementNames = new String[size];
		for (int i = 0; i < size; i++) {
			elementNames[i] = elementNameLists.get(i);
		}
	}
}
