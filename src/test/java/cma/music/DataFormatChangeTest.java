/*
 * Round-trips each result type through DataFormatChange: a result object is packed into its
 * protobuf message or bytes, parsed back and unpacked. The tests then check that counts, axes,
 * data and error fields survive. Separate tests cover the null-message path, which gives error
 * code -10001 for each unpacker tried, and the packing of store requests for tables, grids and
 * blocks.
 */
package cma.music;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DataFormatChangeTest {

    /**
     * Builds a successful RequestInfo: errorCode keeps its default 0, and the 13-digit request
     * time checks that a long survives without truncation.
     */
    private static RequestInfo ok(int rows, int cols) {
        RequestInfo info = new RequestInfo();
        info.setRowCount(rows);
        info.setColCount(cols);
        info.setRequestTime(1700000000123L);
        return info;
    }

    @Test
    public void array2DTravelsThroughBytes() throws Exception {
        RetArray2D in = new RetArray2D();
        in.setRequestInfo(ok(2, 3));
        ArrayList<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[] {"54511", "39.8", "116.4"});
        rows.add(new String[] {"58367", "31.4", "121.4"});
        in.setDatas(rows);
        in.setElementNames(new String[] {"Station_Id_C", "Lat", "Lon"});

        // Packs to bytes, parses the bytes into the protobuf message, then unpacks into a new
        // RetArray2D. Rows come back as data[row][column], so data[1][0] is the first cell of the
        // second stored row.
        RetArray2D out = DataFormatChange.getArray2D(
                DataFormatChange.getBytes2Array2D(DataFormatChange.getPbArray2D_Bytes(in)));

        assertEquals(0, out.getRequestInfo().getErrorCode());
        assertEquals(1700000000123L, out.getRequestInfo().getRequestTime());
        assertEquals(2, out.getRow());
        assertEquals(3, out.getCol());
        assertEquals("58367", out.data[1][0]);
        assertEquals("116.4", out.data[0][2]);
        assertArrayEquals(new String[] {"Station_Id_C", "Lat", "Lon"}, out.getElementNames());
    }

    @Test
    public void failedResultKeepsOnlyItsRequestInfo() throws Exception {
        // With a nonzero error code and no rows set, only the RequestInfo crosses over, and data
        // stays null rather than becoming an empty array.
        RetArray2D in = new RetArray2D();
        in.getRequestInfo().setErrorCode(-3);
        in.getRequestInfo().setErrorMessage("no such table");
        RetArray2D out = DataFormatChange.getArray2D(
                DataFormatChange.getBytes2Array2D(DataFormatChange.getPbArray2D_Bytes(in)));
        assertEquals(-3, out.getRequestInfo().getErrorCode());
        assertEquals("no such table", out.getRequestInfo().getErrorMessage());
        assertNull(out.data);
    }

    @Test
    public void nullMessagesGiveTheClientErrorCode() {
        // Each unpacker accepts a null message and returns an object whose RequestInfo carries
        // -10001, instead of throwing.
        assertEquals(-10001, DataFormatChange.getArray2D(null).getRequestInfo().getErrorCode());
        assertEquals(-10001, DataFormatChange.getGridArray2D(null).getRequestInfo().getErrorCode());
        assertEquals(-10001, DataFormatChange.getGridScalar2D(null).getRequestInfo().getErrorCode());
        assertEquals(-10001, DataFormatChange.getGridVector2D(null).getRequestInfo().getErrorCode());
        assertEquals(-10001, DataFormatChange.getRetFilesInfo(null).getRequestInfo().getErrorCode());
        assertEquals(-10001, DataFormatChange.getRetDataBlock(null).getRequestInfo().getErrorCode());
        assertEquals(-10001, DataFormatChange.getRequestInfo(null).getErrorCode());
    }

    @Test
    public void gridArray2DTravelsWithItsShapeAndAxes() throws Exception {
        RetGridArray2D in = new RetGridArray2D();
        in.setRequestInfo(ok(2, 3));
        // End values are set along with start, step and count; endLon 102 equals 100 plus (3 - 1)
        // steps of 1.
        in.setStartLat(20f);
        in.setLatStep(0.5f);
        in.setLatCount(2);
        in.setEndLat(20.5f);
        in.setStartLon(100f);
        in.setLonStep(1f);
        in.setLonCount(3);
        in.setEndLon(102f);
        in.setUserEleName("TEM");
        ArrayList<float[]> rows = new ArrayList<float[]>();
        rows.add(new float[] {1, 2, 3});
        rows.add(new float[] {4, 5, 6});
        in.setDatas(rows);

        RetGridArray2D out = DataFormatChange.getGridArray2D(
                DataFormatChange.getBytes2GridArray2D(DataFormatChange.getPbGridArray2D_Bytes(in)));

        assertEquals(6f, out.data[1][2], 0f);
        assertEquals(2f, out.data[0][1], 0f);
        assertEquals("TEM", out.getUserEleName());
        assertEquals(102f, out.getEndLon(), 0f);
        // No axes were set on the input, yet lats come back as 20 and 20 + 0.5, and lons as 100,
        // 101, 102 from start 100, step 1, count 3.
        assertArrayEquals(new float[] {20f, 20.5f}, out.getLats(), 0f);
        assertArrayEquals(new float[] {100f, 101f, 102f}, out.getLons(), 0f);
    }

    @Test
    public void gridScalar2DTravelsFlat() throws Exception {
        RetGridScalar2D in = new RetGridScalar2D();
        in.setRequestInfo(ok(0, 0));
        in.setStartLat(30f);
        // A negative step gives a descending axis: 30, then 29.
        in.setLatStep(-1f);
        in.setLatCount(2);
        in.setStartLon(110f);
        in.setLonStep(2f);
        in.setLonCount(2);
        in.setUnits("K");
        in.setDatas(new float[] {1, 2, 3, 4});
        byte[] bytes = DataFormatChange.getPbGridScalar2D(in).toByteArray();

        RetGridScalar2D out = DataFormatChange.getGridScalar2D(DataFormatChange.getBytes2RetGridScalar2D(bytes));

        assertArrayEquals(new float[] {1, 2, 3, 4}, out.getDatas(), 0f);
        assertArrayEquals(new float[] {30f, 29f}, out.getLats(), 0f);
        assertArrayEquals(new float[] {110f, 112f}, out.getLons(), 0f);
        assertEquals("K", out.getUnits());
        // byteSize is never set on the input, yet it comes back as 16: four floats at four bytes
        // each.
        assertEquals(16L, out.getByteSize());
    }

    @Test
    public void gridVector2DTravelsBothComponents() throws Exception {
        RetGridVector2D in = new RetGridVector2D();
        in.setRequestInfo(ok(0, 0));
        in.setStartLat(10f);
        in.setLatStep(1f);
        in.setLatCount(1);
        in.setStartLon(120f);
        in.setLonStep(1f);
        in.setLonCount(2);
        // One latitude by two longitudes, so each component holds two values.
        in.setU_datas(new float[] {1.5f, 2.5f});
        in.setV_datas(new float[] {-1f, -2f});
        in.setU_EleName("WIU");
        in.setV_EleName("WIV");
        byte[] bytes = DataFormatChange.getPbGridVector2D(in).toByteArray();

        RetGridVector2D out = DataFormatChange.getGridVector2D(DataFormatChange.getBytes2RetGridVector2D(bytes));

        assertArrayEquals(new float[] {1.5f, 2.5f}, out.getU_datas(), 0f);
        assertArrayEquals(new float[] {-1f, -2f}, out.getV_datas(), 0f);
        assertEquals("WIV", out.getV_EleName());
        assertArrayEquals(new float[] {120f, 121f}, out.getLons(), 0f);
        // 16 covers both components together: 2 u floats plus 2 v floats at 4 bytes each.
        assertEquals(16L, out.getByteSize());
    }

    @Test
    public void filesInfoTravelsWithEveryFile() throws Exception {
        // File a fills size, URL and attributes, while b sets only name and suffix, to check how
        // unset fields come back.
        FileInfo a = new FileInfo();
        a.setFileName("a.grb");
        a.setSize(2048);
        a.setFileUrl("http://localhost/files/a.grb");
        a.setAttributes(Arrays.asList("x", "y"));
        FileInfo b = new FileInfo();
        b.setFileName("b.txt");
        b.setSuffix("txt");
        RetFilesInfo in = new RetFilesInfo();
        in.setRequestInfo(ok(2, 0));
        in.setFileInfos(Arrays.asList(a, b));

        RetFilesInfo out = DataFormatChange.getRetFilesInfo(
                DataFormatChange.getBytes2RetFilesInfo(DataFormatChange.getPbFilesInfo_Bytes(in)));

        assertEquals(2, out.getCount());
        assertEquals(2048, out.fileInfos[0].getSize());
        assertEquals("http://localhost/files/a.grb", out.fileInfos[0].getFileUrl());
        // A List of attributes goes in and a String array comes out; a file with none gets null
        // rather than an empty array.
        assertArrayEquals(new String[] {"x", "y"}, out.fileInfos[0].getAttributes());
        assertEquals("txt", out.fileInfos[1].getSuffix());
        assertNull(out.fileInfos[1].getAttributes());
    }

    @Test
    public void dataBlockTravelsWithItsBytes() throws Exception {
        RetDataBlock in = new RetDataBlock();
        in.setRequestInfo(ok(0, 0));
        in.setDataName("BLOCK");
        in.setByteArray(new byte[] {0, 1, -1, 127});

        RetDataBlock out = DataFormatChange.getRetDataBlock(
                DataFormatChange.getBytes2RetDataBlock(DataFormatChange.getPbDataBlock_Bytes(in)));

        assertEquals("BLOCK", out.getDataName());
        assertArrayEquals(new byte[] {0, 1, -1, 127}, out.getByteArray());
        assertEquals(0, out.getRequestInfo().getErrorCode());
    }

    @Test
    public void storePackingWritesFilesOnlyWithFileFlagOne() throws Exception {
        String[][] data = {{"a", "b"}, {"c", "d"}};
        // With a file flag of 0, the file names, the backstage flag 1 and both mount paths are
        // dropped, as the zero counts and empty string below show. The 2 by 2 data goes flat in
        // row order as a, b, c, d.
        Apiinterface.StoreArray2D plain = DataFormatChange.getBytes2StoreArray2D(
                DataFormatChange.getPbStoreArray2DBytes(data, 0, new String[] {"f1", "f2"}, 1, "/c", "/s"));
        assertEquals(2, plain.getRow());
        assertEquals(2, plain.getCol());
        assertEquals(Arrays.asList("a", "b", "c", "d"), plain.getDataList());
        assertEquals(0, plain.getFilenamesCount());
        assertEquals(0, plain.getIsBackstage());
        assertEquals("", plain.getServerMountPath());

        // With flag 1 the same arguments are kept: f1 and f2, backstage 1, /c as the client mount
        // and /s as the server mount.
        Apiinterface.StoreArray2D files = DataFormatChange.getPbStoreArray2D(data, 1,
                new String[] {"f1", "f2"}, 1, "/c", "/s");
        assertEquals(Arrays.asList("f1", "f2"), files.getFilenamesList());
        assertEquals(1, files.getIsBackstage());
        assertEquals("/s", files.getServerMountPath());
        assertEquals("/c", files.getClientMountPath());
    }

    @Test
    public void gridAndBlockStorePacking() throws Exception {
        StoreGridData grid = new StoreGridData();
        grid.setAttributes(new String[] {"k=v"});
        grid.setPointFlag(1);
        grid.setLats(new float[] {1f});
        grid.setLons(new float[] {2f});
        grid.setData(new float[] {3f});
        // The grid packer keeps the point flag, the flat values and each attribute string in
        // order.
        Apiinterface.StoreGridData pbGrid = Apiinterface.StoreGridData.parseFrom(DataFormatChange.getPbStoreGridBytes(grid));
        assertEquals(1, pbGrid.getPointflag());
        assertEquals(Arrays.asList(3f), pbGrid.getDatasList());
        assertEquals("k=v", pbGrid.getAttributes(0));

        // Block packing takes attribute strings and raw bytes; the bytes come back from the data
        // field unchanged.
        Apiinterface.StoreBlockData block = Apiinterface.StoreBlockData.parseFrom(
                DataFormatChange.getPbStoreBlockBytes(new String[] {"a"}, new byte[] {9, 8}));
        assertArrayEquals(new byte[] {9, 8}, block.getData().toByteArray());
    }
}
