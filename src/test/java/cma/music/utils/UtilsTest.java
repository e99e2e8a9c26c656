/*
 * Exercises the helpers in cma.music.utils against real files in a per-test temporary folder and a
 * loopback socket. The areas covered are the request sign, summed file sizes, file copying,
 * directory creation, reloading of the configuration and the upload timeout. Each test builds its
 * own inputs, and only the configuration test touches shared static state, which it puts back in a
 * finally block.
 */
package cma.music.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Gives the MD5 of the UTF-8 text as 32 uppercase hex digits, zero-padded by %032X, which is
     * the form the sign assertions compare against.
     */
    private static String md5Hex(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
        return String.format("%032X", new BigInteger(1, d));
    }

    @Test
    public void signSortsKeysAndAddsParamsByValue() throws Exception {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("b", " 2 ");
        p.put("a", "1");
        p.put("B", "3");
        // The expected text shows the keys sorted with uppercase before lowercase, the value of b
        // trimmed from " 2 " to "2", and the pairs joined with &.
        assertEquals(md5Hex("B=3&a=1&b=2"), CommHelper.getSign(p));

        p.clear();
        p.put("params", "x=1&y=2");
        p.put("z", "0");
        p.put("a", "9");
        // The params value is split into its own pairs and sorted with the rest, so x and y land
        // between a and z.
        assertEquals(md5Hex("a=9&x=1&y=2&z=0"), CommHelper.getSign(p));
    }

    @Test
    public void fileSizesAddUpInKbAndAnEmptyFileFails() throws Exception {
        File a = tmp.newFile("a");
        Files.write(a.toPath(), new byte[2048]);
        File b = tmp.newFile("b");
        Files.write(b.toPath(), new byte[512]);
        // 2048 + 512 bytes is 2560 bytes, which is 2.5 at 1024 bytes per KB.
        assertEquals(2.5f, CommHelper.getAllFileSizeofKb(new String[] {a.getPath(), b.getPath()}), 0f);

        File empty = tmp.newFile("empty");
        // One zero-length file among the paths turns the whole result into -1.
        assertEquals(-1f, CommHelper.getAllFileSizeofKb(new String[] {a.getPath(), empty.getPath()}), 0f);
    }

    @Test
    public void fileCopyMakesTheMountFolders() throws Exception {
        File src = tmp.newFile("src.bin");
        // The body is just over 3 MB and its last byte is marked, so a copy that drops the tail
        // fails the byte comparison.
        byte[] body = new byte[3 * 1024 * 1024 + 7];
        body[body.length - 1] = 42;
        Files.write(src.toPath(), body);
        // The mnt/.temp folders do not exist yet, so the copy has to create them.
        String mount = new File(tmp.getRoot(), "mnt/.temp").getPath();

        assertTrue(HttpUpLoad.fileCopy2Server(src.getPath(), mount, "music_java_0_x"));
        assertArrayEquals(body, Files.readAllBytes(new File(mount, "music_java_0_x").toPath()));
        // A missing source gives false rather than an exception.
        assertFalse(HttpUpLoad.fileCopy2Server(new File(tmp.getRoot(), "missing").getPath(), mount, "y"));
    }

    @Test
    public void createDirMakesTheParentsOfAFile() throws Exception {
        CommHelper.createDir(new File(tmp.getRoot(), "a/b/f.txt").getPath());
        assertTrue(new File(tmp.getRoot(), "a/b").isDirectory());
        // A bare file name has no parent folder, and the test only requires that this call does
        // not throw.
        CommHelper.createDir("f.txt");
    }

    @Test
    public void configLoadsAgainAfterAMissingFile() throws Exception {
        Field props = ConfigHelper.class.getDeclaredField("props");
        props.setAccessible(true);
        Properties loaded = (Properties) props.get(null);
        // Clearing the static field makes initProperties load afresh, and the finally block
        // restores the earlier instance for later tests.
        props.set(null, null);
        try {
            try {
                ConfigHelper.initProperties(new File(tmp.getRoot(), "missing.config").getPath());
                fail();
            } catch (FileNotFoundException e) {
            }
            File config = tmp.newFile("client.config");
            Files.write(config.toPath(), "music_server=localhost\n".getBytes("UTF-8"));
            ConfigHelper.initProperties(config.getPath());
            assertEquals("localhost", ConfigHelper.getProperty("music_server"));
        } finally {
            props.set(null, loaded);
        }
    }

    /**
     * The socket is bound but accept is never called, so the connection completes into the backlog
     * and then no answer ever comes.
     */
    @Test(expected = SocketTimeoutException.class)
    public void upload2GivesUpAtTheReadTimeout() throws Exception {
        // the server takes the connection but never answers
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try {
            HttpUpLoad.upload2(3000, 1, "http://localhost:" + silent.getLocalPort() + "/", new byte[] {1});
        } finally {
            silent.close();
        }
    }
}
