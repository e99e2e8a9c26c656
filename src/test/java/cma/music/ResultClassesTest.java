/*
 * Checks behaviour held in the result classes themselves, with no service or byte conversion. It
 * covers merging tables, reshaping a flat grid into rows, deriving axes, converting a vector grid,
 * and formatting FileInfo as text.
 */
package cma.music;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ResultClassesTest {

    /**
     * Builds a RetArray2D from varargs rows through setDatas, the same path the round-trip tests
     * use.
     */
    private static RetArray2D table(String[]... rows) {
        RetArray2D t = new RetArray2D();
        ArrayList<String[]> list = new ArrayList<String[]>();
        for (String[] r : rows) {
            list.add(r);
        }
        t.setDatas(list);
        return t;
    }

    @Test
    public void mergeAppendsRowsOfTheSameWidthOnly() {
        RetArray2D t = table(new String[] {"a", "1"}, new String[] {"b", "2"});
        t.merge(table(new String[] {"c", "3"}));
        assertEquals(3, t.getRow());
        assertEquals("c", t.data[2][0]);
        assertEquals("2", t.data[1][1]);

        // A 3-column row does not match the 2-column table, so merge leaves the table at 3 rows;
        // merge(null) is ignored as well.
        t.merge(table(new String[] {"x", "y", "z"}));
        assertEquals(3, t.getRow());
        t.merge(null);
        assertEquals(3, t.getRow());
    }

    @Test
    public void scalarGridBecomesRowsOfLongitudes() {
        RetGridScalar2D s = new RetGridScalar2D();
        s.setStartLat(20f);
        s.setLatStep(0.5f);
        s.setLatCount(2);
        s.setStartLon(100f);
        s.setLonStep(2f);
        s.setLonCount(3);
        s.setDatas(new float[] {1, 2, 3, 4, 5, 6});

        // The six flat values are cut into latCount 2 rows of lonCount 3. Row 0 is 1, 2, 3 and row
        // 1 is 4, 5, 6, so data[1][0] is 4.
        RetGridArray2D g = s.toRetGridArray2D();

        assertEquals(2, g.data.length);
        assertEquals(4f, g.data[1][0], 0f);
        assertEquals(3f, g.data[0][2], 0f);
        assertArrayEquals(new float[] {20f, 20.5f}, g.getLats(), 0f);
        assertArrayEquals(new float[] {100f, 102f, 104f}, g.getLons(), 0f);
    }

    @Test
    public void axesComeFromStartAndStepUnlessSet() {
        RetGridArray2D g = new RetGridArray2D();
        assertNull(g.getLats());
        // Once lats are set, changing step and count no longer alters them; before that, with
        // nothing set, getLats is null.
        g.setLats(new float[] {7f});
        g.setLatStep(1f);
        g.setLatCount(3);
        assertArrayEquals(new float[] {7f}, g.getLats(), 0f);
    }

    @Test
    public void vectorCarriesBoundsAndSizesPerPoint() {
        RetGridVector v = new RetGridVector();
        v.setStartLat(10f);
        v.setLatStep(2f);
        v.setLatCount(3);
        v.setStartLon(0f);
        v.setLonStep(1f);
        v.setLonCount(2);
        v.setU_datas(new float[6]);
        v.setV_datas(new float[6]);
        v.setU_EleName("U");
        // These lats are not carried over: the converted grid rebuilds them from start 10, step 2,
        // count 3 as 10, 12, 14.
        v.setLats(new float[] {1f});

        RetGridVector2D r = v.toRetGridVector2D();

        // 48 is six u floats plus six v floats at four bytes each.
        assertEquals(48L, r.getByteSize());
        assertEquals("U", r.getU_EleName());
        assertArrayEquals(new float[] {10f, 12f, 14f}, r.getLats(), 0f);
        assertEquals(6, r.getV_datas().length);
    }

    @Test
    public void fileInfoTextLeavesOutTheSavePath() {
        FileInfo f = new FileInfo();
        f.setFileName("a.grb");
        f.setSuffix("grb");
        f.setSize(12);
        f.setSavePath("/data");
        // savePath /data appears in neither form. The comma form ends with two empty fields, and
        // the space form appends attributes after the fixed fields.
        assertEquals("a.grb,grb,12,,", f.getStringArray());
        assertEquals("a.grb grb 12  \n", f.createTextContent());
        f.setAttributes(Arrays.asList("x", "y"));
        assertEquals("a.grb grb 12   x y\n", f.createTextContent());
    }
}
