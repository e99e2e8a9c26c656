/*
 * Fetches a URL with a plain GET over HttpURLConnection and either returns the body as bytes or
 * writes it to a file. httpDownload wraps httpDownloadByte, so a non-200 status or any I/O failure
 * becomes false there, while httpDownloadByte lets the IOException through to its caller.
 */
package cma.music.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownLoad {
    /**
     * 下载文件到本地
     * 
     * @param fileUrl
     *            文件地址
     * @param savePath
     *            保存路径（目录不存在时创建）
     * @return true:下载成功 false:下载失败（包括状态码不是200）
     */
    public static boolean httpDownload(String fileUrl, String savePath) {
        try {
            // The whole body is read into memory before the file is created, so a failed request
            // never leaves a partial file behind.
            byte[] value = httpDownloadByte(fileUrl);
            File file = new File(savePath);
            // A bare file name has no parent, so mkdirs runs only when the path names a folder. A
            // path that is itself a folder makes FileOutputStream throw, and the method returns
            // false.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(value);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            System.out.println("下载文件出现异常！" + e);
            return false;
        }
    }

    /**
     * 下载文件到内存
     * 
     * @param fileUrl
     *            文件地址
     * @return 文件内容
     * @throws IOException
     *             下载失败或状态码不是200
     */
    public static byte[] httpDownloadByte(String fileUrl) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
        try {
            conn.setRequestMethod("GET");
            int stateCode = conn.getResponseCode();
            // The status is checked before getInputStream, so the thrown message carries the
            // actual status code.
            if (stateCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("executing request error,StatusCode:" + stateCode);
            }
            InputStream inStream = conn.getInputStream();
            try {
                return HttpUpLoad.getStreamBytes(inStream);
            } finally {
                inStream.close();
            }
        } finally {
            // disconnect runs even when the status check throws.
            conn.disconnect();
        }
    }
}
