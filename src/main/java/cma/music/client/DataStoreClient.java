/*
 * Sends data to a remote write service over HTTP and turns each reply into a RequestInfo result.
 * initResources reads client.config (and optional arguments) into the instance's host, port,
 * timeouts, default service id and mount settings; every store call then depends on them. Each
 * public store method checks its input and packs it into bytes with DataFormatChange. All paths
 * meet in getStoreResultBytes, which builds and signs the write URL and posts the bytes. A reply
 * containing getwayFlag is read as JSON into RetGetway; any other reply is parsed as a protobuf.
 * File stores first upload or copy each file under a generated name and then write rows that refer
 * to those names.
 */
package cma.music.client;

import cma.music.Apiinterface;
import cma.music.DataFormatChange;
import cma.music.RequestInfo;
import cma.music.RetGetway;
import cma.music.StoreGridData;
import cma.music.utils.CommHelper;
import cma.music.utils.ConfigHelper;
import cma.music.utils.HttpUpLoad;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 数据写入接口客户端
 *
 *
 */
public class DataStoreClient {
	/**
	 * Relative name, so both the existence check and ConfigHelper resolve it against the process
	 * working directory, not the classpath.
	 */
	static final String config = "client.config";

	/**
	 * 写入服务地址,主机地址和端口可以在client.config中配置 或者使用带参数的初始化方法传入
	 */
	private static String writeUrl = "http://ip:port/music-ws/write?serviceNodeId=serverId&";
	/**
	 * 上传服务地址,主机地址和端口可以在client.config中配置 或者使用带参数的初始化方法传入
	 */
	private static String uploadUrl = "http://ip:port/music-ws/upload?serviceNodeId=serverId&";
	/**
	 * Stays empty until readClientConfig sets it, and that method throws if no usable value is
	 * found. The two-argument and four-argument initResources overloads may then replace it.
	 */
	String serverIp = "";
	String serverPort = "80";

	/**
	 * Both timeouts are kept in milliseconds. Values from client.config or initResources are given
	 * in seconds and multiplied by 1000, so a setting of 30 becomes 30000.
	 */
	int connTimeOut = 3 * 1000; // 默认3秒
	int readTimeOut = 15 * 60 * 1000; // 默认15分钟

	/**
	 * Fallback service id, used in the URL and the signature whenever a caller passes a null or
	 * empty serverId.
	 */
	String serverID = "NMIC_MUSIC_CMADAAS";// 默认serverId
	/**
	 * Becomes 1 only when client.config sets the backstage key to "true" (in any case). Mount
	 * paths are then required and get "/.temp/" appended.
	 */
	int storeBackStage = 0; // 默认后台拷贝方式为0，即不支持
	String localMountPath = "";
	String serverMountPath = "";

	/**
	 * Every failure detected on the client side is reported with this code. Server-side codes come
	 * from the parsed reply instead.
	 */
	final static int OTHER_ERROR = -10001;
	/**
	 * Both values go into the write URL's query and into the signed parameter map.
	 */
	static String language = "JAVA";
	static String clientVersion = "V2.0.0";
	
	/**
	 * Literal JSON fragment. A reply whose text contains it is handled as a gateway JSON reply,
	 * not as protobuf bytes.
	 */
	static String getwayFlag = "\"flag\":\"slb\"";

	/**
	 * Per-call copies of the backstage settings. callAPI_to_storeFile sets them and
	 * callAPI_to_storeArray2D_FileInfo reads them when it encodes file rows. They keep their
	 * values until the next callAPI_to_storeFile call.
	 */
	private int storeBackStageCur = 0;
	private String localMountPathCur = "";
	private String serverMountPathCur = "";

	/**
	 * Property names looked up in client.config by readClientConfig.
	 */
	final static String serverKey = "music_server";
	final static String portKey = "music_port";
	final static String connTimeoutKey = "music_connTimeout";
	final static String readTimeoutKey = "music_readTimeout";
	final static String defaultServiceIdKey = "music_ServiceId";
	final static String storeBackStageKey = "music_store_backstage";
	final static String localMountKey = "music_local_mount";
	final static String serverMountKey = "music_server_mount";

	/**
	 * 读配置文件client.config
	 * 
	 * @throws Exception
	 */
	public void initResources() throws Exception {

		File configFile = new File(config);
		if (!configFile.exists()) {
			throw new Exception("Error,client.config not exists  ");
		}

		// The server entry in client.config is mandatory, so this call can throw even when the
		// file exists.
		this.readClientConfig();

	}

	/**
	 * 初始化资源 使用该函数加载资源：会先从配置文件里读取公用的配置，然后加载服务地址和端口
	 * 
	 * @param musicIp
	 *            服务地址
	 * @param musicPort
	 *            服务端口
	 * @throws Exception
	 */
	public void initResources(String musicIp, String musicPort) throws Exception {

		// The config file is read first, so non-empty arguments always win over its values. Null
		// or empty arguments keep the configured ones.
		initResources();

		if (musicIp != null && !musicIp.isEmpty()) {
			this.serverIp = musicIp;
		}

		if (musicPort != null && !musicPort.isEmpty()) {
			this.serverPort = musicPort;
		}

	}

	/**
	 * 初始化资源 使用该函数加载资源：会先从配置文件里读取公用的配置，然后加载服务地址和端口
	 * 
	 * @param musicIp
	 *            服务地址
	 * @param musicPort
	 *            服务端口
	 * @param connTimeout
	 *            连接服务超时时间（秒），大于0时覆盖配置文件中的值
	 * @param readTimeout
	 *            读取服务返回内容超时时间（秒），大于0时覆盖配置文件中的值
	 * @throws Exception
	 */
	public void initResources(String musicIp, String musicPort, int connTimeout, int readTimeout) throws Exception {

		initResources();

		if (musicIp != null && !musicIp.isEmpty()) {
			this.serverIp = musicIp;
		}

		if (musicPort != null && !musicPort.isEmpty()) {
			this.serverPort = musicPort;
		}

		// Only positive values override. For example, 0 or -5 keep the configured timeout, and 60
		// becomes 60000 ms.
		if (connTimeout > 0 && connTimeout < Integer.MAX_VALUE) {
			this.connTimeOut = connTimeout * 1000;
		}

		if (readTimeout > 0 && readTimeout < Integer.MAX_VALUE) {
			this.readTimeOut = readTimeout * 1000;
		}
	}

	/**
	 * Static, so the count is shared by every instance in the JVM.
	 */
	static int tick = 0;

	public void destroyResources() {

		tick++;

		// tick runs 1..51 before the test passes, so System.gc() is requested on every 51st call,
		// and then counting restarts from 0.
		if (tick > 50) {
			System.gc();
			tick = 0;
		}

	}

	/**
	 * 基于二维的字符串数组的数据写入 支持带计算要素的数据写入
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param inArray2D
	 *            用户自己组装二维字符串数组
	 */
	public RequestInfo callAPI_to_storeArray2D(String userId, String pwd, String interfaceId,
			HashMap<String, String> params, String[][] inArray2D) {
		// A null serverId is resolved to the default further down, in getStoreResultBytes.
		return callAPI_to_storeArray2D(userId, pwd, interfaceId, null, params, inArray2D);
	}

	/**
	 * 基于二维的字符串数组的数据写入 支持带计算要素的数据写入
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param serverId
	 *            服务Id,即申请的产品包对应的serverId
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param inArray2D
	 *            用户自己组装二维字符串数组
	 */
	public RequestInfo callAPI_to_storeArray2D(String userId, String pwd, String interfaceId, String serverId,
			HashMap<String, String> params, String[][] inArray2D) {

		String method = "callAPI_to_storeArray2D";

		// Passing no file list selects encoding mode 0, where rows carry only strings.
		return callAPI_to_storeArray2D_FileInfo(userId, pwd, interfaceId, serverId, params, method, inArray2D, null);

	}

	/**
	 * 基于二维的字符串数组的数据写入
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param serverId
	 *            服务Id,即申请的产品包对应的serverId
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param method
	 *            写入方法，字符串数据传递(callAPI_to_storeArray2D 或者
	 *            callAPI_to_storeSerializedStr).有文件的传递(callAPI_to_storeFile)
	 * @param inArray2D
	 *            用户自己组装二维字符串数组
	 * @param inFilePaths
	 *            对于有文件的写入，填上第一个二维数组字符各行对应的文件列表，其他方法写null。
	 */
	private RequestInfo callAPI_to_storeArray2D_FileInfo(String userId, String pwd, String interfaceId,
			String serverId, HashMap<String, String> params, String method, String[][] inArray2D, String[] inFilePaths) {

		RequestInfo requestInfo = new RequestInfo();

		byte[] storeBytes = null;

		// Only the first row is checked for emptiness. Later rows may be empty without being
		// rejected here.
		if (inArray2D == null || inArray2D.length == 0 || inArray2D[0].length == 0) {
			requestInfo.errorCode = OTHER_ERROR;
			requestInfo.errorMessage = "Input data cant null!";
			return requestInfo;
		}

		// Here the file list holds the server-side names produced by callAPI_to_storeFile, one per
		// row. A count of 3 names with 2 rows is rejected. Mode 1 encoding also uses the backstage
		// fields that the same call set.
		if (inFilePaths != null && inFilePaths.length != 0) {
			int fileNum = inFilePaths.length;
			int array2DRow = inArray2D.length;
			if (fileNum != array2DRow) {
				requestInfo.errorCode = OTHER_ERROR;
				requestInfo.errorMessage = "Input fileinfo and file number does not match !";
				return requestInfo;
			}

			storeBytes = DataFormatChange.getPbStoreArray2DBytes(inArray2D, 1, inFilePaths, storeBackStageCur,
					localMountPathCur, serverMountPathCur);

		} else {
			// String-only rows are always encoded with backstage off and empty mount paths,
			// whatever the instance settings are.
			storeBytes = DataFormatChange.getPbStoreArray2DBytes(inArray2D, 0, null, 0, "", "");
		}

		List<byte[]> retBytes = new ArrayList<byte[]>();
		Apiinterface.RequestInfo pbResult;
		try {
			// retBytes gets an entry only when the return code is 0, so get(0) below is reached
			// only in that case.
			int retCode = getStoreResultBytes(userId, pwd, interfaceId, serverId, params, method, storeBytes, retBytes);

			if (retCode == 0) {
				byte[] buf = retBytes.get(0);
				String retStr  = new String(buf);
				// The byte buffer is decoded with the platform charset only for this substring
				// test and the JSON parse. The protobuf path uses the raw bytes.
				if(retStr.contains(getwayFlag)){
					RetGetway retGetway = JSON.parseObject(retStr, RetGetway.class);
					requestInfo.errorCode = retGetway.getReturnCode();
					requestInfo.errorMessage = retGetway.getReturnMessage();
					return requestInfo;
				}
				pbResult = Apiinterface.RequestInfo.parseFrom(buf);
				requestInfo = DataFormatChange.getRequestInfo(pbResult);

			} else {
				requestInfo.errorCode = OTHER_ERROR;
				requestInfo.errorMessage = "\u83b7\u53d6\u5199\u5165\u6570\u636e\u8fd4\u56de\u7ed3\u679c\u5931\u8d25";
				return requestInfo;
			}
		} catch (Exception e) {
			// Any exception raised in the send, including a null params map, a sign failure or an
			// unparsable reply, becomes OTHER_ERROR carrying the exception's message.
			e.printStackTrace();
			requestInfo.errorCode = OTHER_ERROR;
			requestInfo.errorMessage = e.getMessage();
			return requestInfo;

		}
		return requestInfo;

	}

	/**
	 * 带文件的二维字符串数组的上传 最终生成服务器端的文件名为music_java_0_uuid
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param inArray2D
	 *            各列对应文件与之对应的字符串数据
	 * @param inFilePaths
	 *            对应的文件列表。
	 */
	public RequestInfo callAPI_to_storeFile(String userId, String pwd, String interfaceId,
			HashMap<String, String> params, String[][] inArray2D, String[] inFilePaths) {

		return callAPI_to_storeFile(userId, pwd, interfaceId, null, params, inArray2D, inFilePaths);
	}

	/**
	 * 带文件的二维字符串数组的上传 最终生成服务器端的文件名为music_java_0_uuid
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param serverId
	 *            服务Id,即申请的产品包对应的serverId
	 * @param inArray2D
	 *            各列对应文件与之对应的字符串数据
	 * @param inFilePaths
	 *            对应的文件列表。
	 */
	public RequestInfo callAPI_to_storeFile(String userId, String pwd, String interfaceId, String serverId,
			HashMap<String, String> params, String inArray2D[][], String inFilePaths[]) {

		// Uses the backstage flag and mount paths loaded from client.config, not values supplied
		// per call.
		return callAPI_to_storeFile(userId, pwd, interfaceId, serverId, params, inArray2D, inFilePaths, storeBackStage,
				localMountPath, serverMountPath);
	}

	/**
	 * 带文件的二维字符串数组的上传 最终生成服务器端的文件名为music_java_0_uuid
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param inArray2D
	 *            各列对应文件与之对应的字符串数据
	 * @param inFilePaths
	 *            对应的文件列表。
	 * @param isBackstage
	 *            是否进行后台拷贝，0否，1是
	 * @param localMountPath
	 *            本地目录的挂载目录
	 * @param serverMountPath
	 *            服务器端的挂载目录
	 */
	public RequestInfo callAPI_to_storeFile(String userId, String pwd, String interfaceId,
			HashMap<String, String> params, String inArray2D[][], String inFilePaths[], int isBackstage,
			String localMountPath, String serverMountPath) {

		return callAPI_to_storeFile(userId, pwd, interfaceId, null, params, inArray2D, inFilePaths, isBackstage,
				localMountPath, serverMountPath);
	}

	/**
	 * 带文件的二维字符串数组的上传 最终生成服务器端的文件名为music_java_0_uuid
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param serverId
	 *            服务Id,即申请的产品包对应的serverId
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param inArray2D
	 *            各列对应文件与之对应的字符串数据
	 * @param inFilePaths
	 *            对应的文件列表。
	 * @param isBackstage
	 *            是否进行后台拷贝，0否，1是
	 * @param localMountPath
	 *            本地目录的挂载目录
	 * @param serverMountPath
	 *            服务器端的挂载目录
	 */
	public RequestInfo callAPI_to_storeFile(String userId, String pwd, String interfaceId, String serverId,
			HashMap<String, String> params, String inArray2D[][], String inFilePaths[], int isBackstage,
			String localMountPath, String serverMountPath) {

		// serverId is resolved here because the upload URL and its signature are built in this
		// method, before the write call.
		if (serverId == null || serverId.isEmpty()) {
			serverId = this.serverID;
		}

		// These fields must be set before callAPI_to_storeArray2D_FileInfo runs, because it reads
		// them when encoding the file rows.
		storeBackStageCur = isBackstage;
		localMountPathCur = localMountPath;
		serverMountPathCur = serverMountPath;

		RequestInfo requestInfo = new RequestInfo();

		String method = "callAPI_to_storeFile";

		// 检查输入数据是否有问题
		if (inArray2D == null) {
			requestInfo.errorCode = OTHER_ERROR;
			requestInfo.errorMessage = "Input data cant null!";
			return requestInfo;
		} else {
			int arrayLen = inArray2D.length;

			// 判断是传字符串还是文件，0位文件，1为字符串
			int strOnlyFlag = 0;

			// 判断文件数与字符串列数是否一致，是一个必须条件
			int fileNum = 0;

			// Without files, the array goes straight to the write call. The method name sent is
			// still callAPI_to_storeFile.
			if (inFilePaths == null) {
				strOnlyFlag = 1;
			} else {
				fileNum = inFilePaths.length;
				// One file per row is required. For example, 2 rows with 2 paths pass, while 2
				// rows with 3 paths, or 0 rows with 0 paths, fail.
				if (arrayLen != fileNum || arrayLen == 0 || fileNum == 0) {
					requestInfo.errorCode = OTHER_ERROR;
					requestInfo.errorMessage = "Error:Input data number not right!";
					return requestInfo;
				}
			}

			if (strOnlyFlag != 1) {
				// 首先检查文件是否有问题
				float fileSize = CommHelper.getAllFileSizeofKb(inFilePaths);
				// The summed size of all listed files must be above zero, otherwise nothing is
				// uploaded.
				if (fileSize <= 0) {
					requestInfo.errorCode = OTHER_ERROR;
					requestInfo.errorMessage = "Error:Input files can't exist empty file!";
					return requestInfo;
				}

				boolean uploadFlag = true;
				String[] tempFileNames = new String[fileNum];
				String uploadFileName = "";
				String fullFileName = "";
				byte[] uploadRespone = null;

				// 先依次向服务器上传文件
				for (int k = 0; k < fileNum; k++) {
					String uuid = UUID.randomUUID().toString();
					// The first file gets a name such as "music_java_0_" followed by a random
					// UUID, so names stay unique across files and across calls.
					uploadFileName = String.format("music_java_%d_%s", k, uuid);
					tempFileNames[k] = uploadFileName;
					fullFileName = inFilePaths[k];

					// Backstage mode copies the file under the generated name into the local mount
					// path argument instead of sending it over HTTP. The server mount path only
					// reaches the encoder through serverMountPathCur.
					if (storeBackStageCur == 1) {
						uploadFlag = HttpUpLoad.fileCopy2Server(fullFileName, localMountPath, uploadFileName);
					} else {
						// The upload URL fills the same placeholders as the write URL. It signs
						// serviceNodeId, fileName, userId, timestamp, nonce and pwd, but pwd
						// itself is never appended to the URL.
						String url = uploadUrl;

						url = url.replace("ip", this.serverIp);
						url = url.replace("port", this.serverPort);
						url = url.replace("serverId", serverId);

						url += "fileName=" + uploadFileName;
						url += "&userId=" + userId;
						String timestamp = String.valueOf(System.currentTimeMillis());
						String nonce = UUID.randomUUID().toString();
						url += "&timestamp=" + timestamp;
						url += "&nonce=" + nonce;

						HashMap<String, String> signParam = new HashMap<String, String>();
						signParam.put("serviceNodeId", serverId);
						signParam.put("fileName", uploadFileName);
						signParam.put("userId", userId);
						signParam.put("timestamp", timestamp);
						signParam.put("nonce", nonce);
						signParam.put("pwd", pwd);

						String sign = CommHelper.getSign(signParam);

						// An empty signature ends the call at once. Files uploaded earlier in the
						// loop are not written.
						if(sign.equals("")) {
							requestInfo.errorCode = OTHER_ERROR;
							requestInfo.errorMessage = "generate sign error!";
							return requestInfo;
						}
						url += "&sign=" + sign;

						uploadRespone = HttpUpLoad.upload(connTimeOut, readTimeOut, url, fullFileName);
						if (uploadRespone != null) {
							String retStr  = new String(uploadRespone);
							// Any non-null reply without the gateway marker counts as success. A
							// marked reply is printed and treated as failure.
							if(retStr.contains(getwayFlag)) {
								uploadFlag = false;
								System.out.println(retStr);
							}

						} else {
							uploadFlag = false;
						}

					}
					// The loop stops at the first file that fails, so no write request is made for
					// any of the rows.
					if (!uploadFlag) {
						requestInfo.errorCode = OTHER_ERROR;
						requestInfo.errorMessage = "Error:upload file not success!";
						return requestInfo;
					}
				}
				// Reached only after every file was uploaded or copied. The generated names, not
				// the local paths, are what the rows are encoded with.
				if (uploadFlag) {
					requestInfo = callAPI_to_storeArray2D_FileInfo(userId, pwd, interfaceId, serverId, params,
							method, inArray2D, tempFileNames);
				}

			} else {
				requestInfo = callAPI_to_storeArray2D_FileInfo(userId, pwd, interfaceId, serverId, params, method,
						inArray2D, null);
			}
		}

		return requestInfo;

	}

	/**
	 * 序列化字符串的数据写入
	 * 该功能可满足复杂自定义格式的字符串传递
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param inString
	 *            用户自主拼接的字符串
	 */
	public int callAPI_to_storeSerializedStr(String userId, String pwd, String interfaceId, String params,
			String inString) {
		return callAPI_to_storeSerializedStr(userId, pwd, interfaceId, null, params, inString);
	}

	/**
	 * 序列化字符串的数据写入
	 * 该功能可满足复杂自定义格式的字符串传递
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param serverId
	 *            服务Id,即申请的产品包对应的serverId
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param inString
	 *            用户自主拼接的字符串
	 */
	public int callAPI_to_storeSerializedStr(String userId, String pwd, String interfaceId, String serverId,
			String params, String inString) {

		int retCode = -1;
		String method = "callAPI_to_storeSerializedStr";

		// The caller's string is stored under the key "params", so getStoreResultBytes appends it
		// raw and splits it into pairs for signing.
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("params", params);
		String[][] inputData = new String[1][1];
		inputData[0][0] = inString;

		// The input is sent as a one-by-one array. Only the error code survives, and the message
		// and other result fields are dropped.
		retCode = callAPI_to_storeArray2D_FileInfo(userId, pwd, interfaceId, serverId, mapParams, method, inputData,
				null).getErrorCode();

		return retCode;

	}

	/**
	 * 写入栅格二进制数据(栅格数据)
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param serverId
	 *            服务Id,即申请的产品包对应的serverId
	 * @param inGridData
	 *            自主拼接的字段
	 */
	public RequestInfo callAPI_to_storeGridData(String userId, String pwd, String interfaceId,
			HashMap<String, String> params, String serverId, StoreGridData inGridData) {

		RequestInfo requestInfo = new RequestInfo();

		if (serverId == null || serverId.isEmpty()) {
			serverId = this.serverID;
		}

		// Attributes are required only for the "saveGridData" interface. Size checks run only when
		// there is data; null or empty data is passed on as it is.
		String method = "callAPI_to_storeGridData";
		// 首先检测要素数据
		if ("saveGridData".equals(interfaceId) && inGridData.getAttributes() == null) {

			requestInfo.errorCode = OTHER_ERROR;
			requestInfo.errorMessage = "Input data attributes can't null!";
			return requestInfo;

		} else {

			if (inGridData.getData() != null && inGridData.getData().length > 0) {
				// A non-zero point flag means one data value per lat/lon pair, so all three arrays
				// must have the same length.
				if (inGridData.getPointFlag() != 0) {
					if (inGridData.getLats().length != inGridData.getLons().length
							|| inGridData.getData().length != inGridData.getLons().length) {
						requestInfo.errorCode = OTHER_ERROR;
						requestInfo.errorMessage = "Input data size is wrong!";
						return requestInfo;
					}
				} else {
					// Otherwise, the first lat and lon entries are rounded to counts. For example,
					// 181.0 and 360.0 give 181 * 360 = 65160 values, and 180.6 also rounds to 181.
					if (inGridData.getData().length != (int) (inGridData.getLats()[0] + 0.5)
							* (int) (inGridData.getLons()[0] + 0.5)) {
						requestInfo.errorCode = OTHER_ERROR;
						requestInfo.errorMessage = "Input data size is wrong!";
						return requestInfo;

					}
				}
			}
		}

		return callAPI_to_storeGridDataInfo(userId, pwd, interfaceId, method, params, serverId, inGridData);

	}

	/**
	 * 写入栅格二进制数据:具体操作（私有函数不对外提供）
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param method
	 *            要使用的方法（私有函数不对外提供）
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param serverId
	 *            服务Id,即申请的产品包对应的serverId
	 * @param inGridData
	 *            自主拼接的字段
	 */
	private RequestInfo callAPI_to_storeGridDataInfo(String userId, String pwd, String interfaceId, String method,
			HashMap<String, String> params, String serverId, StoreGridData inGridData) {

		RequestInfo requestInfo = new RequestInfo();

		// Encoding happens outside the try block, so an exception thrown by it is not turned into
		// OTHER_ERROR here.
		byte[] storeBytes = DataFormatChange.getPbStoreGridBytes(inGridData);

		List<byte[]> retBytes = new ArrayList<byte[]>();
		Apiinterface.RequestInfo pbResult;

		try {
			int retCode = getStoreResultBytes(userId, pwd, interfaceId, serverId, params, method, storeBytes, retBytes);

			// Same reply handling as the array path: a gateway JSON reply, then protobuf, and
			// OTHER_ERROR when nothing came back.
			if (retCode == 0) {
				byte[] buf = retBytes.get(0);
				String retStr  = new String(buf);
				if(retStr.contains(getwayFlag)) {
					RetGetway retGetway = JSON.parseObject(retStr, RetGetway.class);
					requestInfo.errorCode = retGetway.getReturnCode();
					requestInfo.errorMessage = retGetway.getReturnMessage();
					return requestInfo;
				}
				pbResult = Apiinterface.RequestInfo.parseFrom(buf);
				requestInfo = DataFormatChange.getRequestInfo(pbResult);
			} else {
				requestInfo.errorCode = OTHER_ERROR;
				requestInfo.errorMessage = "\u83b7\u53d6\u5199\u5165\u6570\u636e\u8fd4\u56de\u7ed3\u679c\u5931\u8d25";
			}
		} catch (Exception e) {
			e.printStackTrace();
			requestInfo.errorCode = OTHER_ERROR;
			requestInfo.errorMessage = e.getMessage();

		}
		return requestInfo;
	}
	/**
	 * 写入4至8维二进制数据
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param serverId
	 *            服务Id,即申请的产品包对应的serverId
	 * @param attributes
	 *            数据属性
	 * @param blockData
	 *            二进制数据块
	 */
	public RequestInfo callAPI_to_storeBlockData(String userId, String pwd, String interfaceId,
			HashMap<String, String> params, String serverId, String[] attributes, byte[] blockData) {

		RequestInfo requestInfo = new RequestInfo();

		if (serverId == null || serverId.isEmpty()) {
			serverId = this.serverID;
		}

		String method = "callAPI_to_storeBlockData";
		// 首先检测要素数据
		if ("saveBlockData".equals(interfaceId) || "saveStatBlockData".equals(interfaceId)) {
			// Attributes are required only for the two named interfaces. For any other
			// interfaceId, null attributes are passed straight to the encoder.
			if (attributes == null) {
				requestInfo.errorCode = OTHER_ERROR;
				requestInfo.errorMessage = "Input data attributes can't null!";
				return requestInfo;
			}
		}
		
		return callAPI_to_storeBlockDataInfo(userId, pwd, interfaceId, method, params, serverId, attributes, blockData);

	}
	/**
	 * 写入4至8维二进制数据:具体操作（私有函数不对外提供）
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param method
	 *            要使用的方法（私有函数不对外提供）
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param serverId
	 *            服务Id,即申请的产品包对应的serverId
	 * @param attributes
	 *            数据属性
	 * @param blockData
	 *            二进制数据块
	 */
	private RequestInfo callAPI_to_storeBlockDataInfo(String userId, String pwd, String interfaceId, String method,
			HashMap<String, String> params, String serverId, String[] attributes, byte[] blockData) {

		RequestInfo requestInfo = new RequestInfo();

		// As in the grid path, an encoding exception escapes this method instead of being reported
		// in the result.
		byte[] storeBytes = DataFormatChange.getPbStoreBlockBytes(attributes, blockData);

		List<byte[]> retBytes = new ArrayList<byte[]>();
		Apiinterface.RequestInfo pbResult;

		try {
			int retCode = getStoreResultBytes(userId, pwd, interfaceId, serverId, params, method, storeBytes, retBytes);

			if (retCode == 0) {
				byte[] buf = retBytes.get(0);
				String retStr  = new String(buf);
				if(retStr.contains(getwayFlag)) {
					RetGetway retGetway = JSON.parseObject(retStr, RetGetway.class);
					requestInfo.errorCode = retGetway.getReturnCode();
					requestInfo.errorMessage = retGetway.getReturnMessage();
					return requestInfo;
				}
				pbResult = Apiinterface.RequestInfo.parseFrom(buf);
				requestInfo = DataFormatChange.getRequestInfo(pbResult);
			} else {
				requestInfo.errorCode = OTHER_ERROR;
				requestInfo.errorMessage = "\u83b7\u53d6\u5199\u5165\u6570\u636e\u8fd4\u56de\u7ed3\u679c\u5931\u8d25";
			}
		} catch (Exception e) {
			e.printStackTrace();
			requestInfo.errorCode = OTHER_ERROR;
			requestInfo.errorMessage = e.getMessage();

		}
		return requestInfo;
	}
	/**
	 * 写入函数具体操作（私有函数不对外提供）
	 * 
	 * @param userId
	 *            为分配的用户名
	 * @param pwd
	 *            用户密码
	 * @param interfaceId
	 *            产品包订阅接口
	 * @param serverID
	 *            服务Id,即申请的产品包对应的serverId
	 * @param params
	 *            为keyname为params的参数，该参数由用户根据产品包订阅，图形处理，输出格式等自主拼接（不是key即value的形式，是一个长串）
	 * @param method
	 *            要使用的方法（私有函数不对外提供）
	 * @param storeData
	 *            打包后的字节数据
	 * @param retBytes
	 *            返回值字节
	 * @throws MalformedURLException
	 * @throws Exception
	 */

	private int getStoreResultBytes(String userId, String pwd, String interfaceId, String serverID,
			HashMap<String, String> params, String method, byte[] storeData, List<byte[]> retBytes)
			throws MalformedURLException, Exception {

		// Stays OTHER_ERROR unless the service returns more than one byte.
		int retCode = OTHER_ERROR;

		if (serverID == null || serverID.isEmpty()) {
			serverID = this.serverID;
		}

		String url = writeUrl;

		// Each replace swaps every occurrence of the literal text. The template contains "ip",
		// "port" and "serverId" once each, and they are filled in this order.
		url = url.replace("ip", this.serverIp);
		url = url.replace("port", this.serverPort);
		url = url.replace("serverId", serverID);

		StringBuilder newUrl = new StringBuilder(url);
		// Fixed query parts come first, then the caller's parameters, then timestamp, nonce and
		// sign last.
		newUrl.append(String.format("method=%s", method));
		newUrl.append(String.format("&language=%s", language));
		newUrl.append(String.format("&clientversion=%s", clientVersion));
		newUrl.append(String.format("&userId=%s", userId));
		newUrl.append(String.format("&interfaceid=%s", interfaceId));

		// A null map throws, and the callers turn that into OTHER_ERROR. An empty map is allowed.
		if (params == null) {
			throw new Exception("error,params is null");
		} else {
			String paramsKey = null;
			for (String key : params.keySet()) {
				// Null or whitespace-only keys are skipped both in the URL and in the signature
				// loop. They are still copied into signParam by putAll.
				if (key == null || key.trim().equalsIgnoreCase("")) {
					continue;
				} else if (key.equalsIgnoreCase("params")) {
					// A key named "params", in any case, is appended as a ready-made query
					// fragment such as "a=1&b=2". Every other key is appended as "&key=value",
					// with both parts trimmed and the value URL-encoded.
					newUrl.append(String.format("&%s", params.get(key).trim()));
					paramsKey = key;
				} else {
					newUrl.append(String.format("&%s", key.trim())).append(String.format("=%s", URLEncoder.encode(params.get(key).trim(), "UTF-8")));
				}
			}

			// A fresh timestamp and nonce are made for each request and appear both in the URL and
			// in the signed map.
			String timestamp = String.valueOf(System.currentTimeMillis());
			String nonce = UUID.randomUUID().toString();

			newUrl.append("&timestamp=").append(timestamp);
			newUrl.append("&nonce=").append(nonce);

			// 签名参数：params长串需拆成键值对参与签名
			HashMap<String, String> signParam = new HashMap<String, String>();
			// For signing, the raw params string is split into pairs on "&" and then the first "=",
			// so "a=1&b=2" signs as a→1 and b→2, "a=" as a→"" and "a=1=2" as a→"1=2". A segment
			// with no "=" throws, which ends the call with OTHER_ERROR.
			signParam.putAll(params);
			if (paramsKey != null) {
				String paramsVal = signParam.remove(paramsKey);
				String[] keyValArray = null;
				String[] paramsValArray = paramsVal.split("&");
				for (int i = 0; i < paramsValArray.length; i++) {
					keyValArray = paramsValArray[i].split("=", 2);
					signParam.put(keyValArray[0], keyValArray[1]);
				}
			}
			// These puts come after the caller's entries, so a caller key with the same name (for
			// example "userId") is replaced in the signature. The URL still carries both copies.
			signParam.put("serviceNodeId", serverID);
			signParam.put("method", method);
			signParam.put("language", language);
			signParam.put("clientversion", clientVersion);
			signParam.put("userId", userId);
			signParam.put("interfaceid", interfaceId);
			signParam.put("timestamp", timestamp);
			signParam.put("nonce", nonce);
			// The password only feeds the signature and is never written into the URL.
			signParam.put("pwd", pwd);

			String sign = CommHelper.getSign(signParam);
			if (sign.equals("")) {
				throw new Exception("generate sign error");
			} else {
				newUrl.append("&sign=").append(sign);
			}

		}

		// A reply of zero or one byte leaves retBytes empty and returns OTHER_ERROR. The callers
		// then report a failed write.
		byte[] buf = HttpUpLoad.upload(connTimeOut, readTimeOut, newUrl.toString(), storeData);
		if (buf.length > 1) {
			retBytes.add(buf);
			retCode = 0;
		}

		return retCode;

	}

	/**
	 * 读取配置文件client.config的核心函数，加载资源的时候使用
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean readClientConfig() throws Exception {

		ConfigHelper.initProperties(config);

		String value = ConfigHelper.getProperty(serverKey);

		// A server value must be longer than 3 characters. A shorter value, or a missing one,
		// throws.
		if (value != null && value.length() > 3) {
			this.serverIp = value.trim();
		} else {
			throw new Exception("Error:can't find " + serverKey + " value in " + config);
		}

		value = ConfigHelper.getProperty(portKey);
		// A missing or empty port falls back to 80.
		if (value == null || value.equalsIgnoreCase("")) {
			this.serverPort = "80";
		} else {
			this.serverPort = value.trim();
		}

		int ivalue = 0;

		value = ConfigHelper.getProperty(connTimeoutKey);
		if (value != null && !value.equalsIgnoreCase("")) {
			try {
				// A value that is not a number prints a stack trace and keeps the current timeout.
				// Values of 0 or below are ignored the same way.
				ivalue = Integer.parseInt(value.trim());
				if (ivalue > 0 && ivalue < Integer.MAX_VALUE) {
					this.connTimeOut = ivalue * 1000;
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		value = ConfigHelper.getProperty(readTimeoutKey);
		if (value != null && !value.equalsIgnoreCase("")) {
			try {
				ivalue = Integer.parseInt(value.trim());
				if (ivalue > 0 && ivalue < Integer.MAX_VALUE) {
					this.readTimeOut = ivalue * 1000;
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		// Replaces the built-in default service id only when the value is non-empty.
		value = ConfigHelper.getProperty(defaultServiceIdKey);
		if (value != null && !value.equalsIgnoreCase("")) {
			this.serverID = value.trim();
		}

		value = ConfigHelper.getProperty(storeBackStageKey);
		if (value != null && value.equalsIgnoreCase("true")) {
			this.storeBackStage = 1;
		}

		if (storeBackStage == 1) {

			value = ConfigHelper.getProperty(localMountKey);
			if (value != null && !value.equalsIgnoreCase("")) {
				this.localMountPath = value.trim();
			}

			value = ConfigHelper.getProperty(serverMountKey);
			if (value != null && !value.equalsIgnoreCase("")) {
				this.serverMountPath = value.trim();
			}

			// With backstage on, both mount paths must be non-empty after reading, or loading
			// fails.
			if(this.localMountPath == null || this.localMountPath.equalsIgnoreCase("") 
					|| this.serverMountPath == null || this.serverMountPath.equalsIgnoreCase("")) {
				throw new Exception("Error:can't find " + localMountKey + " or "
						+ serverMountKey + " value in " + config);
			}
			
			// Both paths point into a ".temp" subdirectory. For example, "/mnt/a" becomes
			// "/mnt/a/.temp/".
			this.localMountPath += "/.temp/";
			this.serverMountPath += "/.temp/";
		}

		return true;
	}

}
