/*
 * Posts data to HTTP endpoints and copies or deletes local files. Each upload overload and upload2
 * send a body and return the response bytes. The file overload streams a file through
 * HttpURLConnection. The byte-array overload uses Apache HttpClient and rejects any status but
 * 200, and upload2 writes the array in 10 KiB pieces. getStreamBytes drains the response stream on
 * the HttpURLConnection paths. fileCopy2Server creates the target's parent directories through
 * createDir, then hands the copy to copyFile.
 */
package cma.music.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpUpLoad {
    /**
     * @param uploadUrl
     *            上传的地址
     * @param fullFileName
     *            上传的文件
     */
    public static byte[] upload(int connTimeout, int readTimeout, String uploadUrl,
            String fullFileName) {
        // Any failure, from a bad URL to a refused connection or an error status raised by
        // getInputStream, is printed and ends in null rather than an exception.
        byte[] retBytes = null;
        try {
            URL url = new URL(uploadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 根据输入输出需求设置setDoInput和setDoOutput方法的值
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/html");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readTimeout);
            // All request settings above must be made before connecting, since they can't be
            // changed once the connection is open.
            conn.connect();
            OutputStream out = conn.getOutputStream();

            File file = new File(fullFileName);

            // The body is the raw file bytes, copied 1024 at a time, with no multipart framing
            // added.
            DataInputStream in = new DataInputStream(new FileInputStream(file));

            int bytes = 0;
            byte[] buffer = new byte[1024];
            while ((bytes = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytes);
            }

            in.close();
            out.flush();
            out.close();

            // Reading the input stream completes the exchange. For error statuses
            // HttpURLConnection throws here, and the catch turns that into null.
            retBytes = getStreamBytes(conn.getInputStream());
            conn.disconnect();

            return retBytes;
        } catch (Exception e) {
            System.out.println("发送文件出现异常！" + e);
            retBytes = null;
        }
        return retBytes;
    }

    /**
     * Unlike the file overload, failures propagate as IOException. A status other than 200 becomes
     * one with the code in its message.
     */
    public static byte[] upload(int connTimeout, int readTimeout, String writeUrl, byte[] values)
            throws IOException {
        byte[] value = new byte[] {};

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        try {

            httpClient = HttpClients.createDefault();

            HttpPost httpPost = new HttpPost(writeUrl);

            ByteArrayEntity reqEntity = new ByteArrayEntity(values);
            // This sets only the entity's Content-Encoding header; the bytes are sent as given.
            reqEntity.setContentEncoding("UTF-8");
            httpPost.setEntity(reqEntity);
            // 设置超时时间
            RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(connTimeout)
                    .setSocketTimeout(readTimeout).build();
            // The connect timeout bounds opening the socket and the socket timeout bounds each
            // wait for data, both in milliseconds.
            httpPost.setConfig(requestConfig);
            response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            int stateCode = response.getStatusLine().getStatusCode();
            if (stateCode != HttpStatus.SC_OK) {
                String errmsg = "executing request error,StatusCode:" + stateCode;
                throw new IOException(errmsg);
            }
            value = EntityUtils.toByteArray(entity);
        } finally {
            // Closing runs even when the status check throws. Close errors are only printed, so
            // they don't replace the earlier exception or the returned value.
            try {
                if (response != null) {
                    response.close();
                }
                if (httpClient != null) {
                    httpClient.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return value;
    }

    /**
     * 分块（每块10K）POST数据，返回响应内容
     */
    public static byte[] upload2(int connTimeout, int readTimeout, String writeUrl, byte[] values)
            throws MalformedURLException, IOException {
        byte[] value = new byte[] {};

        URL url = new URL(writeUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 根据输入输出需求设置setDoInput和setDoOutput方法的值
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/html");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("Charsert", "UTF-8");
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(readTimeout);
        conn.connect();

        OutputStream out = conn.getOutputStream();

        // Chunk size is 10 KiB. For 25000 bytes it writes 10240 at 0, then 10240 at 10240; len
        // then becomes 4520, written at 20480. The next len is -5720, which ends the loop. An
        // empty array gives len 0, so nothing is written.
        int size = 10 * 1024;
        int len = size;
        int length = values.length;
        int point = 0;
        if (length < size)
            len = length;

        try {
            while (len > 0) {
                out.write(values, point * size, len);
                point++;
                len = length - point * size;
                if (len < size)
                    len = length - point * size;
                else
                    len = size;
            }
        } catch (IOException ex) {
            String errmsg = "values.length=" + length + ",point*size(" + point + "*" + size + ")="
                    + point * size;
            System.out.println(errmsg);
            // Rethrows with the offsets in the message, keeping the caught exception's cause
            // rather than the exception itself.
            throw new IOException(errmsg, ex.getCause());
        }
        out.flush();
        out.close();

        InputStream inStream = conn.getInputStream();
        value = getStreamBytes(inStream);
        inStream.close();

        conn.disconnect();

        return value;
    }

    /**
     * Reads to end of stream in 1024-byte chunks. The stream is left open for the caller to close.
     */
    public static byte[] getStreamBytes(InputStream inStream) throws IOException {
        int readByteNum = 0;
        byte[] value = new byte[] {};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            while ((readByteNum = inStream.read(buffer)) != -1) {
                out.write(buffer, 0, readByteNum);
            }
            value = out.toByteArray();
        } catch (IOException e) {
            throw new IOException("Get file error", e);
        }
        out.close();
        return value;
    }

    /**
     * 文件copy
     * 
     * @param fullFileName
     *            源路径
     * @param localMountDir
     *            目标目录
     * @param uploadFileName
     *            目标文件名
     * @return boolean true:文件copy成功 false:文件copy失败
     */
    public static boolean fileCopy2Server(String fullFileName, String localMountDir,
            String uploadFileName) {
        boolean ret = false;

        // 源文件路径
        File srcFile = new File(fullFileName);
        // 目标文件路径

        File desFile = new File(localMountDir + "/" + uploadFileName);
        try {
            // desFile's path always contains a separator, so createDir gets a parent. The
            // directories exist before copyFile opens the output stream.
            createDir(desFile.getPath());
            ret = copyFile(srcFile, desFile);

        } catch (Exception e) {
            // Any directory or copy error yields false; the message is only printed.
            System.out.println("文件copy出现异常！" + e);
            ret = false;
        }

        return ret;
    }

    /**
     * copy文件
     */
    private static boolean copyFile(File srcFile, File targetFile) throws Exception {
        boolean ret = false;
        // 设置缓冲区大小
        int length = 2097152;
        // 输入、输出流
        // Both streams are closed on every exit, a failed open or copy included.
        try (FileInputStream in = new FileInputStream(srcFile);
                FileOutputStream out = new FileOutputStream(targetFile)) {
            // Copies through file channels in blocks of at most 2097152 bytes (2 MiB).
            FileChannel inC = in.getChannel();
            FileChannel outC = out.getChannel();
            ByteBuffer buf = null;
            for (;;) {
                // 如果已到文件末尾
                if (inC.position() == inC.size()) {
                    // Reaching the end is the only way out of the loop besides an exception, so
                    // true means every byte was read. An empty source returns true on the first
                    // pass and leaves an empty target.
                    inC.close();
                    outC.close();
                    ret = true;
                    break;
                }
                if ((inC.size() - inC.position()) < length) {
                    // The last block is sized to what remains; e.g. a 5 MiB source is copied as 2,
                    // 2, then 1 MiB.
                    length = (int) (inC.size() - inC.position());
                } else
                    length = 2097152;
                buf = ByteBuffer.allocateDirect(length);
                // read may fill less than the buffer. The position advances only by what was read,
                // so the next pass picks up the rest.
                inC.read(buf);
                buf.flip();
                outC.write(buf);
                // force(false) writes file content, not metadata, to storage after each block.
                outC.force(false);
            }
        }
        return ret;
    }

    /**
     * Returns the result of File.delete: false when the file is absent or could not be removed.
     */
    public static boolean deleteFile(String filename) {
        boolean delSuccess = false;
        File f = new File(filename);
        if (f != null) {
            delSuccess = f.delete();
        }

        return delSuccess;
    }

    /**
     * 递归创建文件夹
     * 
     * @param saveFile
     *            文件路径（不是目录时创建其上级目录）
     */
    private static void createDir(String saveFile) {
        // Takes the parent of the path as written rather than its absolute form, so callers pass a
        // path that contains a separator.
        File f = new File(saveFile);
        if (f.isDirectory()) {
            if (!f.exists()) {
                f.mkdirs();
            }
        } else {
            String path = f.getParent();
            File f2 = new File(path);
            if (!f2.exists()) {
                f2.mkdirs();
            }
        }
    }
}
