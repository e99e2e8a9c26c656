/*
 * Static helpers for finding a local address, reading a file into memory, creating directories,
 * summing file sizes and building an MD5 request signature. getLocalIP keeps its fallback answer
 * in selfIP and returns it on later calls. An address matched by prefix is returned without being
 * stored, so that lookup runs again on the next call. The directory helpers work from
 * SYSTEM_SEPERATOR or from the parent of a file path. getSign turns a parameter map into a sorted
 * query string and then hashes it.
 */
package cma.music.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class CommHelper {
	private static final String SYSTEM_SEPERATOR = System.getProperty("file.separator");

	public CommHelper() {
	}

	/**
	 * Set only on the fallback path of getLocalIP; prefix matches return before reaching the
	 * assignment.
	 */
	static String selfIP = null;

	/**
	 * Tries the local host address first, then every address of every interface, taking the first
	 * whose text starts with "10." or "172". Failing that, it falls back to the host name.
	 */
	public static String getLocalIP() {
		String address = "";
		if (selfIP != null) { // get local address only once.
			return selfIP;
		}
		try {
			address = InetAddress.getLocalHost().getHostAddress();
			// Accepted only when the text starts with "10." or "172"; otherwise every interface is
			// scanned.
			if (address.startsWith("10.") || address.startsWith("172")) {// Configuration for special LAN
				return address;
			}
		} catch (Exception e) {
		}
		try {
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface ni = netInterfaces.nextElement();
				Enumeration<InetAddress> ips = ni.getInetAddresses();
				if (ips.hasMoreElements()) {
					while (ips.hasMoreElements()) // get every local address
					{
						address = ips.nextElement().getHostAddress();
						// IPv4 text is at most 15 characters, so this check keeps it and passes
						// over long IPv6 forms.
						if (address != null && address.length() <= 16) {
							if (address.startsWith("10.") || address.startsWith("172")) {// Configuration for special LAN
								return address;
							}
						}
					}
				}
			}
			// Reached only when no interface address matched; the host name, cut to its first 16
			// characters, is returned instead of an address.
			address = InetAddress.getLocalHost().getHostName(); // get computer name
			if (address != null && address.length() > 16) {
				address = address.substring(0, 16);
			}
		} catch (SocketException e) {
		} catch (UnknownHostException eu) {
			// Only an unknown host gives loopback. After a SocketException, the last address text
			// read during the scan is kept and cached.
			address = "127.0.0.1";
		}

		selfIP = address;
		return selfIP;
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks. Returns null if the file can't be
	 * opened or read, after printing the stack trace.
	 */
	byte[] readByteFromFile(String file) {
		File inFile = new File(file);
		long saveTime = System.currentTimeMillis();
		byte[] fileContent = null;
		// read file to byte array
		try (FileInputStream fileInputStream = new FileInputStream(inFile)) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			int bufSize = 1024;
			byte[] bytes = new byte[bufSize];

			int numReadByte = 0;
			while ((numReadByte = fileInputStream.read(bytes, 0, bufSize)) > 0) {
				byteArrayOutputStream.write(bytes, 0, numReadByte);
			}

			fileContent = byteArrayOutputStream.toByteArray();

			byteArrayOutputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileContent;
	}

	/**
	 * 创建目录
	 */
	public static String createSingleDir(String saveDir) {
		File file = new File(saveDir);
		if (!file.exists()) {
			file.mkdir();
		}

		// mkdir creates only the last level. The absolute path plus a trailing separator is
		// returned whether or not it succeeded.
		return file.getAbsolutePath() + SYSTEM_SEPERATOR;
	}

	public static void createDir(String saveFile) {
		File f = new File(saveFile);
		// isDirectory is true only for an existing directory, so any path not yet on disk takes
		// the else branch.
		if (f.isDirectory()) {
			if (!f.exists()) {
				f.mkdirs();
			}
		} else {
			// A non-directory path counts as a file, so only its parent chain is created. A bare
			// file name has the working directory as its parent.
			String path = f.getAbsoluteFile().getParent();
			File f2 = new File(path);
			if (!f2.exists()) {
				f2.mkdirs();
			}
		}

	}

	/**
	 * Sums sizes in KiB; e.g. files of 2048 and 512 bytes give 2.0 + 0.5 = 2.5. A zero length,
	 * which File.length also reports for a missing file, returns -1 at once.
	 */
	static public float getAllFileSizeofKb(String[] inFilePaths) {
		float size = 0f;
		for (String filename : inFilePaths) {
			File f = new File(filename);
			if (f != null) {
				if (f.length() == 0) {
					size = -1f;
					return size;
				}
				size = (float) (f.length() / 1024.0) + size;
			} else {
				System.out.println("Open file error:" + filename);
			}
		}
		return size;
	}

	/**
	 * Joins trimmed key=value pairs in sorted key order with &, then returns the uppercase hex MD5
	 * of their UTF-8 bytes. E.g. {b=2, a=1} hashes "a=1&b=2". An empty map hashes the empty
	 * string.
	 */
	public static String getSign(HashMap<String, String> params) {
		String sign = "";
		String paramString = "";
		Collection<String> keyset = params.keySet();
		List<String> list = new ArrayList<String>(keyset);

		Collections.sort(list);
		String key = "";
		for (int i = 0; i < list.size(); i++) {
			key = list.get(i);
			if (key == null || key.trim().equalsIgnoreCase("")) {
				continue;
			}
			// A key named params, in any letter case, contributes only its trimmed value, with no
			// key= prefix.
			if (key.equalsIgnoreCase("params")) {
				paramString += params.get(key).trim();
				paramString += "&";
				continue;
			}
			paramString += key.trim() + "=" + params.get(key).trim();
			paramString += "&";
		}
		if (!paramString.equals("")) {
			// Drops the trailing & left by the last pair.
			paramString = paramString.substring(0, paramString.length() - 1);
		}
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			byte[] byteArray = md5.digest(paramString.getBytes("utf-8"));
			StringBuffer md5StrBuff = new StringBuffer();
			for (int i = 0; i < byteArray.length; i++) {
				// Pads each byte to two hex digits, so a successful digest always yields 32
				// characters.
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
					md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
				} else {
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
				}
			}
			sign = md5StrBuff.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sign;
	}
}
