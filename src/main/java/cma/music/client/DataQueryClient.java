/*
 * Client for a remote data query web service. Each public callAPI_to_* method builds a signed HTTP
 * GET through getQueryBytes, then turns the reply into a caller-supplied result object, a string,
 * or downloaded files. Instance settings start from the field defaults; these are the server host,
 * port, timeouts and default service node id. readClientConfig overwrites them from client.config,
 * and then non-empty initResources arguments overwrite them again, so initResources must run
 * before any query. Every typed query first checks the reply bytes for the gateway JSON marker: if
 * found, the gateway's code and message are reported; otherwise the bytes are parsed by the
 * matching Apiinterface type and converted by DataFormatChange. Methods return 0 on success, the
 * server or gateway error code, or OTHER_ERROR for client-side failures.
 */
package cma.music.client;

import cma.music.Apiinterface;
import cma.music.DataFormatChange;
import cma.music.FileInfo;
import cma.music.RequestInfo;
import cma.music.RetArray2D;
import cma.music.RetDataBlock;
import cma.music.RetFilesInfo;
import cma.music.RetGetway;
import cma.music.RetGridArray2D;
import cma.music.RetGridScalar2D;
import cma.music.RetGridVector2D;
import cma.music.utils.CommHelper;
import cma.music.utils.ConfigHelper;
import cma.music.utils.HttpDownLoad;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class DataQueryClient {
    /**
     * The File check in initResources resolves this relative name against the process working
     * directory.
     */
    final static String config = "client.config";
    // "ip", "port" and "serverId" are placeholders replaced when the request url is built
    private static String basicUrl = "http://ip:port/music-ws/api?serviceNodeId=serverId&";
    /**
     * Host substituted into basicUrl; it stays empty until readClientConfig sets it, and
     * readClientConfig throws when the config has no usable server value.
     */
    String serverIp = "";
    String serverPort = "80";
    /**
     * Connect timeout in milliseconds (3 s); config values and initResources arguments are in
     * seconds and are multiplied by 1000 before they are stored here.
     */
    int connTimeOut = 3000;
    /**
     * Socket read timeout in milliseconds: 900000 ms is 15 minutes.
     */
    int readTimeOut = 900000;
    /**
     * Service node id used by getQueryBytes when a call passes a null or empty serverID;
     * music_ServiceId in the config replaces it.
     */
    String serverID = "NMIC_MUSIC_CMADAAS";

    /**
     * Returned, and stored as the errorCode, for client-side failures: exceptions, a conversion
     * that returns null, an empty savePath and failed downloads.
     */
    final static int OTHER_ERROR = -10001;
    /**
     * language and clientVersion go into both the query string and the signed parameter set of
     * every request.
     */
    static String language = "JAVA";
    static String clientVersion = "V2.0.0";

    // marker of a JSON error response sent by the gateway instead of the expected payload
    static String getwayFlag = "\"flag\":\"slb\"";

    // keys read from the client config file
    final static String serverKey = "music_server";
    final static String portKey = "music_port";
    final static String connTimeoutKey = "music_connTimeout";
    final static String readTimeoutKey = "music_readTimeout";
    final static String defaultServiceIdKey = "music_ServiceId";

    final static String storeBackStageKey = "music_store_backstage";
    final static String localMountKey = "music_local_mount";

    final static String serverMountKey = "music_server_mount";


    /**
     * Fails before reading anything when client.config is missing from the working directory;
     * otherwise readClientConfig loads the server, port, timeouts and service id, and throws if
     * music_server is absent or too short.
     */
    public void initResources() throws Exception{
        File f = new File(config);
        if(!f.exists()){
            throw new Exception("Error,"+config+" not exists  ");
        }
        this.readClientConfig();
    }

    public void initResources(String musicIp,String musicPort) throws Exception{
        // The config is read first, so the file must exist and name a server even when musicIp is
        // given. Non-empty arguments then override the loaded host and port, while null or empty
        // ones keep the config values.
        this.initResources();
        if(musicIp!= null&&!musicIp.isEmpty()) {
            this.serverIp = musicIp;
        }
        if(musicPort!= null&&!musicPort.isEmpty()) {
            this.serverPort = musicPort;
        }
    }

    /**
     * Timeouts are given in seconds.
     * @param musicIp
     * @param musicPort
     * @param connTimeout
     * @param readTimeout
     * @throws Exception
     */
    public void initResources(String musicIp,String musicPort,int connTimeout,int readTimeout) throws Exception{
        this.initResources();
        if(musicIp!= null&&!musicIp.isEmpty()) {
            this.serverIp = musicIp;
        }
        if(musicPort!= null&&!musicPort.isEmpty()) {
            this.serverPort = musicPort;
        }
        // Each timeout argument, in seconds, replaces the config value only when it is positive; 0
        // or a negative value keeps the loaded one. For example, connTimeout 5 gives 5000 ms.
        if(connTimeout>0&&connTimeout<Integer.MAX_VALUE) {
            this.connTimeOut = connTimeout*1000;
        }
        if(readTimeout>0&&readTimeout<Integer.MAX_VALUE) {
            this.readTimeOut =readTimeout*1000;
        }
    }

    /**
     * Call counter kept in a static field, so all instances share it; destroyResources releases
     * nothing itself.
     */
    static int tick = 0;
    public void destroyResources() {
        // tick runs from 1 to 51, so System.gc is requested on every 51st call and the counter
        // restarts at 0.
        tick += 1;
        if(tick>50) {
            System.gc();
            tick = 0;
        }
    }

    public int callAPI_to_array2D(String userId,String pwd,
                                  String interfaceId,
                                  HashMap<String, String> params,
                                  RetArray2D retArray2D) {
        // Delegates with a null serverID, which getQueryBytes replaces with the instance default
        // serverID.
        return callAPI_to_array2D(userId,pwd,interfaceId,null,params,retArray2D);

    }

    public int callAPI_to_array2D(String userId,String pwd,
                                  String interfaceId,
                                  String serverID,
                                  HashMap<String, String> params,
                                  RetArray2D retArray2D) {
        // Stays OTHER_ERROR unless getQueryBytes returns. It then becomes 0 and is overwritten
        // below by the gateway or server code.
        int retCode = OTHER_ERROR;
        String method = "callAPI_to_array2D";
        try {
            List<byte[]> retBytes = new ArrayList<byte[]>();
            // getQueryBytes either adds exactly one response body to retBytes or throws, so get(0)
            // below finds the body whenever it is reached.
            retCode = getQueryBytes(userId, pwd, interfaceId, serverID, params,method,retBytes);
            byte[] buf = retBytes.get(0);
            String retStr = new String(buf);
            // The reply is decoded with the platform charset only to search for the gateway
            // marker; a match means the body is the gateway's JSON error rather than a serialized
            // result.
            if(retStr.contains(getwayFlag)) {
                // fastjson maps the gateway JSON onto RetGetway; its returnCode becomes the
                // method's result and its message becomes the errorMessage.
                RetGetway retGetway = JSON.parseObject(retStr, RetGetway.class);
                retCode = retGetway.getReturnCode();
                retArray2D.setRequestInfo(new RequestInfo());
                retArray2D.getRequestInfo().setErrorCode(retCode);
                retArray2D.getRequestInfo().setErrorMessage(retGetway.getReturnMessage());
            }else {
                // Non-gateway bodies are parsed by the Apiinterface type and converted to the
                // client RetArray2D; a parse failure throws and lands in the catch.
                Apiinterface.RetArray2D _retArray2D = Apiinterface.RetArray2D.parseFrom(buf);
                RetArray2D retArray2d = DataFormatChange.getArray2D(_retArray2D);
                if(retArray2d!=null) {
                    // The method returns the server's own errorCode from RequestInfo, so a
                    // delivered reply can still yield a non-zero code.
                    retCode = retArray2d.getRequestInfo().getErrorCode();
                    // Fields are copied onto the caller's object because the caller keeps its own
                    // reference, not the converted instance.
                    retArray2D.setRequestInfo(retArray2d.getRequestInfo());
                    retArray2D.data = retArray2d.data;
                    retArray2D.setCol(retArray2d.getCol());
                    retArray2D.setRow(retArray2d.getRow());
                    retArray2D.setElementNames(retArray2d.getElementNames());
                }else {
                    retCode = OTHER_ERROR;
                    retArray2D.setRequestInfo(new RequestInfo());
                    retArray2D.getRequestInfo().setErrorCode(OTHER_ERROR);
                    retArray2D.getRequestInfo().setErrorMessage("error:"+"DataFormatChange.getArray2D");
                }
                retBytes.clear();
            }
        }catch (Exception e) {
            // Any exception, including HTTP failures, timeouts and parse errors, becomes
            // OTHER_ERROR with the exception message in a fresh RequestInfo.
            e.printStackTrace();
            retCode = OTHER_ERROR;
            retArray2D.setRequestInfo(new RequestInfo());
            retArray2D.getRequestInfo().setErrorCode(OTHER_ERROR);
            retArray2D.getRequestInfo().setErrorMessage(e.getMessage());
        }
        return retCode;
    }

    public int callAPI_to_gridArray2D(String userId,String pwd,
                                      String interfaceId,
                                      HashMap<String, String> params,
                                      RetGridArray2D retGridArray2D) {
        return callAPI_to_gridArray2D(userId,pwd,interfaceId,null,params,retGridArray2D);
    }

    public int callAPI_to_gridArray2D(String userId,String pwd,
                                      String interfaceId,
                                      String serverID,
                                      HashMap<String, String> params,
                                      RetGridArray2D retGridArray2D) {
        RetGridArray2D retArray2d = null;
        // A null argument is replaced by a local object so the filling below does not fail, but
        // the caller then receives only the return code.
        if(retGridArray2D==null) {
            retGridArray2D = new RetGridArray2D();
        }
        int retCode = OTHER_ERROR;
        String method = "callAPI_to_gridArray2D";
        try {
            List<byte[]> retBytes = new ArrayList<byte[]>();
            retCode = getQueryBytes(userId, pwd, interfaceId, serverID, params,method,retBytes);
            byte[] buf = retBytes.get(0);
            String retStr = new String(buf);
            if(retStr.contains(getwayFlag)) {
                RetGetway retGetway = JSON.parseObject(retStr, RetGetway.class);
                retCode = retGetway.getReturnCode();
                retGridArray2D.setRequestInfo(new RequestInfo());
                retGridArray2D.getRequestInfo().setErrorCode(retCode);
                retGridArray2D.getRequestInfo().setErrorMessage(retGetway.getReturnMessage());
            }else {
                Apiinterface.RetGridArray2D _retArray2D = Apiinterface.RetGridArray2D.parseFrom(buf);
                retArray2d = DataFormatChange.getGridArray2D(_retArray2D);
                if(retArray2d!=null) {
                    // Grid extent, counts, steps, units, element name and coordinate arrays are
                    // copied one by one; a field added to RetGridArray2D must be copied here too
                    // to reach the caller.
                    retCode = retArray2d.getRequestInfo().getErrorCode();
                    retGridArray2D.setRequestInfo(retArray2d.getRequestInfo());
                    retGridArray2D.data = retArray2d.data;
                    retGridArray2D.setStartLat(retArray2d.getStartLat());
                    retGridArray2D.setStartLon(retArray2d.getStartLon());
                    retGridArray2D.setEndLat(retArray2d.getEndLat());
                    retGridArray2D.setEndLon(retArray2d.getEndLon());
                    retGridArray2D.setLatCount(retArray2d.getLatCount());
                    retGridArray2D.setLonCount(retArray2d.getLonCount());
                    retGridArray2D.setLonStep(retArray2d.getLonStep());
                    retGridArray2D.setLatStep(retArray2d.getLatStep());
                    retGridArray2D.setUnits(retArray2d.getUnits());
                    retGridArray2D.setUserEleName(retArray2d.getUserEleName());
                    retGridArray2D.setLats(retArray2d.getLats());
                    retGridArray2D.setLons(retArray2d.getLons());
                }else {
                    retCode = OTHER_ERROR;
                    retGridArray2D.setRequestInfo(new RequestInfo());
                    retGridArray2D.getRequestInfo().setErrorCode(OTHER_ERROR);
                    retGridArray2D.getRequestInfo().setErrorMessage("error:"+"DataFormatChange.getGridArray2D");
                }
                retBytes.clear();
            }
        }catch (Exception e) {
            e.printStackTrace();
            retCode = OTHER_ERROR;
            retGridArray2D.setRequestInfo(new RequestInfo());
            retGridArray2D.getRequestInfo().setErrorCode(OTHER_ERROR);
            retGridArray2D.getRequestInfo().setErrorMessage(e.getMessage());
        }
        return retCode;
    }

    public int callAPI_to_gridScalar2D(String userId,String pwd,
                                       String interfaceId,
                                       HashMap<String, String> params,
                                       RetGridScalar2D retGridScalar2D) {
        return callAPI_to_gridScalar2D(userId,pwd,interfaceId,null,params,retGridScalar2D);
    }

    public int callAPI_to_gridScalar2D(String userId,String pwd,
                                       String interfaceId,
                                       String serverID,
                                       HashMap<String, String> params,
                                       RetGridScalar2D retGridScalar2D) {
        RetGridScalar2D gridScalar2D = null;
        if(retGridScalar2D==null) {
            retGridScalar2D = new RetGridScalar2D();
        }
        int retCode = OTHER_ERROR;
        String method = "callAPI_to_gridScalar2D";
        try {
            List<byte[]> retBytes = new ArrayList<byte[]>();
            retCode = getQueryBytes(userId, pwd, interfaceId, serverID, params,method,retBytes);
            byte[] buf = retBytes.get(0);
            String retStr = new String(buf);
            if(retStr.contains(getwayFlag)) {
                RetGetway retGetway = JSON.parseObject(retStr, RetGetway.class);
                retCode = retGetway.getReturnCode();
                retGridScalar2D.setRequestInfo(new RequestInfo());
                retGridScalar2D.getRequestInfo().setErrorCode(retCode);
                retGridScalar2D.getRequestInfo().setErrorMessage(retGetway.getReturnMessage());
            }else {
                // Same gateway check and conversion as callAPI_to_gridArray2D, using the scalar
                // Apiinterface type and DataFormatChange.getGridScalar2D; the values arrive
                // through getDatas instead of the data field.
                Apiinterface.RetGridScalar2D _pbResult = Apiinterface.RetGridScalar2D.parseFrom(buf);
                gridScalar2D = DataFormatChange.getGridScalar2D(_pbResult);
                if(gridScalar2D!=null) {
                    retCode = gridScalar2D.getRequestInfo().getErrorCode();
                    retGridScalar2D.setRequestInfo(gridScalar2D.getRequestInfo());
                    retGridScalar2D.setDatas(gridScalar2D.getDatas());
                    retGridScalar2D.setEndLat(gridScalar2D.getEndLat());
                    retGridScalar2D.setEndLon(gridScalar2D.getEndLon());
                    retGridScalar2D.setStartLat(gridScalar2D.getStartLat());
                    retGridScalar2D.setStartLon(gridScalar2D.getStartLon());
                    retGridScalar2D.setLatCount(gridScalar2D.getLatCount());
                    retGridScalar2D.setLonCount(gridScalar2D.getLonCount());
                    retGridScalar2D.setLonStep(gridScalar2D.getLonStep());
                    retGridScalar2D.setLatStep(gridScalar2D.getLatStep());
                    retGridScalar2D.setUnits(gridScalar2D.getUnits());
                    retGridScalar2D.setUserEleName(gridScalar2D.getUserEleName());
                    retGridScalar2D.setLats(gridScalar2D.getLats());
                    retGridScalar2D.setLons(gridScalar2D.getLons());
                }else {
                    retCode = OTHER_ERROR;
                    retGridScalar2D.setRequestInfo(new RequestInfo());
                    retGridScalar2D.getRequestInfo().setErrorCode(OTHER_ERROR);
                    retGridScalar2D.getRequestInfo().setErrorMessage("error:"+"DataFormatChange.getGridScalar2D");
                }
                retBytes.clear();
            }
        }catch (Exception e) {
            e.printStackTrace();
            retCode = OTHER_ERROR;
            retGridScalar2D.setRequestInfo(new RequestInfo());
            retGridScalar2D.getRequestInfo().setErrorCode(OTHER_ERROR);
            retGridScalar2D.getRequestInfo().setErrorMessage(e.getMessage());
        }
        return retCode;
    }

    public int callAPI_to_gridVector2D(String userId,String pwd,
                                       String interfaceId,
                                       HashMap<String, String> params,
                                       RetGridVector2D retGridVector2D) {
        return callAPI_to_gridVector2D(userId,pwd,interfaceId,null,params,retGridVector2D);
    }

    public int callAPI_to_gridVector2D(String userId,String pwd,
                                       String interfaceId,
                                       String serverID,
                                       HashMap<String, String> params,
                                       RetGridVector2D retGridVector2D) {
        RetGridVector2D gridVector2D = null;
        if(retGridVector2D==null) {
            retGridVector2D = new RetGridVector2D();
        }
        int retCode = OTHER_ERROR;
        String method = "callAPI_to_gridVector2D";
        try {
            List<byte[]> retBytes = new ArrayList<byte[]>();
            retCode = getQueryBytes(userId, pwd, interfaceId, serverID, params,method,retBytes);
            byte[] buf = retBytes.get(0);
            String retStr = new String(buf);
            if(retStr.contains(getwayFlag)) {
                RetGetway retGetway = JSON.parseObject(retStr, RetGetway.class);
                retCode = retGetway.getReturnCode();
                retGridVector2D.setRequestInfo(new RequestInfo());
                retGridVector2D.getRequestInfo().setErrorCode(retCode);
                retGridVector2D.getRequestInfo().setErrorMessage(retGetway.getReturnMessage());
            }else {
                Apiinterface.RetGridVector2D _pbResult = Apiinterface.RetGridVector2D.parseFrom(buf);
                gridVector2D = DataFormatChange.getGridVector2D(_pbResult);
                if(gridVector2D!=null) {
                    retCode = gridVector2D.getRequestInfo().getErrorCode();
                    // Vector results carry separate U and V arrays and element names instead of
                    // one data array and units.
                    retGridVector2D.setU_datas(gridVector2D.getU_datas());
                    retGridVector2D.setV_datas(gridVector2D.getV_datas());
                    retGridVector2D.setRequestInfo(gridVector2D.getRequestInfo());

                    retGridVector2D.setEndLat(gridVector2D.getEndLat());
                    retGridVector2D.setEndLon(gridVector2D.getEndLon());
                    retGridVector2D.setStartLat(gridVector2D.getStartLat());
                    retGridVector2D.setStartLon(gridVector2D.getStartLon());
                    retGridVector2D.setLatCount(gridVector2D.getLatCount());
                    retGridVector2D.setLonCount(gridVector2D.getLonCount());
                    retGridVector2D.setLonStep(gridVector2D.getLonStep());
                    retGridVector2D.setLatStep(gridVector2D.getLatStep());
                    retGridVector2D.setU_EleName(gridVector2D.getU_EleName());
                    retGridVector2D.setV_EleName(gridVector2D.getV_EleName());
                    retGridVector2D.setLats(gridVector2D.getLats());
                    retGridVector2D.setLons(gridVector2D.getLons());
                }else {
                    retCode = OTHER_ERROR;
                    retGridVector2D.setRequestInfo(new RequestInfo());
                    retGridVector2D.getRequestInfo().setErrorCode(OTHER_ERROR);
                    retGridVector2D.getRequestInfo().setErrorMessage("error:"+"DataFormatChange.getGridVector2D");
                }
                retBytes.clear();
            }
        }catch (Exception e) {
            e.printStackTrace();
            retCode = OTHER_ERROR;
            retGridVector2D.setRequestInfo(new RequestInfo());
            retGridVector2D.getRequestInfo().setErrorCode(OTHER_ERROR);
            retGridVector2D.getRequestInfo().setErrorMessage(e.getMessage());
        }
        return retCode;
    }

    public int callAPI_to_fileList(String userId,String pwd,
                                   String interfaceId,
                                   HashMap<String, String> params,
                                   RetFilesInfo retFilesInfo) {
        return callAPI_to_fileList(userId,pwd,interfaceId,null,params,retFilesInfo);
    }

    public int callAPI_to_fileList(String userId,String pwd,
                                   String interfaceId,
                                   String serverID,
                                   HashMap<String, String> params,
                                   RetFilesInfo retFilesInfo) {
        RetFilesInfo retFileList = null;
        // As in the grid methods, a null argument is filled locally and only the return code
        // reaches the caller.
        if(retFilesInfo==null) {
            retFilesInfo = new RetFilesInfo();
        }
        int retCode = OTHER_ERROR;
        String method = "callAPI_to_fileList";
        try {
            List<byte[]> retBytes = new ArrayList<byte[]>();
            retCode = getQueryBytes(userId, pwd, interfaceId, serverID, params,method,retBytes);
            byte[] buf = retBytes.get(0);
            String retStr = new String(buf);
            if(retStr.contains(getwayFlag)) {
                RetGetway retGetway = JSON.parseObject(retStr, RetGetway.class);
                retCode = retGetway.getReturnCode();
                retFilesInfo.setRequestInfo(new RequestInfo());
                retFilesInfo.getRequestInfo().setErrorCode(retCode);
                retFilesInfo.getRequestInfo().setErrorMessage(retGetway.getReturnMessage());
            }else {
                // Parsed with the Apiinterface file-list type; the resulting fileInfos hold the
                // URLs and names that callAPI_to_downFile downloads.
                Apiinterface.RetFilesInfo _pbResult = Apiinterface.RetFilesInfo.parseFrom(buf);
                retFileList = DataFormatChange.getRetFilesInfo(_pbResult);
                if(retFileList!=null) {
                    retCode = retFileList.getRequestInfo().getErrorCode();
                    retFilesInfo.setRequestInfo(retFileList.getRequestInfo());
                    // The array reference is assigned, so both result objects share the same
                    // fileInfos array.
                    retFilesInfo.fileInfos = retFileList.fileInfos;
                    retFilesInfo.setCount(retFileList.getCount());
                }else {
                    retCode = OTHER_ERROR;
                    retFilesInfo.setRequestInfo(new RequestInfo());
                    retFilesInfo.getRequestInfo().setErrorCode(OTHER_ERROR);
                    retFilesInfo.getRequestInfo().setErrorMessage("error:"+"DataFormatChange.getRetFilesInfo");
                }
                retBytes.clear();
            }
        }catch (Exception e) {
            e.printStackTrace();
            retCode = OTHER_ERROR;
            retFilesInfo.setRequestInfo(new RequestInfo());
            retFilesInfo.getRequestInfo().setErrorCode(OTHER_ERROR);
            retFilesInfo.getRequestInfo().setErrorMessage(e.getMessage());
        }
        return retCode;
    }

    public int callAPI_to_serializedStr(String userId,String pwd, String interfaceId,
                                        HashMap<String, String> params,
                                        String  dataFormat,
                                        StringBuffer retStr) {
        return callAPI_to_serializedStr(userId,pwd, interfaceId,null,params,dataFormat,retStr);
    }

    /**
     * Appends the serialized result (or an error message) to retStr.
     */
    public int callAPI_to_serializedStr(String userId,String pwd, String interfaceId,
                                        String serverID,
                                        HashMap<String, String> params,
                                        String  dataFormat,
                                        StringBuffer retStr) {
        int retCode = OTHER_ERROR;
        String method = "callAPI_to_serializedStr";
        // dataFormat is written into the caller's own params map, so the key stays in that map
        // after the call and is part of both the URL and the signature.
        params.put("dataFormat", dataFormat);
        try {
            List<byte[]> retBytes = new ArrayList<byte[]>();
            retCode = getQueryBytes(userId, pwd, interfaceId, serverID, params,method,retBytes);
            byte[] buf = retBytes.get(0);
            String retValStr = new String(buf);
            if(retValStr.contains(getwayFlag)) {
                RetGetway retGetway = JSON.parseObject(retValStr, RetGetway.class);
                retCode = retGetway.getReturnCode();
                // On a gateway error the message is appended instead of a payload, so callers must
                // check the return code to tell them apart.
                retStr.append(retGetway.getReturnMessage());
            }else {
                // The payload is decoded as UTF-8 here, unlike the platform-charset decoding used
                // for the marker check.
                String retStrValue = new String(buf,"UTF-8");
                retStr.append(retStrValue);
                retBytes.clear();
            }
        }catch (Exception e) {
            e.printStackTrace();
            retCode = OTHER_ERROR;
            // The exception text is appended to whatever retStr already holds, because the buffer
            // is only appended to and never cleared.
            retStr.append(e.getMessage());
        }
        return retCode;
    }

    public int callAPI_to_saveAsFile(String userId,String pwd,
                                     String interfaceId,
                                     HashMap<String, String> params,
                                     String dataFormat,
                                     String savePath,
                                     RetFilesInfo retFilesInfo) {
        return callAPI_to_saveAsFile(userId,pwd, interfaceId, null, params, dataFormat, savePath, retFilesInfo);
    }

    /**
     * Asks the server to produce a file in the given format and downloads the first returned file to savePath.
     */
    public int callAPI_to_saveAsFile(String userId,String pwd,
                                     String interfaceId,
                                     String serverID,
                                     HashMap<String, String> params,
                                     String dataFormat,
                                     String savePath,
                                     RetFilesInfo retFilesInfo) {
        int retCode = OTHER_ERROR;
        RetFilesInfo retFileList = null;
        if(retFilesInfo==null) {
            retFilesInfo = new RetFilesInfo();
        }
        // A null or empty savePath returns before any request; the stored errorCode is retCode,
        // which is still OTHER_ERROR at this point.
        if(savePath==null||savePath.length()<1) {
            System.out.println("error:savePath can't is null");
            retFilesInfo.setRequestInfo(new RequestInfo());
            retFilesInfo.getRequestInfo().setErrorCode(retCode);
            retFilesInfo.getRequestInfo().setErrorMessage("error:savePath can't is null,the format is dir/file.formart(ex. /data/saveas.xml)");
            return retCode;
        }
        CommHelper.createDir(savePath);
        // savePath and dataFormat are written into the caller's params map, so they are sent and
        // signed with the query and remain in that map afterwards.
        params.put("savePath", savePath);
        params.put("dataFormat", dataFormat);
        String method = "callAPI_to_saveAsFile";
        try {
            List<byte[]> retBytes = new ArrayList<byte[]>();
            retCode = getQueryBytes(userId, pwd, interfaceId, serverID, params,method,retBytes);
            byte[] buf = retBytes.get(0);
            String retStr = new String(buf);
            if(retStr.contains(getwayFlag)) {
                RetGetway retGetway = JSON.parseObject(retStr, RetGetway.class);
                retCode = retGetway.getReturnCode();
                retFilesInfo.setRequestInfo(new RequestInfo());
                retFilesInfo.getRequestInfo().setErrorCode(retCode);
                retFilesInfo.getRequestInfo().setErrorMessage(retGetway.getReturnMessage());
            }else {
                // Same parsing as callAPI_to_fileList; the list found here feeds the download step
                // below.
                Apiinterface.RetFilesInfo _pbResult = Apiinterface.RetFilesInfo.parseFrom(buf);
                retFileList = DataFormatChange.getRetFilesInfo(_pbResult);
                if(retFileList!=null) {
                    retCode = retFileList.getRequestInfo().getErrorCode();
                    retFilesInfo.fileInfos = retFileList.fileInfos;
                    retFilesInfo.setRequestInfo(retFileList.getRequestInfo());
                    retFilesInfo.setCount(retFileList.getCount());
                }else {
                    retCode = OTHER_ERROR;
                    retFilesInfo.setRequestInfo(new RequestInfo());
                    retFilesInfo.getRequestInfo().setErrorCode(OTHER_ERROR);
                    retFilesInfo.getRequestInfo().setErrorMessage("error:"+"DataFormatChange.getRetFilesInfo");
                }
                retBytes.clear();
            }
        }catch (Exception e) {
            e.printStackTrace();
            retCode = OTHER_ERROR;
            retFilesInfo.setRequestInfo(new RequestInfo());
            retFilesInfo.getRequestInfo().setErrorCode(OTHER_ERROR);
            retFilesInfo.getRequestInfo().setErrorMessage(e.getMessage());
        }
        // The download runs only when the query reported 0. Only the first listed file is fetched,
        // and it is written to savePath. An empty list or a failed download gives OTHER_ERROR.
        if(retCode==0) {
            // For an empty list fileurl stays null, which short-circuits the download and puts
            // "null" into the error message.
            String fileurl = retFilesInfo.getFileInfos().isEmpty() ? null : retFilesInfo.fileInfos[0].getFileUrl();
            boolean ret = fileurl != null && HttpDownLoad.httpDownload(fileurl, savePath);
            if(ret) {
                retCode = 0;
            }else {
                retCode = OTHER_ERROR;
                retFilesInfo.getRequestInfo().setErrorCode(OTHER_ERROR);
                retFilesInfo.getRequestInfo().setErrorMessage("error,httpDownload file:"+fileurl);
            }
        }
        return retCode;
    }

    public int callAPI_to_downFile(String userId,String pwd,
                                   String interfaceId,
                                   HashMap<String, String> params,
                                   String saveDir,
                                   RetFilesInfo retFilesInfo) {
        return callAPI_to_downFile(userId,pwd,interfaceId,null,params,saveDir,retFilesInfo);
    }

    /**
     * Queries the file list and downloads every listed file into saveDir.
     */
    public int callAPI_to_downFile(String userId,String pwd,
                                   String interfaceId,
                                   String serverID,
                                   HashMap<String, String> params,
                                   String saveDir,
                                   RetFilesInfo retFilesInfo) {
        int retCode = OTHER_ERROR;
        // Both directory helpers are called before the list query, so they run even when the query
        // later fails.
        CommHelper.createDir(saveDir);
        CommHelper.createSingleDir(saveDir);
        // The list query fills retFilesInfo. With a null argument, callAPI_to_fileList fills only
        // its own local object, so retFilesInfo stays null here and no file is downloaded, while
        // the list's return code is still returned.
        retCode = callAPI_to_fileList(userId,pwd,interfaceId,serverID,params,retFilesInfo);
        if(retCode == 0 && retFilesInfo!=null) {
            for(FileInfo fileinfo: retFilesInfo.getFileInfos())
            {
                String fileURL = fileinfo.getFileUrl();
                // Plain concatenation, so saveDir needs a trailing separator: "/data/out/" +
                // "a.nc" gives "/data/out/a.nc", while "/data/out" gives "/data/outa.nc".
                String savePath = saveDir+fileinfo.getFileName();
                // The containment test runs first, so a name that resolves outside saveDir is
                // never downloaded; the first failure stops the loop, and files already downloaded
                // are kept.
                if(!isInsideSaveDir(saveDir, savePath) || !HttpDownLoad.httpDownload(fileURL, savePath)) {
                    retCode = OTHER_ERROR;
                    retFilesInfo.getRequestInfo().setErrorCode(OTHER_ERROR);
                    retFilesInfo.getRequestInfo().setErrorMessage("download file error,fileURL="+fileURL+"savePath="+savePath);
                    break;
                }
            }
        }
        return retCode;
    }

    private static boolean isInsideSaveDir(String saveDir, String savePath) {
        try {
            // Appending "_" and taking the canonical parent yields saveDir itself when it ends
            // with a separator: "/data/out/" gives "/data/out/_", whose parent is "/data/out".
            // Without the separator, "/data/out" gives "/data/out_", whose parent is "/data", so
            // the base becomes the enclosing directory. A null parent returns false.
            File base = new File(saveDir + "_").getCanonicalFile().getParentFile();
            if(base == null) {
                return false;
            }
            String basePath = base.getPath();
            // The trailing separator stops a sibling such as "/data/output" from matching the base
            // "/data/out".
            if(!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            // Canonical resolution removes "." and ".." segments, so "/data/out/../x" becomes
            // "/data/x" and fails the prefix test against "/data/out/".
            return new File(savePath).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // An I/O error during canonicalization counts as outside, so that file is not
            // downloaded and the loop stops.
            e.printStackTrace();
            return false;
        }
    }

    public int callAPI_to_dataBlock(String userId,String pwd,
                                    String interfaceId,
                                    HashMap<String, String> params,
                                    RetDataBlock retDataBlock) {
        return callAPI_to_dataBlock(userId,pwd, interfaceId,null,params,retDataBlock);
    }

    public int callAPI_to_dataBlock(String userId,String pwd,
                                    String interfaceId,
                                    String serverID,
                                    HashMap<String, String> params,
                                    RetDataBlock retDataBlock) {
        RetDataBlock dataBlock = null;
        if(retDataBlock==null) {
            // As in the other typed queries, a null argument is filled locally and only the return
            // code reaches the caller.
            retDataBlock = new RetDataBlock();
        }
        int retCode = OTHER_ERROR;
        String method = "callAPI_to_dataBlock";
        try {
            List<byte[]> retBytes = new ArrayList<byte[]>();
            retCode = getQueryBytes(userId, pwd, interfaceId, serverID, params,method,retBytes);
            byte[] buf = retBytes.get(0);
            String retStr = new String(buf);
            if(retStr.contains(getwayFlag)) {
                RetGetway retGetway = JSON.parseObject(retStr, RetGetway.class);
                retCode = retGetway.getReturnCode();
                retDataBlock.setRequestInfo(new RequestInfo());
                retDataBlock.getRequestInfo().setErrorCode(retCode);
                retDataBlock.getRequestInfo().setErrorMessage(retGetway.getReturnMessage());
            }else {
                Apiinterface.RetDataBlock _retDataBlock = Apiinterface.RetDataBlock.parseFrom(buf);
                dataBlock = DataFormatChange.getRetDataBlock(_retDataBlock);
                if(dataBlock!=null) {
                    retCode = dataBlock.getRequestInfo().getErrorCode();
                    // A data block carries a byte array and a name; both are copied along with the
                    // request info.
                    retDataBlock.setByteArray(dataBlock.getByteArray());
                    retDataBlock.setDataName(dataBlock.getDataName());
                    retDataBlock.setRequestInfo(dataBlock.getRequestInfo());
                }else {
                    retCode = OTHER_ERROR;
                    retDataBlock.setRequestInfo(new RequestInfo());
                    retDataBlock.getRequestInfo().setErrorCode(retCode);
                    retDataBlock.getRequestInfo().setErrorMessage("error:"+"DataFormatChange.getRetDataBlock");
                }
                retBytes.clear();
            }
        }catch (Exception e) {
            e.printStackTrace();
            retCode = OTHER_ERROR;
            retDataBlock.setRequestInfo(new RequestInfo());
            retDataBlock.getRequestInfo().setErrorCode(retCode);
            retDataBlock.getRequestInfo().setErrorMessage(e.getMessage());
        }
        return retCode;
    }

    /**
     * Downloads the file at fileURL to save_as.
     * @param fileURL
     * @param save_as
     * @return 0 on success, OTHER_ERROR otherwise
     */
    public int callAPI_to_downFile_ByUrl(String fileURL,String save_as)
    {
        int errorCode = OTHER_ERROR;
        // Returns 0 only when both arguments are non-empty and HttpDownLoad.httpDownload reports
        // success. Unlike callAPI_to_downFileByte, this method does not check the reply for the
        // gateway marker.
        if(fileURL==null||fileURL.isEmpty()||save_as==null||save_as.isEmpty())
        {
            // Prints a fixed message for an empty URL or path and leaves errorCode at OTHER_ERROR.
            System.out.println("\u4e0b\u8f7d\u6587\u4ef6url\u6216\u4fdd\u5b58\u8def\u5f84\u4e3a\u7a7a");
        }else {
            if(HttpDownLoad.httpDownload(fileURL, save_as)) {
                errorCode = 0;
            }else {
                System.out.println("\u4e0b\u8f7d\u6587\u4ef6\u5931\u8d25");
            }
        }
        return errorCode;
    }

    /**
     * Downloads the file at fileURL into memory.
     * @param fileURL
     * @return the file content, or null on a gateway error or exception
     */
    public byte[] callAPI_to_downFileByte(String  fileURL)
    {
        byte[] buffer = null;
        // A null or empty URL returns null without any request.
        if(fileURL==null||fileURL.length()==0) {
            return buffer;
        }
        try {
            buffer =  HttpDownLoad.httpDownloadByte(fileURL);
            // If the download yields a null buffer, the String constructor throws and the catch
            // returns null as well.
            String retStr = new String(buffer);
            // A gateway JSON body is printed to stdout and yields null, so callers see the same
            // null as for any other failure.
            if(retStr.contains(getwayFlag)) {
                RetGetway retGetway = JSON.parseObject(retStr, RetGetway.class);
                System.out.println("slb error:returnCode="+retGetway.getReturnCode()+" returnMessage="+retGetway.getReturnMessage());
                return null;
            }else {
                return buffer;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private int getQueryBytes(String userId,String pwd,
                              String interfaceId,
                              String serverID,
                              HashMap<String, String> params,
                              String method,
                              List<byte[]> retBytes
    ) throws Exception {
        int retCode = OTHER_ERROR;
        // A null or empty per-call id falls back to the instance default, which the config may
        // have set.
        if(serverID==null||serverID.isEmpty()) {
            serverID = this.serverID;
        }
        String url = basicUrl;
        url = url.replace("ip", serverIp);
        url = url.replace("port", serverPort);
        url = url.replace("serverId", serverID);
        StringBuilder newUrl = new StringBuilder(url);
        // The fixed fields follow in this order: method, language, clientversion, userId and
        // interfaceid. The method name tells the server which reply form the caller expects.
        newUrl.append("method="+method);
        newUrl.append("&language="+language);
        newUrl.append("&clientversion="+clientVersion);
        newUrl.append("&userId="+userId);
        newUrl.append("&interfaceid="+interfaceId);

        // The null check comes after the fixed fields but before any request, so a null map
        // throws, and the calling method turns that into OTHER_ERROR.
        if(params == null) {
            throw new Exception("error,params is null");
        }
        for(String key:params.keySet()) {
            // Null and blank keys are skipped. A null value makes trim throw, which callers report
            // as OTHER_ERROR. Values are sent URL-encoded and signed as they are.
            if(key!=null&&!key.trim().equalsIgnoreCase("")) {
                newUrl.append("&"+key.trim()).append("="+URLEncoder.encode(params.get(key).trim(), "UTF-8"));
            }
        }
        // A fresh millisecond timestamp and a random UUID nonce are both sent and signed, so every
        // request's signature differs.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String nonce = UUID.randomUUID().toString();
        newUrl.append("&timestamp=" + timestamp);
        newUrl.append("&nonce=" + nonce);

        // the password is only used for the signature and is not sent in the url
        HashMap<String, String> signParam = new HashMap<String, String>();
        // The signed set holds the caller's params plus every fixed query field, serviceNodeId
        // included; a query field added to the URL has to be added here too, and the other way
        // round.
        signParam.putAll(params);
        signParam.put("serviceNodeId", serverID);
        signParam.put("method",method);
        signParam.put("language",language);
        signParam.put("clientversion",clientVersion);
        signParam.put("userId",userId);
        signParam.put("interfaceid",interfaceId);
        signParam.put("timestamp",timestamp);
        signParam.put("nonce",nonce);
        signParam.put("pwd", pwd);
        String sign = CommHelper.getSign(signParam);
        // An empty sign from CommHelper.getSign aborts with an exception before any connection is
        // opened.
        if(sign.equals("")) {
            throw new Exception("generate sign error");
        }
        newUrl.append("&sign=" + sign);
        // A new client is created for every call and closed in the finally block, so no connection
        // is reused between queries.
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpGet httpGet = new HttpGet(newUrl.toString());
        CloseableHttpResponse response = null;
        try {
            // connTimeOut bounds connection setup and readTimeOut bounds the wait for data on the
            // socket, both in milliseconds.
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(connTimeOut)
                    .setSocketTimeout(readTimeOut).build();
            httpGet.setConfig(requestConfig);
            response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            int stateCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 throws with the reason phrase, which callers store as the
            // error message; the body of such a reply is not read.
            if (stateCode != HttpStatus.SC_OK) {
                throw new Exception(response.getStatusLine().getReasonPhrase());
            }
            // The whole body is read into memory before the finally block closes the response.
            byte[] buf = EntityUtils.toByteArray(entity);
            retBytes.add(buf);
            // 0 is reached only after the body is stored; every failure path throws instead of
            // returning a code.
            retCode = 0;
        } finally {
            // Close errors are printed and swallowed, so they cannot replace the result or an
            // exception already in flight.
            try {
                if(response !=null) {
                    response.close();
                }
                if(httpClient != null) {
                    httpClient.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retCode;
    }

    private boolean readClientConfig() throws Exception {
        // Returns true or throws; initResources ignores the boolean and relies on the exception.
        ConfigHelper.initProperties(config);
        String value = ConfigHelper.getProperty(serverKey);
        // The server value must be longer than 3 characters, so "a.b" is rejected and the method
        // throws; the other keys are read only after this check passes.
        if(value!=null&&value.length()>3) {
            this.serverIp = value.trim();

            value = ConfigHelper.getProperty(portKey);
            if(value!=null&&!value.equalsIgnoreCase("")){
                this.serverPort = value.trim();
            }else {
                // A missing or empty port resets serverPort to "80", even if an earlier call set
                // another value.
                this.serverPort = "80";
            }

            // timeouts in the config file are given in seconds
            int ivalue = 0;
            value = ConfigHelper.getProperty(connTimeoutKey);
            if(value!=null&&!value.equalsIgnoreCase("")) {
                try {
                    // Timeouts are parsed as whole seconds, so "30" becomes 30000 ms. A
                    // non-numeric value prints its stack trace and keeps the previous timeout, as
                    // does 0 or a negative number.
                    ivalue = Integer.parseInt(value.trim());
                    if(ivalue>0 && ivalue<Integer.MAX_VALUE) {
                        this.connTimeOut = ivalue*1000;
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }

            value = ConfigHelper.getProperty(readTimeoutKey);
            if(value!=null&&!value.equalsIgnoreCase("")) {
                try {
                    ivalue = Integer.parseInt(value.trim());
                    if(ivalue>0 && ivalue<Integer.MAX_VALUE) {
                        this.readTimeOut =ivalue*1000;
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // A missing service id keeps the current serverID, which starts as NMIC_MUSIC_CMADAAS.
            value = ConfigHelper.getProperty(defaultServiceIdKey);
            if(value!=null&&!value.equalsIgnoreCase("")) {
                this.serverID = value.trim();
            }
            return true;
        }else {
            // Without a usable server value nothing else is read, and initResources passes this
            // exception to its caller.
            throw new Exception("Error:can't find "+serverKey+" value in "+config);
        }


    }


}
