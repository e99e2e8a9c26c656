/*
 * Stores two rows of a station table through DataStoreClient. It then reads the same dataCode and
 * elements back through DataQueryClient, once into a RetArray2D and once as a json string, and
 * prints each status code. Each client needs initResources before its first call and
 * destroyResources after its last.
 */
package cma.music.example;

import cma.music.RequestInfo;
import cma.music.RetArray2D;
import cma.music.client.DataQueryClient;
import cma.music.client.DataStoreClient;

import java.util.HashMap;

/**
 * Stores a small table with DataStoreClient, reads it back with DataQueryClient as rows and as
 * json, and prints both. Run it while the service named in client.config runs.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String userId = "user_demo";
        String pwd = "demo_pwd";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dataCode", "SURF_EXAMPLE");
        params.put("elements", "Station_Id_C,TEM");

        DataStoreClient store = new DataStoreClient();
        store.initResources();
        String[][] rows = {{"54511", "21.5"}, {"58367", "24.0"}};
        // A store call returns a RequestInfo; errorCode 0 means success, and the row count reports
        // the rows the service took.
        RequestInfo stored = store.callAPI_to_storeArray2D(userId, pwd, "saveData", params, rows);
        System.out.println("stored: code " + stored.getErrorCode() + ", rows " + stored.getRowCount());

        DataQueryClient query = new DataQueryClient();
        query.initResources();
        RetArray2D table = new RetArray2D();
        // Query calls return the error code and fill the object passed last, so a failure is
        // carried in table's own RequestInfo.
        int code = query.callAPI_to_array2D(userId, pwd, "getData", params, table);
        System.out.println("read: code " + code + ", rows " + table.getRow());
        for (int i = 0; i < table.getRow(); i++) {
            System.out.println(String.join("\t", table.data[i]));
        }
        StringBuffer json = new StringBuffer();
        code = query.callAPI_to_serializedStr(userId, pwd, "getData", params, "json", json);
        System.out.println("json: code " + code + ", " + json);
        query.destroyResources();
        store.destroyResources();
    }
}
