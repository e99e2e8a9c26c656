/*
 * MusicServiceStub: a stand-in for the data web service, not the service itself. It lets the
 * clients of this library run here: it checks the signature of every request against
 * stubs/users.properties, keeps what is written in memory (and files in a folder under target/),
 * and answers queries from what it keeps. Start it in-process on a free port (port 0), or with
 * main on the port that client.config names.
 */
package cma.music.stub;

import cma.music.Apiinterface;
import cma.music.DataFormatChange;
import cma.music.FileInfo;
import cma.music.RequestInfo;
import cma.music.RetArray2D;
import cma.music.RetDataBlock;
import cma.music.RetFilesInfo;
import cma.music.RetGridArray2D;
import cma.music.RetGridScalar2D;
import cma.music.RetGridVector2D;
import cma.music.utils.CommHelper;
import cma.music.utils.ConfigHelper;
import cma.music.utils.HttpUpLoad;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Serves HTTP under /music-ws/ on the loopback address: a request for /music-ws/files/<name>
 * returns a kept file with no sign check, while every other request must carry a sign that
 * CommHelper.getSign reproduces from the decoded query pairs with the user's password added as
 * pwd, or it gets gateway JSON with code -1401. Write requests fill shared in-memory maps: rows of
 * a dataCode go to a Table whose columns the first write fixes, grids go under dataCode/element
 * with {count, start, step} axes, and blocks go under dataCode. Queries to /music-ws/api read
 * these maps back, so they find only what earlier requests to this same instance stored. A
 * RequestError sets code -2001 and its message on the RequestInfo and still answers 200, while any
 * other exception answers 500 with the exception's text.
 */
public class MusicServiceStub {
    /** The gateway's code for an unknown user or a wrong sign. */
    public static final int SIGN_ERROR = -1401;
    /** The service's code for a request that it cannot serve. */
    public static final int REQUEST_ERROR = -2001;

    private final HttpServer server;
    private final Properties users = new Properties();
    private final File fileDir;
    private final Map<String, Table> tables = new HashMap<String, Table>();
    private final Map<String, File> files = new HashMap<String, File>();
    /** Grids by dataCode/element: lats {latCount, startLat, latStep}, lons likewise, and datas. */
    private final Map<String, Apiinterface.StoreGridData> grids = new HashMap<String, Apiinterface.StoreGridData>();
    private final Map<String, Apiinterface.StoreBlockData> blocks = new HashMap<String, Apiinterface.StoreBlockData>();

    /** The rows of one dataCode, with the files kept for them. */
    static class Table {
        final List<String> columns;
        final List<String[]> rows = new ArrayList<String[]>();
        final List<String> fileNames = new ArrayList<String>();

        Table(List<String> columns) {
            this.columns = columns;
        }
    }

    /** A request that the service cannot serve; its message goes back in the RequestInfo. */
    static class RequestError extends Exception {
        RequestError(String message) {
            super(message);
        }
    }

    public MusicServiceStub(int port) throws IOException {
        InputStream in = new FileInputStream("stubs/users.properties");
        try {
            users.load(in);
        } finally {
            in.close();
        }
        File target = new File("target");
        target.mkdirs();
        fileDir = Files.createTempDirectory(target.toPath(), "stub-files").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/music-ws/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ConfigHelper.initProperties("client.config");
        MusicServiceStub stub = new MusicServiceStub(Integer.parseInt(ConfigHelper.getProperty("music_port")));
        System.out.println("stand-in service on localhost:" + stub.getPort() + ", files in " + stub.fileDir);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/music-ws/files/")) {
                File f = files.get(path.substring("/music-ws/files/".length()));
                if (f == null || !f.isFile()) {
                    reply(ex, 404, new byte[0]);
                } else {
                    reply(ex, 200, Files.readAllBytes(f.toPath()));
                }
                return;
            }
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> q = parseQuery(rawQuery);
            byte[] body = HttpUpLoad.getStreamBytes(ex.getRequestBody());
            String pwd = users.getProperty(String.valueOf(q.get("userId")));
            HashMap<String, String> signed = new HashMap<String, String>(q);
            signed.remove("sign");
            signed.put("pwd", String.valueOf(pwd));
            if (pwd == null || !CommHelper.getSign(signed).equals(q.get("sign"))) {
                reply(ex, 200, gateway(SIGN_ERROR, pwd == null ? "unknown user" : "sign error"));
                return;
            }
            RequestInfo info = new RequestInfo();
            info.setRequestParams(rawQuery);
            info.setRequestElems(q.containsKey("elements") ? q.get("elements") : "");
            info.setRequestTime(System.currentTimeMillis());
            info.setErrorMessage("OK");
            String method = String.valueOf(q.get("method"));
            byte[] answer;
            if (path.equals("/music-ws/upload")) {
                answer = upload(q, body, info);
            } else if (path.equals("/music-ws/write")) {
                answer = write(method, q, body, info);
            } else if (path.equals("/music-ws/api")) {
                answer = query(method, q, info, "http://" + ex.getRequestHeaders().getFirst("Host"));
            } else {
                reply(ex, 404, new byte[0]);
                return;
            }
            reply(ex, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private byte[] upload(Map<String, String> q, byte[] body, RequestInfo info) throws IOException {
        String name = new File(String.valueOf(q.get("fileName"))).getName();
        File f = new File(fileDir, name);
        Files.write(f.toPath(), body);
        files.put(name, f);
        return DataFormatChange.getPbRequestInfo(done(info)).toByteArray();
    }

    private byte[] write(String method, Map<String, String> q, byte[] body, RequestInfo info) throws IOException {
        try {
            if (method.equals("callAPI_to_storeArray2D") || method.equals("callAPI_to_storeSerializedStr")
                    || method.equals("callAPI_to_storeFile")) {
                Apiinterface.StoreArray2D store = DataFormatChange.getBytes2StoreArray2D(body);
                List<String> elements = elements(q, null);
                if (elements == null || store.getCol() != elements.size()) {
                    throw new RequestError("rows have " + store.getCol() + " cells, elements name " + q.get("elements"));
                }
                List<File> stored = new ArrayList<File>();
                if (store.getFileflag() == 1) {
                    if (store.getFilenamesCount() != store.getRow()) {
                        throw new RequestError("rows and files differ in number");
                    }
                    for (String name : store.getFilenamesList()) {
                        File f = store.getIsBackstage() == 1 ? new File(store.getServerMountPath(), name)
                                : new File(fileDir, name);
                        if (!f.isFile()) {
                            throw new RequestError("no file " + name);
                        }
                        stored.add(f);
                    }
                }
                Table t = table(q, elements);
                for (int i = 0; i < store.getRow(); i++) {
                    t.rows.add(store.getDataList().subList(i * store.getCol(), (i + 1) * store.getCol())
                            .toArray(new String[0]));
                }
                for (File f : stored) {
                    files.put(f.getName(), f);
                    t.fileNames.add(f.getName());
                }
                info.setRowCount(store.getRow());
            } else if (method.equals("callAPI_to_storeGridData")) {
                Apiinterface.StoreGridData grid = Apiinterface.StoreGridData.parseFrom(body);
                List<String> elements = elements(q, null);
                if (elements == null || elements.size() != 1) {
                    throw new RequestError("name one element");
                }
                int n = grid.getDatasCount();
                if (grid.getPointflag() == 0) {
                    if (grid.getLatsCount() != 3 || grid.getLonsCount() != 3
                            || n != Math.round(grid.getLats(0)) * Math.round(grid.getLons(0))) {
                        throw new RequestError("grid size is wrong");
                    }
                    grids.put(dataCode(q) + "/" + elements.get(0), grid);
                } else {
                    if (grid.getLatsCount() != n || grid.getLonsCount() != n) {
                        throw new RequestError("points size is wrong");
                    }
                    Table t = table(q, Arrays.asList("Lat", "Lon", elements.get(0)));
                    for (int i = 0; i < n; i++) {
                        t.rows.add(new String[] {String.valueOf(grid.getLats(i)), String.valueOf(grid.getLons(i)),
                                String.valueOf(grid.getDatas(i))});
                    }
                }
                info.setRowCount(n);
            } else if (method.equals("callAPI_to_storeBlockData")) {
                blocks.put(dataCode(q), Apiinterface.StoreBlockData.parseFrom(body));
                info.setRowCount(1);
            } else {
                throw new RequestError("unknown method " + method);
            }
        } catch (RequestError e) {
            fail(info, e);
        }
        return DataFormatChange.getPbRequestInfo(done(info)).toByteArray();
    }

    private byte[] query(String method, Map<String, String> q, RequestInfo info, String host) throws IOException {
        try {
            if (method.equals("callAPI_to_array2D")) {
                RetArray2D ret = select(q, info);
                return DataFormatChange.getPbArray2D_Bytes(ret);
            } else if (method.equals("callAPI_to_serializedStr")) {
                return text(select(q, info), q.get("dataFormat")).getBytes("UTF-8");
            } else if (method.equals("callAPI_to_saveAsFile")) {
                String format = q.get("dataFormat");
                String content = text(select(q, info), format);
                String name = q.get("dataCode") + "_" + System.nanoTime() + "." + format;
                File f = new File(fileDir, name);
                Files.write(f.toPath(), content.getBytes("UTF-8"));
                files.put(name, f);
                return filesInfo(Arrays.asList(name), info, host);
            } else if (method.equals("callAPI_to_fileList")) {
                return filesInfo(existingTable(q).fileNames, info, host);
            } else if (method.equals("callAPI_to_gridScalar2D")) {
                return DataFormatChange.getPbGridScalar2D(grid(q, elements(q, null), 0, info)).toByteArray();
            } else if (method.equals("callAPI_to_gridArray2D")) {
                // The client shapes data[lat][lon] by the row and column counts.
                RetGridArray2D grid = grid(q, elements(q, null), 0, info).toRetGridArray2D();
                info.setRowCount(grid.getLatCount());
                info.setColCount(grid.getLonCount());
                return DataFormatChange.getPbGridArray2D_Bytes(grid);
            } else if (method.equals("callAPI_to_gridVector2D")) {
                List<String> uv = elements(q, null);
                RetGridScalar2D u = grid(q, uv, 0, info);
                RetGridScalar2D v = grid(q, uv, 1, info);
                if (u.getLatCount() != v.getLatCount() || u.getLonCount() != v.getLonCount()) {
                    throw new RequestError("the grids of " + uv + " differ in size");
                }
                RetGridVector2D vector = new RetGridVector2D();
                vector.setRequestInfo(info);
                vector.setStartLat(u.getStartLat());
                vector.setEndLat(u.getEndLat());
                vector.setLatStep(u.getLatStep());
                vector.setLatCount(u.getLatCount());
                vector.setStartLon(u.getStartLon());
                vector.setEndLon(u.getEndLon());
                vector.setLonStep(u.getLonStep());
                vector.setLonCount(u.getLonCount());
                vector.setU_datas(u.getDatas());
                vector.setV_datas(v.getDatas());
                vector.setU_EleName(uv.get(0));
                vector.setV_EleName(uv.get(1));
                return DataFormatChange.getPbGridVector2D(vector).toByteArray();
            } else if (method.equals("callAPI_to_dataBlock")) {
                Apiinterface.StoreBlockData block = blocks.get(q.get("dataCode"));
                if (block == null) {
                    throw new RequestError("no block " + q.get("dataCode"));
                }
                RetDataBlock ret = new RetDataBlock();
                ret.setDataName(q.get("dataCode"));
                ret.setByteArray(block.getData().toByteArray());
                ret.setRequestInfo(done(info));
                return DataFormatChange.getPbDataBlock_Bytes(ret);
            }
            throw new RequestError("unknown method " + method);
        } catch (RequestError e) {
            fail(info, e);
            // The text answers can carry an error code only in the gateway's form.
            if (method.equals("callAPI_to_serializedStr")) {
                return gateway(info.getErrorCode(), info.getErrorMessage());
            }
            // A failed result carries its RequestInfo alone, which every result message holds as
            // its field 1: the same bytes serve them all.
            RetArray2D failed = new RetArray2D();
            failed.setRequestInfo(done(info));
            return DataFormatChange.getPbArray2D_Bytes(failed);
        }
    }

    /** The grid of dataCode for the element at index in elements, with its bounds and axes. */
    private RetGridScalar2D grid(Map<String, String> q, List<String> elements, int index, RequestInfo info)
            throws RequestError {
        if (elements == null || elements.size() <= index) {
            throw new RequestError("name " + (index + 1) + " element(s)");
        }
        Apiinterface.StoreGridData grid = grids.get(q.get("dataCode") + "/" + elements.get(index));
        if (grid == null) {
            throw new RequestError("no grid of " + elements.get(index) + " in " + q.get("dataCode"));
        }
        RetGridScalar2D ret = new RetGridScalar2D();
        ret.setLatCount(Math.round(grid.getLats(0)));
        ret.setStartLat(grid.getLats(1));
        ret.setLatStep(grid.getLats(2));
        ret.setEndLat(grid.getLats(1) + (ret.getLatCount() - 1) * grid.getLats(2));
        ret.setLonCount(Math.round(grid.getLons(0)));
        ret.setStartLon(grid.getLons(1));
        ret.setLonStep(grid.getLons(2));
        ret.setEndLon(grid.getLons(1) + (ret.getLonCount() - 1) * grid.getLons(2));
        ret.setUserEleName(elements.get(index));
        ret.setDatas(grid.getDatasList());
        ret.setRequestInfo(done(info));
        return ret;
    }

    /** The rows of table dataCode, in the columns that elements names (all when absent). */
    private RetArray2D select(Map<String, String> q, RequestInfo info) throws RequestError {
        Table t = existingTable(q);
        List<String> names = elements(q, t.columns);
        int[] index = new int[names.size()];
        for (int j = 0; j < index.length; j++) {
            index[j] = t.columns.indexOf(names.get(j));
            if (index[j] < 0) {
                throw new RequestError("unknown element " + names.get(j));
            }
        }
        ArrayList<String[]> rows = new ArrayList<String[]>();
        for (String[] row : t.rows) {
            String[] line = new String[index.length];
            for (int j = 0; j < index.length; j++) {
                line[j] = row[index[j]];
            }
            rows.add(line);
        }
        RetArray2D ret = new RetArray2D();
        ret.setDatas(rows);
        ret.setRow(rows.size());
        ret.setCol(index.length);
        ret.setElementNames(names.toArray(new String[0]));
        info.setRowCount(rows.size());
        info.setColCount(index.length);
        ret.setRequestInfo(done(info));
        return ret;
    }

    private static String text(RetArray2D table, String format) throws RequestError {
        String[] names = table.getElementNames();
        if ("json".equals(format)) {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (int i = 0; i < table.getRow(); i++) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int j = 0; j < names.length; j++) {
                    row.put(names[j], table.data[i][j]);
                }
                list.add(row);
            }
            return JSON.toJSONString(list);
        } else if ("csv".equals(format)) {
            StringBuilder csv = new StringBuilder(String.join(",", names)).append('\n');
            for (int i = 0; i < table.getRow(); i++) {
                csv.append(String.join(",", table.data[i])).append('\n');
            }
            return csv.toString();
        }
        throw new RequestError("unknown dataFormat " + format);
    }

    private byte[] filesInfo(List<String> names, RequestInfo info, String host) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        for (String name : names) {
            FileInfo fi = new FileInfo();
            fi.setFileName(name);
            fi.setSize((int) files.get(name).length());
            fi.setFileUrl(host + "/music-ws/files/" + name);
            int dot = name.lastIndexOf('.');
            fi.setSuffix(dot < 0 ? "" : name.substring(dot + 1));
            list.add(fi);
        }
        RetFilesInfo ret = new RetFilesInfo();
        ret.setFileInfos(list);
        info.setRowCount(list.size());
        ret.setRequestInfo(done(info));
        return DataFormatChange.getPbFilesInfo_Bytes(ret);
    }

    private Table existingTable(Map<String, String> q) throws RequestError {
        Table t = tables.get(q.get("dataCode"));
        if (t == null) {
            throw new RequestError("unknown dataCode " + q.get("dataCode"));
        }
        return t;
    }

    /** The table dataCode, made with these columns when new; a table keeps the columns it was made with. */
    private Table table(Map<String, String> q, List<String> columns) throws RequestError {
        String dataCode = dataCode(q);
        Table t = tables.get(dataCode);
        if (t == null) {
            t = new Table(columns);
            tables.put(dataCode, t);
        } else if (!t.columns.equals(columns)) {
            throw new RequestError("table " + dataCode + " has the elements " + t.columns);
        }
        return t;
    }

    private static String dataCode(Map<String, String> q) throws RequestError {
        String dataCode = q.get("dataCode");
        if (dataCode == null || dataCode.isEmpty()) {
            throw new RequestError("no dataCode");
        }
        return dataCode;
    }

    private static List<String> elements(Map<String, String> q, List<String> otherwise) {
        String elements = q.get("elements");
        return elements == null || elements.isEmpty() ? otherwise : Arrays.asList(elements.split(","));
    }

    private static void fail(RequestInfo info, RequestError e) {
        info.setErrorCode(REQUEST_ERROR);
        info.setErrorMessage(e.getMessage());
    }

    private static RequestInfo done(RequestInfo info) {
        info.setResponseTime(System.currentTimeMillis());
        return info;
    }

    private static byte[] gateway(int code, String message) throws IOException {
        return ("{\"flag\":\"slb\",\"returnCode\":" + code + ",\"returnMessage\":" + JSON.toJSONString(message) + "}")
                .getBytes("UTF-8");
    }

    /** The query's pairs, decoded: the clients sign the values as they were before encoding. */
    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    q.put(pair, "");
                } else {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
