/*
 * Stores data through DataStoreClient and reads it back through DataQueryClient as tables, text,
 * files, grids, vectors and blocks, all against one MusicServiceStub started before the first test
 * and stopped after the last. The clients and the service are static, so stored data stays for the
 * whole class, which is why each test uses its own dataCode. Error tests separate failures the
 * clients catch themselves, reported as -10001, from those the service returns as SIGN_ERROR or
 * REQUEST_ERROR.
 */
package cma.music.client;

import static org.junit.Assert.*;

import cma.music.RequestInfo;
import cma.music.RetArray2D;
import cma.music.RetDataBlock;
import cma.music.RetFilesInfo;
import cma.music.RetGridArray2D;
import cma.music.RetGridScalar2D;
import cma.music.RetGridVector2D;
import cma.music.StoreGridData;
import cma.music.stub.MusicServiceStub;
import cma.music.utils.CommHelper;
import cma.music.utils.HttpUpLoad;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The table, file, grid and block jobs of both clients, against the stand-in service started here. */
public class ClientJobsTest {
    static final String USER = "user_demo";
    static final String PWD = "demo_pwd";
    static MusicServiceStub stub;
    static DataStoreClient store = new DataStoreClient();
    static DataQueryClient query = new DataQueryClient();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // The port comes from the service object, and both clients are pointed at localhost on
        // that port before any test runs.
        stub = new MusicServiceStub(0);
        String port = String.valueOf(stub.getPort());
        store.initResources("localhost", port);
        query.initResources("localhost", port, 5, 30);
    }

    @AfterClass
    public static void stop() {
        stub.stop();
    }

    /**
     * Leaving elements out sends only the dataCode, which the read tests use to get every stored
     * column.
     */
    static HashMap<String, String> params(String dataCode, String elements) {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("dataCode", dataCode);
        if (elements != null) {
            p.put("elements", elements);
        }
        return p;
    }

    /**
     * Stores two rows of three columns; the service must report rowCount 2, and the failure
     * message is shown if the code is not 0.
     */
    static void storeStations(String dataCode) {
        String[][] rows = {{"54511", "21.5", "Beijing"}, {"58367", "24.0", "Shanghai"}};
        RequestInfo info = store.callAPI_to_storeArray2D(USER, PWD, "saveData", params(dataCode, "Station_Id_C,TEM,Name"), rows);
        assertEquals(info.getErrorMessage(), 0, info.getErrorCode());
        assertEquals(2, info.getRowCount());
    }

    @Test
    public void storedTableReadsBackInTheAskedColumns() {
        storeStations("T_ROWS");
        RetArray2D table = new RetArray2D();
        // The asked elements are a reordered subset of the stored ones, and the table comes back
        // with 2 columns in the asked order; the time range is sent as one more parameter.
        HashMap<String, String> p = params("T_ROWS", "Name,Station_Id_C");
        p.put("timeRange", "[20261217000000, 20261218000000]");
        assertEquals(0, query.callAPI_to_array2D(USER, PWD, "getData", p, table));
        assertEquals(2, table.getRow());
        assertEquals(2, table.getCol());
        assertArrayEquals(new String[] {"Name", "Station_Id_C"}, table.getElementNames());
        assertArrayEquals(new String[] {"Shanghai", "58367"}, table.data[1]);
    }

    @Test
    public void serializedStrStoresOneCell() {
        // Parameters go as one query string, and the whole value a;b;c lands in one cell, not
        // split on the semicolons.
        assertEquals(0, store.callAPI_to_storeSerializedStr(USER, PWD, "saveStr", "dataCode=T_STR&elements=Text", "a;b;c"));
        RetArray2D table = new RetArray2D();
        assertEquals(0, query.callAPI_to_array2D(USER, PWD, "getData", params("T_STR", null), table));
        assertArrayEquals(new String[] {"a;b;c"}, table.data[0]);
    }

    @Test
    public void tableComesBackAsText() {
        storeStations("T_TEXT");
        StringBuffer csv = new StringBuffer();
        assertEquals(0, query.callAPI_to_serializedStr(USER, PWD, "getData", params("T_TEXT", "Station_Id_C,TEM"), "csv", csv));
        // The text form has a header line of element names, then one comma-joined line per row,
        // each ending in a newline.
        assertEquals("Station_Id_C,TEM\n54511,21.5\n58367,24.0\n", csv.toString());
    }

    @Test
    public void saveAsFileDownloadsTheServersFile() throws Exception {
        storeStations("T_SAVE");
        // The out folder does not exist yet, so this also checks that saving creates it.
        File saveAs = new File(tmp.getRoot(), "out/stations.json");
        RetFilesInfo info = new RetFilesInfo();
        assertEquals(0, query.callAPI_to_saveAsFile(USER, PWD, "getData", params("T_SAVE", "Name"), "json",
                saveAs.getPath(), info));
        assertEquals("json", info.fileInfos[0].getSuffix());
        assertEquals("[{\"Name\":\"Beijing\"},{\"Name\":\"Shanghai\"}]", new String(Files.readAllBytes(saveAs.toPath()), "UTF-8"));

        info = new RetFilesInfo();
        // An empty save path fails on the client side with -10001, both as the return value and in
        // info.
        assertEquals(-10001, query.callAPI_to_saveAsFile(USER, PWD, "getData", params("T_SAVE", null), "json", "", info));
        assertEquals(-10001, info.getRequestInfo().getErrorCode());

        // a folder can't take the download
        assertEquals(-10001, query.callAPI_to_saveAsFile(USER, PWD, "getData", params("T_SAVE", null), "json",
                tmp.getRoot().getPath(), info));
        assertEquals(-10001, info.getRequestInfo().getErrorCode());
    }

    /**
     * Writes each string to a new file in the per-test temporary folder and returns the paths in
     * argument order; an empty string yields an empty file.
     */
    private String[] files(String... contents) throws Exception {
        String[] paths = new String[contents.length];
        for (int i = 0; i < contents.length; i++) {
            File f = tmp.newFile();
            Files.write(f.toPath(), contents[i].getBytes("UTF-8"));
            paths[i] = f.getPath();
        }
        return paths;
    }

    @Test
    public void uploadedFilesAreListedAndDownloaded() throws Exception {
        String[][] rows = {{"first"}, {"second"}};
        // One row per file: two rows of the Title element and two files.
        RequestInfo info = store.callAPI_to_storeFile(USER, PWD, "saveFile", params("T_FILES", "Title"), rows,
                files("one", "two two"));
        assertEquals(info.getErrorMessage(), 0, info.getErrorCode());

        RetFilesInfo list = new RetFilesInfo();
        assertEquals(0, query.callAPI_to_fileList(USER, PWD, "getFiles", params("T_FILES", null), list));
        assertEquals(2, list.getCount());
        // 7 is the byte length of "two two" in UTF-8.
        assertEquals(7, list.fileInfos[1].getSize());
        // Listed names are not the local temporary file names; the first begins with
        // music_java_0_, and the downloads below are looked up under these listed names.
        assertTrue(list.fileInfos[0].getFileName().startsWith("music_java_0_"));

        String saveDir = tmp.newFolder("down").getPath() + File.separator;
        assertEquals(0, query.callAPI_to_downFile(USER, PWD, "getFiles", params("T_FILES", null), saveDir, new RetFilesInfo()));
        assertEquals("one", new String(Files.readAllBytes(new File(saveDir, list.fileInfos[0].getFileName()).toPath()), "UTF-8"));
        storeStations("T_NO_FILES");
        // A dataCode with stored rows but no files still downloads with code 0.
        assertEquals(0, query.callAPI_to_downFile(USER, PWD, "getFiles", params("T_NO_FILES", null), saveDir, new RetFilesInfo()));

        File byUrl = new File(tmp.getRoot(), "byurl/two.txt");
        // Download by URL creates the missing byurl folder, and the byte form returns the same
        // content.
        assertEquals(0, query.callAPI_to_downFile_ByUrl(list.fileInfos[1].getFileUrl(), byUrl.getPath()));
        assertEquals("two two", new String(Files.readAllBytes(byUrl.toPath()), "UTF-8"));
        assertArrayEquals("two two".getBytes("UTF-8"), query.callAPI_to_downFileByte(list.fileInfos[1].getFileUrl()));

        // A URL that does not exist gives -10001 for the file form and null for the byte form.
        assertEquals(-10001, query.callAPI_to_downFile_ByUrl(list.fileInfos[1].getFileUrl() + "x", byUrl.getPath()));
        assertNull(query.callAPI_to_downFileByte(list.fileInfos[1].getFileUrl() + "x"));
    }

    @Test
    public void backstageFilesAreCopiedToTheMount() throws Exception {
        String mount = tmp.newFolder("mount").getPath();
        // Uses backstage flag 1 with the same folder as client and server mount; the listed file
        // then sits in that folder, and its URL serves the same bytes.
        RequestInfo info = store.callAPI_to_storeFile(USER, PWD, "saveFile", params("T_BACK", "Title"),
                new String[][] {{"copied"}}, files("by copy"), 1, mount, mount);
        assertEquals(info.getErrorMessage(), 0, info.getErrorCode());

        RetFilesInfo list = new RetFilesInfo();
        assertEquals(0, query.callAPI_to_fileList(USER, PWD, "getFiles", params("T_BACK", null), list));
        assertTrue(new File(mount, list.fileInfos[0].getFileName()).isFile());
        assertArrayEquals("by copy".getBytes("UTF-8"), query.callAPI_to_downFileByte(list.fileInfos[0].getFileUrl()));
    }

    @Test
    public void upload2SendsBodiesOverOneChunk() throws Exception {
        // 25 * 1024 + 3 = 25603 bytes, 3 past a multiple of 1024. The body is filled with i * 31
        // cast to byte, so neighbouring bytes always differ by 31 modulo 256.
        byte[] body = new byte[25 * 1024 + 3];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        // The sign is computed from fileName, userId and pwd; the URL carries the sign but not the
        // password.
        HashMap<String, String> sign = new HashMap<String, String>();
        sign.put("fileName", "chunked.bin");
        sign.put("userId", USER);
        sign.put("pwd", PWD);
        String url = "http://localhost:" + stub.getPort() + "/music-ws/upload?fileName=chunked.bin&userId=" + USER
                + "&sign=" + CommHelper.getSign(sign);
        assertNotNull(HttpUpLoad.upload2(3000, 30000, url, body));
        // The uploaded body is read back from the files path by name and must match byte for byte.
        assertArrayEquals(body, query.callAPI_to_downFileByte("http://localhost:" + stub.getPort() + "/music-ws/files/chunked.bin"));
    }

    @Test
    public void errorsComeBackAsCodes() throws Exception {
        RetArray2D table = new RetArray2D();
        // A wrong password is reported by the service as SIGN_ERROR, with its message in the
        // RequestInfo, for queries and stores alike.
        assertEquals(MusicServiceStub.SIGN_ERROR, query.callAPI_to_array2D(USER, "wrong", "getData", params("T_ROWS", null), table));
        assertEquals("sign error", table.getRequestInfo().getErrorMessage());
        RequestInfo info = store.callAPI_to_storeArray2D(USER, "wrong", "saveData", params("T_X", "A"), new String[][] {{"1"}});
        assertEquals(MusicServiceStub.SIGN_ERROR, info.getErrorCode());

        // An unknown dataCode gives REQUEST_ERROR with a message naming it and leaves table.data
        // null.
        assertEquals(MusicServiceStub.REQUEST_ERROR, query.callAPI_to_array2D(USER, PWD, "getData", params("T_NONE", null), table));
        assertEquals("unknown dataCode T_NONE", table.getRequestInfo().getErrorMessage());
        assertNull(table.data);
        // Two elements with one-column rows are refused by the service, not the client, since the
        // code is REQUEST_ERROR rather than -10001.
        info = store.callAPI_to_storeArray2D(USER, PWD, "saveData", params("T_X", "A,B"), new String[][] {{"1"}});
        assertEquals(MusicServiceStub.REQUEST_ERROR, info.getErrorCode());
    }

    @Test
    public void storeFileRefusesBadInputBeforeSending() throws Exception {
        String[][] rows = {{"a"}, {"b"}};
        // Two rows with one file fail before sending, with -10001 and a fixed message.
        RequestInfo info = store.callAPI_to_storeFile(USER, PWD, "saveFile", params("T_BAD", "Title"), rows, files("x"));
        assertEquals(-10001, info.getErrorCode());
        assertEquals("Error:Input data number not right!", info.getErrorMessage());

        String[] paths = files("x", "");
        info = store.callAPI_to_storeFile(USER, PWD, "saveFile", params("T_BAD", "Title"), rows, paths);
        assertEquals("Error:Input files can't exist empty file!", info.getErrorMessage());
        RetFilesInfo list = new RetFilesInfo();
        // REQUEST_ERROR for T_BAD shows that neither refused call reached the service, since the
        // dataCode is still unknown there.
        assertEquals(MusicServiceStub.REQUEST_ERROR, query.callAPI_to_fileList(USER, PWD, "getFiles", params("T_BAD", null), list));
    }

    /**
     * Builds a StoreGridData with one attribute; lats and lons follow the pointFlag layout.
     */
    static StoreGridData grid(int pointFlag, float[] lats, float[] lons, float[] data) {
        StoreGridData grid = new StoreGridData();
        grid.setAttributes(new String[] {"time=20261217000000"});
        grid.setPointFlag(pointFlag);
        grid.setLats(lats);
        grid.setLons(lons);
        grid.setData(data);
        return grid;
    }

    static void storeGrid(String dataCode, String element, float first) {
        // 2 latitudes from 30 by -0.5, 3 longitudes from 110 by 0.25
        float[] data = {first, first + 1, first + 2, first + 3, first + 4, first + 5};
        RequestInfo info = store.callAPI_to_storeGridData(USER, PWD, "saveGridData", params(dataCode, element), null,
                grid(0, new float[] {2, 30f, -0.5f}, new float[] {3, 110f, 0.25f}, data));
        assertEquals(info.getErrorMessage(), 0, info.getErrorCode());
        // rowCount 6 is the value count of the 2 by 3 grid.
        assertEquals(6, info.getRowCount());
    }

    @Test
    public void storedGridReadsBackAsArrayAndScalar() {
        storeGrid("G_TEM", "TEM", 10f);
        RetGridArray2D array = new RetGridArray2D();
        assertEquals(0, query.callAPI_to_gridArray2D(USER, PWD, "getGrid", params("G_TEM", "TEM"), array));
        // Row 1 is the second latitude and column 1 the second longitude, which is flat index 1 *
        // 3 + 1 = 4, so 10 + 4 = 14; data[0][2] is index 2, so 12.
        assertEquals(14f, array.data[1][1], 0f);
        assertEquals(12f, array.data[0][2], 0f);
        assertArrayEquals(new float[] {30f, 29.5f}, array.getLats(), 0f);
        assertArrayEquals(new float[] {110f, 110.25f, 110.5f}, array.getLons(), 0f);
        // endLat 29.5 is 30 + (2 - 1) * -0.5; endLon 110.5 below is 110 + 2 * 0.25.
        assertEquals(29.5f, array.getEndLat(), 0f);
        assertEquals("TEM", array.getUserEleName());

        RetGridScalar2D scalar = new RetGridScalar2D();
        assertEquals(0, query.callAPI_to_gridScalar2D(USER, PWD, "getGrid", params("G_TEM", "TEM"), scalar));
        // The scalar form keeps the six values flat, and converting it gives the same 14 at
        // [1][1].
        assertArrayEquals(new float[] {10, 11, 12, 13, 14, 15}, scalar.getDatas(), 0f);
        assertEquals(110.5f, scalar.getEndLon(), 0f);
        assertEquals(3, scalar.getLonCount());
        assertEquals(14f, scalar.toRetGridArray2D().data[1][1], 0f);
    }

    @Test
    public void twoGridsReadBackAsAVector() {
        storeGrid("G_WIND", "WIU", 1f);
        storeGrid("G_WIND", "WIV", -6f);
        RetGridVector2D vector = new RetGridVector2D();
        // Two grids are stored under one dataCode, and asking for WIU,WIV gives u from the first
        // and v from the second. u[5] is 1 + 5 = 6, v[0] is the first WIV value -6, and 48 bytes
        // is six floats per component at four bytes each.
        assertEquals(0, query.callAPI_to_gridVector2D(USER, PWD, "getGrid", params("G_WIND", "WIU,WIV"), vector));
        assertEquals(6f, vector.getU_datas()[5], 0f);
        assertEquals(-6f, vector.getV_datas()[0], 0f);
        assertEquals("WIV", vector.getV_EleName());
        assertArrayEquals(new float[] {30f, 29.5f}, vector.getLats(), 0f);
        assertEquals(48L, vector.getByteSize());
    }

    @Test
    public void storedPointsReadBackAsRows() {
        // pointFlag 1 stores two points whose lat, lon and value arrays have equal length.
        RequestInfo info = store.callAPI_to_storeGridData(USER, PWD, "savePoints", params("P_PRE", "PRE"), null,
                grid(1, new float[] {39.8f, 31.4f}, new float[] {116.4f, 121.4f}, new float[] {0.5f, 12f}));
        assertEquals(info.getErrorMessage(), 0, info.getErrorCode());
        RetArray2D table = new RetArray2D();
        assertEquals(0, query.callAPI_to_array2D(USER, PWD, "getData", params("P_PRE", null), table));
        assertArrayEquals(new String[] {"Lat", "Lon", "PRE"}, table.getElementNames());
        // Points come back as rows of Lat, Lon and the element, with values printed as floats, so
        // 12 becomes 12.0.
        assertArrayEquals(new String[] {"31.4", "121.4", "12.0"}, table.data[1]);
    }

    @Test
    public void storedBlockReadsBackWithTheSameBytes() {
        // Includes negative bytes, which must survive the store and query unchanged; the block's
        // name comes back as the dataCode.
        byte[] bytes = {1, 0, -2, 127, -128};
        RequestInfo info = store.callAPI_to_storeBlockData(USER, PWD, "saveBlockData", params("B_RADAR", null), null,
                new String[] {"level=1"}, bytes);
        assertEquals(info.getErrorMessage(), 0, info.getErrorCode());
        RetDataBlock block = new RetDataBlock();
        assertEquals(0, query.callAPI_to_dataBlock(USER, PWD, "getBlock", params("B_RADAR", null), block));
        assertArrayEquals(bytes, block.getByteArray());
        assertEquals("B_RADAR", block.getDataName());
    }

    @Test
    public void gridAndBlockErrors() {
        // Null grid attributes and null block attributes fail on the client with -10001; a 2 by 2
        // grid with three values fails with a size message.
        StoreGridData noAttributes = grid(0, new float[] {1, 0, 1}, new float[] {1, 0, 1}, new float[] {1});
        noAttributes.setAttributes(null);
        assertEquals(-10001, store.callAPI_to_storeGridData(USER, PWD, "saveGridData", params("G_E", "X"), null,
                noAttributes).getErrorCode());
        assertEquals("Input data size is wrong!", store.callAPI_to_storeGridData(USER, PWD, "saveGridData",
                params("G_E", "X"), null, grid(0, new float[] {2, 0, 1}, new float[] {2, 0, 1}, new float[3])).getErrorMessage());
        assertEquals(-10001, store.callAPI_to_storeBlockData(USER, PWD, "saveBlockData", params("B_E", null), null,
                null, new byte[] {1}).getErrorCode());

        storeGrid("G_E", "TEM", 0f);
        RetGridScalar2D scalar = new RetGridScalar2D();
        // A grid stored for TEM but asked for as RHU is refused by the service with REQUEST_ERROR
        // and a message naming both.
        assertEquals(MusicServiceStub.REQUEST_ERROR, query.callAPI_to_gridScalar2D(USER, PWD, "getGrid", params("G_E", "RHU"), scalar));
        assertEquals("no grid of RHU in G_E", scalar.getRequestInfo().getErrorMessage());
    }
}
