package cma.music.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        assertEquals(md5Hex("B=3&a=1&b=2"), CommHelper.getSign(p));

        p.clear();
        p.put("params", "x=1&y=2");
        p.put("z", "0");
        p.put("a", "9");
        assertEquals(md5Hex("a=9&x=1&y=2&z=0"), CommHelper.getSign(p));
    }

    @Test
    public void fileSizesAddUpInKbAndAnEmptyFileFails() throws Exception {
        File a = tmp.newFile("a");
        Files.write(a.toPath(), new byte[2048]);
        File b = tmp.newFile("b");
        Files.write(b.toPath(), new byte[512]);
        assertEquals(2.5f, CommHelper.getAllFileSizeofKb(new String[] {a.getPath(), b.getPath()}), 0f);

        File empty = tmp.newFile("empty");
        assertEquals(-1f, CommHelper.getAllFileSizeofKb(new String[] {a.getPath(), empty.getPath()}), 0f);
    }

    @Test
    public void fileCopyMakesTheMountFolders() throws Exception {
        File src = tmp.newFile("src.bin");
        byte[] body = new byte[3 * 1024 * 1024 + 7];
        body[body.length - 1] = 42;
        Files.write(src.toPath(), body);
        String mount = new File(tmp.getRoot(), "mnt/.temp").getPath();

        assertTrue(HttpUpLoad.fileCopy2Server(src.getPath(), mount, "music_java_0_x"));
        assertArrayEquals(body, Files.readAllBytes(new File(mount, "music_java_0_x").toPath()));
        assertFalse(HttpUpLoad.fileCopy2Server(new File(tmp.getRoot(), "missing").getPath(), mount, "y"));
    }
}
