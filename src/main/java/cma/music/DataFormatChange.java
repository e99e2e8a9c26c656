/*
 * Converts results between the protobuf messages nested in Apiinterface and the plain result
 * classes, in both directions, and also builds the storage request messages. Incoming bytes go
 * through a getBytes2* parser and then a get* converter. Each converter copies the RequestInfo
 * first and copies the payload only when its error code is 0, so a failed call yields an object
 * carrying just the code and message. Outgoing objects go through a getPb* builder, and the
 * *_Bytes or Store*Bytes helpers serialize the result. Every method is static and stateless;
 * OTHER_ERROR is the only shared value.
 */
package cma.music;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataFormatChange {
    /**
     * Error code written into a plain RequestInfo when the message handed to a converter is itself
     * null. It is nonzero, so callers that test the error code against 0 treat the result as a
     * failure.
     */
    private final static int OTHER_ERROR=-10001;

    /**
     * Each getBytes2* parser is a direct parseFrom call, so malformed bytes surface as the
     * protobuf parse exception, which is an IOException.
     */
    public static Apiinterface.RetArray2D getBytes2Array2D(final byte[] data) throws IOException {
        return Apiinterface.RetArray2D.parseFrom(data);
    }
    public static Apiinterface.RetGridArray2D getBytes2GridArray2D(final byte[] data) throws IOException {
        return Apiinterface.RetGridArray2D.parseFrom(data);
    }
    public static Apiinterface.RetFilesInfo getBytes2RetFilesInfo(final byte[] data) throws IOException {
        return Apiinterface.RetFilesInfo.parseFrom(data);
    }
    public static Apiinterface.FileInfo getBytes2FileInfo(final byte[] data) throws IOException {
        return Apiinterface.FileInfo.parseFrom(data);
    }

    public static Apiinterface.RequestInfo getBytes2RequestInfo(final byte[] data) throws IOException {
        return Apiinterface.RequestInfo.parseFrom(data);
    }

    public static Apiinterface.RetDataBlock getBytes2RetDataBlock(final byte[] data) throws IOException {
        return Apiinterface.RetDataBlock.parseFrom(data);
    }
    public static Apiinterface.RetGridScalar2D getBytes2RetGridScalar2D(final byte[] data) throws IOException {
        return Apiinterface.RetGridScalar2D.parseFrom(data);
    }
    public static Apiinterface.RetGridVector2D getBytes2RetGridVector2D(final byte[] data) throws IOException {
        return Apiinterface.RetGridVector2D.parseFrom(data);
    }
    // pb data to simple class
    public static RetArray2D getArray2D(Apiinterface.RetArray2D apiRetArray2D) {
        // Copies the request info even when the call failed so the caller can read the error code
        // and message. Row and column counts come from the request header, not from the data list.
        // setDatas receives the flat list with both counts; getPbArray2D writes rows one after
        // another, so a 2 by 3 table arrives as 6 strings.
        RetArray2D retArray2D = new RetArray2D();
        int call_result = 0;
        if (apiRetArray2D != null) {
            retArray2D.setRequestInfo(getRequestInfo(apiRetArray2D.getRequest()));
            // The code is read from the protobuf request rather than the converted copy; both hold
            // the same value.
            call_result = apiRetArray2D.getRequest().getErrorCode();
            if (call_result == 0) {
                int row = apiRetArray2D.getRequest().getRowCount();
                int col = apiRetArray2D.getRequest().getColCount();
                retArray2D.setRow(row);
                retArray2D.setCol(col);
                retArray2D.setDatas(apiRetArray2D.getDataList(),row,col);
                retArray2D.setElementNames(apiRetArray2D.getElementNamesList());
            }
        }
        else{
            // A null message produces a result with no payload and an OTHER_ERROR request info, so
            // the caller still gets a non-null object with an error to check.
            RequestInfo requestInfo= new RequestInfo();
            requestInfo.setErrorCode(OTHER_ERROR);
            requestInfo.setErrorMessage("RetArray2D is null");
            System.out.println("RetArray2D is null");
            retArray2D.setRequestInfo(requestInfo);
        }
        return retArray2D;
    }
    /**
     * Same pattern as getArray2D. The request's row and column counts are used only to shape the
     * flat data list, while the grid bounds, steps and counts are copied from the message's own
     * fields.
     */
    public static RetGridArray2D getGridArray2D(Apiinterface.RetGridArray2D apiRetGridArray2D) {
        RetGridArray2D retGridArray2D = new RetGridArray2D();
        int call_result = 0;
        if (apiRetGridArray2D != null) {
            retGridArray2D.setRequestInfo(getRequestInfo(apiRetGridArray2D.getRequest()));
            call_result = apiRetGridArray2D.getRequest().getErrorCode();
            if (call_result == 0) {
                int row = apiRetGridArray2D.getRequest().getRowCount();
                int col = apiRetGridArray2D.getRequest().getColCount();
                retGridArray2D.setStartLat(apiRetGridArray2D.getStartLat());
                retGridArray2D.setStartLon(apiRetGridArray2D.getStartLon());
                retGridArray2D.setEndLat(apiRetGridArray2D.getEndLat());
                retGridArray2D.setEndLon(apiRetGridArray2D.getEndLon());
                retGridArray2D.setLatCount(apiRetGridArray2D.getLatCount());
                retGridArray2D.setLonCount(apiRetGridArray2D.getLonCount());
                retGridArray2D.setLonStep(apiRetGridArray2D.getLonStep());
                retGridArray2D.setLatStep(apiRetGridArray2D.getLatStep());
                retGridArray2D.setDatas(apiRetGridArray2D.getDataList(), row, col);
                retGridArray2D.setUnits(apiRetGridArray2D.getUnits());
                retGridArray2D.setUserEleName(apiRetGridArray2D.getUserEleName());
                retGridArray2D.setLons(apiRetGridArray2D.getLonsList());
                retGridArray2D.setLats(apiRetGridArray2D.getLatsList());
            }
        }
        else{
            RequestInfo requestInfo= new RequestInfo();
            requestInfo.setErrorCode(OTHER_ERROR);
            requestInfo.setErrorMessage("RetGridArray2D is null");
            System.out.println("RetGridArray2D is null");
            retGridArray2D.setRequestInfo(requestInfo);
        }
        return retGridArray2D;
    }

    /**
     * Mirrors getGridScalar2D but copies two parallel value lists, U and V, each with its own
     * element name. The lists are passed on as received and are not reshaped.
     */
    public static RetGridVector2D getGridVector2D(Apiinterface.RetGridVector2D apiRetGridVector2D) {
        RetGridVector2D retGridVector2D = new RetGridVector2D();
        int call_result = 0;
        if (apiRetGridVector2D != null) {
            retGridVector2D.setRequestInfo(getRequestInfo(apiRetGridVector2D.getRequest()));
            call_result = apiRetGridVector2D.getRequest().getErrorCode();
            if (call_result == 0) {
                int row = apiRetGridVector2D.getRequest().getRowCount();
                int col = apiRetGridVector2D.getRequest().getColCount();
                retGridVector2D.setEndLat(apiRetGridVector2D.getEndLat());
                retGridVector2D.setEndLon(apiRetGridVector2D.getEndLon());
                retGridVector2D.setStartLat(apiRetGridVector2D.getStartLat());
                retGridVector2D.setStartLon(apiRetGridVector2D.getStartLon());
                retGridVector2D.setLatCount(apiRetGridVector2D.getLatCount());
                retGridVector2D.setLonCount(apiRetGridVector2D.getLonCount());
                retGridVector2D.setLonStep(apiRetGridVector2D.getLonStep());
                retGridVector2D.setLatStep(apiRetGridVector2D.getLatStep());
                retGridVector2D.setU_datas(apiRetGridVector2D.getUDatasList());
                retGridVector2D.setV_datas(apiRetGridVector2D.getVDatasList());
                retGridVector2D.setU_EleName(apiRetGridVector2D.getUEleName());
                retGridVector2D.setV_EleName(apiRetGridVector2D.getVEleName());
                retGridVector2D.setLons(apiRetGridVector2D.getLonsList());
                retGridVector2D.setLats(apiRetGridVector2D.getLatsList());
            }
        }
        else{
            RequestInfo requestInfo= new RequestInfo();
            requestInfo.setErrorCode(OTHER_ERROR);
            requestInfo.setErrorMessage("RetGridVector2D is null");
            System.out.println("RetGridVector2D is null");
            retGridVector2D.setRequestInfo(requestInfo);
        }
        return retGridVector2D;
    }

    /**
     * Unlike getGridArray2D, the values stay a flat list and no row or column count is applied.
     */
    public static RetGridScalar2D getGridScalar2D(Apiinterface.RetGridScalar2D apiRetGridScalar2D) {
        RetGridScalar2D retGridScalar2D = new RetGridScalar2D();
        int call_result = 0;
        if (apiRetGridScalar2D != null) {
            retGridScalar2D.setRequestInfo(getRequestInfo(apiRetGridScalar2D.getRequest()));
            call_result = apiRetGridScalar2D.getRequest().getErrorCode();
            if (call_result == 0) {
                retGridScalar2D.setEndLat(apiRetGridScalar2D.getEndLat());
                retGridScalar2D.setEndLon(apiRetGridScalar2D.getEndLon());
                retGridScalar2D.setStartLat(apiRetGridScalar2D.getStartLat());
                retGridScalar2D.setStartLon(apiRetGridScalar2D.getStartLon());
                retGridScalar2D.setLatCount(apiRetGridScalar2D.getLatCount());
                retGridScalar2D.setLonCount(apiRetGridScalar2D.getLonCount());
                retGridScalar2D.setLonStep(apiRetGridScalar2D.getLonStep());
                retGridScalar2D.setLatStep(apiRetGridScalar2D.getLatStep());
                retGridScalar2D.setDatas(apiRetGridScalar2D.getDatasList());
                retGridScalar2D.setUnits(apiRetGridScalar2D.getUnits());
                retGridScalar2D.setUserEleName(apiRetGridScalar2D.getUserEleName());
                retGridScalar2D.setLons(apiRetGridScalar2D.getLonsList());
                retGridScalar2D.setLats(apiRetGridScalar2D.getLatsList());
            }
        }
        else{
            RequestInfo requestInfo= new RequestInfo();
            requestInfo.setErrorCode(OTHER_ERROR);
            requestInfo.setErrorMessage("RetGridScalar2D is null");
            System.out.println("RetGridScalar2D is null");
            retGridScalar2D.setRequestInfo(requestInfo);
        }
        return retGridScalar2D;
    }

    /**
     * The count comes from the repeated file-info field, not from the request's row count. Each
     * entry is converted with getFileInfo in list order. The return inside the success branch
     * gives the same object the final return would.
     */
    public static RetFilesInfo getRetFilesInfo(Apiinterface.RetFilesInfo apiRetFilesInfo) {
        RetFilesInfo retFilesInfo = new RetFilesInfo();
        int call_result = 0;
        if (apiRetFilesInfo != null) {
            retFilesInfo.setRequestInfo(getRequestInfo(apiRetFilesInfo.getRequest()));
            call_result = apiRetFilesInfo.getRequest().getErrorCode();
            if (call_result == 0) {
                int cnt = apiRetFilesInfo.getFileInfosCount();
                retFilesInfo.setCount(cnt);
                FileInfo fileInfo = null;
                List<FileInfo> fileInfos = new ArrayList<FileInfo>();
                for(int i=0;i<cnt;i++){
                    // getFileInfo parses the size string, so one entry with a non-numeric size
                    // makes the whole conversion throw.
                    fileInfo=getFileInfo(apiRetFilesInfo.getFileInfos(i));
                    fileInfos.add(fileInfo);
                }
                retFilesInfo.setFileInfos(fileInfos);
                return retFilesInfo;
            }
        }
        else{
            RequestInfo requestInfo= new RequestInfo();
            requestInfo.setErrorCode(OTHER_ERROR);
            requestInfo.setErrorMessage("RetFilesInfo is null");
            System.out.println("RetFilesInfo is null");
            retFilesInfo.setRequestInfo(requestInfo);
        }
        return retFilesInfo;
    }
    /**
     * Unlike the other converters, this one does not test the error code. Name and bytes are
     * copied whenever the message is non-null. ByteString.toByteArray returns a fresh copy, so
     * changing the returned array does not affect the message.
     */
    public static RetDataBlock getRetDataBlock(Apiinterface.RetDataBlock apiRetDataBlock) {
        RetDataBlock retDataBlock = new RetDataBlock();
        int call_result = 0;
        if (apiRetDataBlock != null) {
            retDataBlock.setRequestInfo(getRequestInfo(apiRetDataBlock.getRequest()));
            retDataBlock.setDataName(apiRetDataBlock.getDataName());
            retDataBlock.setByteArray(apiRetDataBlock.getByteArray().toByteArray());
            }
        else{
            RequestInfo requestInfo= new RequestInfo();
            requestInfo.setErrorCode(OTHER_ERROR);
            requestInfo.setErrorMessage("retDataBlock is null");
            System.out.println("retDataBlock is null");
            retDataBlock.setRequestInfo(requestInfo);
        }
        return retDataBlock;
    }
    /**
     * A null input is only printed, and a default FileInfo is returned with no error marker.
     */
    public static FileInfo getFileInfo(Apiinterface.FileInfo apiFileInfo) {
        FileInfo fileInfo = new FileInfo();
        if (apiFileInfo != null) {
            fileInfo.setFileName(apiFileInfo.getFileName());
            fileInfo.setFileUrl(apiFileInfo.getFileUrl());
            fileInfo.setSavePath(apiFileInfo.getSavePath());
            // Size is sent as a string and parsed here. An empty or non-numeric value, or a number
            // outside the int range, throws NumberFormatException. For example, "2048" becomes
            // 2048.
            fileInfo.setSize(Integer.parseInt(apiFileInfo.getSize()));
            fileInfo.setSuffix(apiFileInfo.getSuffix());
            // The image field is reset to empty because the protobuf FileInfo has no image field
            // to copy.
            fileInfo.setImgBase64("");
            int cnt = apiFileInfo.getAttributesCount();
            // Attributes are set only when there is at least one, so an empty list leaves
            // FileInfo's own default in place.
            if(cnt>0)fileInfo.setAttributes(apiFileInfo.getAttributesList());
        } else {
            System.out.println("FileInfo is null");
        }
        return fileInfo;
    }
    /**
     * Copies every header field. A null header becomes an OTHER_ERROR request info, which lets
     * callers of the converters treat a missing header like a failed call.
     */
    public static RequestInfo getRequestInfo(Apiinterface.RequestInfo apiRequestInfo) {
        RequestInfo requestInfo = new RequestInfo();
        if (apiRequestInfo != null) {
            requestInfo.setErrorCode(apiRequestInfo.getErrorCode());
            requestInfo.setErrorMessage(apiRequestInfo.getErrorMessage());
            requestInfo.setRowCount(apiRequestInfo.getRowCount());
            requestInfo.setColCount(apiRequestInfo.getColCount());
            requestInfo.setTakeTime(apiRequestInfo.getTakeTime());
            requestInfo.setRequestParams(apiRequestInfo.getRequestParams());
            requestInfo.setRequestElems(apiRequestInfo.getRequestElems());
            // Request and response times travel as decimal strings and are stored as longs. For
            // example, "12345" becomes 12345L. An empty string is skipped, leaving the plain
            // object's default. Any other non-numeric text throws NumberFormatException.
            String time = apiRequestInfo.getRequestTime();
            if (time != null && !time.isEmpty())
                requestInfo.setRequestTime(Long.parseLong(time));
            time = apiRequestInfo.getResponseTime();
            if (time != null && !time.isEmpty())
                requestInfo.setResponseTime(Long.parseLong(time));
        } else {
            requestInfo.setErrorCode(OTHER_ERROR);
            requestInfo.setErrorMessage("RequestInfo is null");
        }
        return requestInfo;
    }
    //Simple class to bytes
    public static byte[] getPbArray2D_Bytes(RetArray2D retArray2D) {
        // Each byte helper builds the message with the matching getPb* method and serializes it. A
        // null argument still yields bytes, namely those of a message with default fields.
        return getPbArray2D(retArray2D).toByteArray();
    }
    public static byte[] getPbGridArray2D_Bytes(RetGridArray2D retGridArray2D) {
        return getPbGridArray2D(retGridArray2D).toByteArray();
    }
    public static byte[] getPbFilesInfo_Bytes(RetFilesInfo retFilesInfo) {
        return getPbRetFilesInfo(retFilesInfo).toByteArray();
    }
    public static byte[] getPbDataBlock_Bytes(RetDataBlock retDataBlock) {
        return getPbRetDataBlock(retDataBlock).toByteArray();
    }
    //Simple class to protos class
    public static Apiinterface.RetArray2D getPbArray2D(RetArray2D retArray2D){
        // Needs a non-null request info: getPbRequestInfo tolerates null, but the getErrorCode
        // call after it does not. When the code is nonzero, only the header is written.
        Apiinterface.RetArray2D.Builder builder = Apiinterface.RetArray2D.newBuilder();
        int call_result = 0;
        if(retArray2D!=null){
            builder.setRequest(getPbRequestInfo(retArray2D.getRequestInfo()));
            call_result = retArray2D.getRequestInfo().getErrorCode();
            if(call_result == 0) {
                int row = retArray2D.getRow();
                int col = retArray2D.getCol();
                // Writes the first col element names, so the names array must hold at least col
                // entries.
                for (int i = 0; i < col; i++) {
                    builder.addElementNames(retArray2D.getElementNames()[i]);
                }
                // Flattens rows in order and writes every cell of each of the first row rows,
                // whatever its length. The rows {a,b,c} and {d,e,f} become a,b,c,d,e,f. getArray2D
                // hands this flat list and the header's counts to setDatas.
                for (int i = 0; i < row; i++) {
                    for (String temp : retArray2D.data[i]) {
                        builder.addData(temp);
                    }
                }
            }
        }
        else{
            System.out.println("RetArray2D is null");
        }
        return builder.build();
    }

    /**
     * Needs a non-null request info for the same reason as getPbArray2D. Grid bounds, steps,
     * counts, units and element name are copied field by field before the values.
     */
    public static Apiinterface.RetGridArray2D getPbGridArray2D(RetGridArray2D retGridArray2D){
        Apiinterface.RetGridArray2D.Builder builder = Apiinterface.RetGridArray2D.newBuilder();
        int call_result = 0;
        if(retGridArray2D!=null){
            builder.setRequest(getPbRequestInfo(retGridArray2D.getRequestInfo()));
            call_result = retGridArray2D.getRequestInfo().getErrorCode();
            if(call_result == 0) {
                builder.setEndLat(retGridArray2D.getEndLat());
                builder.setEndLon(retGridArray2D.getEndLon());
                builder.setStartLat(retGridArray2D.getStartLat());
                builder.setStartLon(retGridArray2D.getStartLon());
                builder.setLatStep(retGridArray2D.getLatStep());
                builder.setLonStep(retGridArray2D.getLonStep());
                builder.setLonCount(retGridArray2D.getLonCount());
                builder.setLatCount(retGridArray2D.getLatCount());
                builder.setUnits(retGridArray2D.getUnits());
                builder.setUserEleName(retGridArray2D.getUserEleName());
                // The row count is the list size and the column count is taken from the first row
                // alone. The list must therefore be non-empty, and every row must be at least that
                // long. Longer rows are cut to the first row's length.
                int row = retGridArray2D.getDatas().size();
                int col = retGridArray2D.getDatas().get(0).length;
                for(int i=0;i<row;i++)
                    for (int j=0;j<col;j++) {
                        builder.addData(retGridArray2D.getDatas().get(i)[j]);
                    }
                // Latitude and longitude arrays must be non-null here; they are appended in array
                // order.
                float[] lats = retGridArray2D.getLats();
                for(int i=0;i<lats.length;i++)builder.addLats(lats[i]);
                float[] lons = retGridArray2D.getLons();
                for(int i=0;i<lons.length;i++)builder.addLons(lons[i]);
            }
        }
        else{
            System.out.println("RetGridArray2D is null");
        }
        return builder.build();
    }

    /**
     * Values, latitudes and longitudes are written as flat arrays in their stored order. All three
     * arrays must be non-null when the error code is 0.
     */
    public static Apiinterface.RetGridScalar2D getPbGridScalar2D(RetGridScalar2D retGridScalar2D){
        Apiinterface.RetGridScalar2D.Builder builder = Apiinterface.RetGridScalar2D.newBuilder();
        int call_result = 0;
        if(retGridScalar2D!=null){
            builder.setRequest(getPbRequestInfo(retGridScalar2D.getRequestInfo()));
            call_result = retGridScalar2D.getRequestInfo().getErrorCode();
            if(call_result == 0) {
                int cnt = 0;
                builder.setEndLat(retGridScalar2D.getEndLat());
                builder.setEndLon(retGridScalar2D.getEndLon());
                builder.setStartLat(retGridScalar2D.getStartLat());
                builder.setStartLon(retGridScalar2D.getStartLon());
                builder.setLatStep(retGridScalar2D.getLatStep());
                builder.setLonStep(retGridScalar2D.getLonStep());
                builder.setLonCount(retGridScalar2D.getLonCount());
                builder.setLatCount(retGridScalar2D.getLatCount());
                builder.setUnits(retGridScalar2D.getUnits());
                builder.setUserEleName(retGridScalar2D.getUserEleName());
                cnt = retGridScalar2D.getDatas().length;
                for(int i=0;i<cnt;i++)builder.addDatas(retGridScalar2D.getDatas()[i]);
                cnt = retGridScalar2D.getLats().length;
                float[] lats = retGridScalar2D.getLats();
                for(int i=0;i<cnt;i++)builder.addLats(lats[i]);
                cnt = retGridScalar2D.getLons().length;
                float[] lons = retGridScalar2D.getLons();
                for(int i=0;i<cnt;i++)builder.addLons(lons[i]);
            }
        }
        else{
            System.out.println("RetGridScalar2D is null");
        }
        return builder.build();
    }

    /**
     * The U and V value arrays may each be null; the four cases below write only the arrays that
     * exist.
     */
    public static Apiinterface.RetGridVector2D getPbGridVector2D(RetGridVector2D retGridVector2D){
        Apiinterface.RetGridVector2D.Builder builder = Apiinterface.RetGridVector2D.newBuilder();
        int call_result = 0;
        if(retGridVector2D!=null){
            builder.setRequest(getPbRequestInfo(retGridVector2D.getRequestInfo()));
            call_result = retGridVector2D.getRequestInfo().getErrorCode();
            if(call_result == 0) {
                int cnt = 0;
                builder.setEndLat(retGridVector2D.getEndLat());
                builder.setEndLon(retGridVector2D.getEndLon());
                builder.setStartLat(retGridVector2D.getStartLat());
                builder.setStartLon(retGridVector2D.getStartLon());
                builder.setLatStep(retGridVector2D.getLatStep());
                builder.setLonStep(retGridVector2D.getLonStep());
                builder.setLonCount(retGridVector2D.getLonCount());
                builder.setLatCount(retGridVector2D.getLatCount());
                builder.setUEleName(retGridVector2D.getU_EleName());
                builder.setVEleName(retGridVector2D.getV_EleName());
                if(retGridVector2D.getU_datas()!=null){
                    cnt = retGridVector2D.getU_datas().length;
                    float[] udata = retGridVector2D.getU_datas();
                    if(retGridVector2D.getV_datas()!=null) {
                        float[] vdata = retGridVector2D.getV_datas();
                        // When both arrays exist, the loop runs over U's length, so V must be at
                        // least as long. A U of length 3 with a V of length 5 writes 3 values to
                        // each list and drops V's last 2.
                        for(int i=0;i<cnt;i++){
                            builder.addUDatas(udata[i]);
                            builder.addVDatas(vdata[i]);
                        }
                    }else{
                        for(int i=0;i<cnt;i++){
                            builder.addUDatas(udata[i]);
                        }
                    }
                }else{
                    if(retGridVector2D.getV_datas()!=null) {
                        cnt = retGridVector2D.getV_datas().length;
                        float[] vdata = retGridVector2D.getV_datas();
                        for(int i=0;i<cnt;i++){
                            builder.addVDatas(vdata[i]);
                        }
                    }
                }
                // Unlike the value arrays, latitudes and longitudes have no null check and must be
                // present.
                cnt = retGridVector2D.getLats().length;
                for(int i=0;i<cnt;i++)builder.addLats(retGridVector2D.getLats()[i]);
                cnt = retGridVector2D.getLons().length;
                for(int i=0;i<cnt;i++)builder.addLons(retGridVector2D.getLons()[i]);
            }
        }
        else{
            System.out.println("RetGridVector2D is null");
        }
        return builder.build();
    }
    /**
     * On success each plain FileInfo is converted with getPbFileInfo in list order. The file list
     * must be non-null, and an empty list writes no entries.
     */
    public static Apiinterface.RetFilesInfo getPbRetFilesInfo(RetFilesInfo retFilesInfo){
        Apiinterface.RetFilesInfo.Builder builder = Apiinterface.RetFilesInfo.newBuilder();
        int call_result = 0;
        if(retFilesInfo!=null){
            builder.setRequest(getPbRequestInfo(retFilesInfo.getRequestInfo()));
            call_result = retFilesInfo.getRequestInfo().getErrorCode();
            if(call_result == 0) {
                Apiinterface.FileInfo retFileInfo;
                for( FileInfo fileInfo:retFilesInfo.getFileInfos()){
                    retFileInfo = getPbFileInfo(fileInfo);
                    builder.addFileInfos(retFileInfo);
                }
            }
        }
        else{
            System.out.println("RetFilesInfo is null");
        }
        return builder.build();
    }
    /**
     * Protobuf string setters reject null, so file name, URL, suffix and save path must be
     * non-null. The image field is not written.
     */
    public static Apiinterface.FileInfo getPbFileInfo(FileInfo fileInfo){
        Apiinterface.FileInfo.Builder builder = Apiinterface.FileInfo.newBuilder();
        if (fileInfo!=null){
            builder.setFileName(fileInfo.getFileName());
            builder.setFileUrl(fileInfo.getFileUrl());
            // Size goes out as a decimal string, for example 2048 becomes "2048", which
            // getFileInfo parses back with Integer.parseInt.
            builder.setSize(String.valueOf(fileInfo.getSize()));
            builder.setSuffix(fileInfo.getSuffix());
            builder.setSavePath(fileInfo.getSavePath());
            // A null attribute array writes nothing, so getFileInfo leaves the attributes unset on
            // the reading side.
            if (fileInfo.getAttributes() != null )
                for(String temp:fileInfo.getAttributes()) builder.addAttributes(temp);
        }else{
            System.out.println("FileInfo is null");
        }
        return builder.build();
    }

    /**
     * A null input returns a default message whose error code is 0, unlike getRequestInfo, which
     * marks a missing header with OTHER_ERROR. The message and parameter strings must be non-null
     * because protobuf setters reject null.
     */
    public static Apiinterface.RequestInfo getPbRequestInfo(RequestInfo requestInfo){
        Apiinterface.RequestInfo.Builder builder = Apiinterface.RequestInfo.newBuilder();
        if (requestInfo!=null){
            builder.setErrorCode(requestInfo.getErrorCode());
            builder.setErrorMessage(requestInfo.getErrorMessage());
            builder.setRequestParams(requestInfo.getRequestParams());
            builder.setRequestElems(requestInfo.getRequestElems());
            // Times become decimal strings. A time of 0 is written as "0" rather than empty, so
            // getRequestInfo parses it back to 0 instead of skipping it.
            builder.setResponseTime(String.valueOf(requestInfo.getResponseTime()));
            builder.setRequestTime(String.valueOf(requestInfo.getRequestTime()));
            builder.setTakeTime(requestInfo.getTakeTime());
            builder.setRowCount(requestInfo.getRowCount());
            builder.setColCount(requestInfo.getColCount());
        }
        return builder.build();
    }
    /**
     * No error-code test; the header, name and bytes are written together.
     */
    public static Apiinterface.RetDataBlock getPbRetDataBlock(RetDataBlock retDataBlock){
        Apiinterface.RetDataBlock.Builder builder = Apiinterface.RetDataBlock.newBuilder();
        if(retDataBlock!=null){
            builder.setRequest(getPbRequestInfo(retDataBlock.getRequestInfo()));
            builder.setDataName(retDataBlock.getDataName());
            // ByteString.copyFrom copies the array, so later changes to the block's array do not
            // reach the message. The array must be non-null here, whereas getPbStoreBlockBytes
            // skips a null array.
            ByteString bs = ByteString.copyFrom(retDataBlock.getByteArray());
            builder.setByteArray(bs);
        }
        else{
            System.out.println("RetDataBlock is null");
        }
        return builder.build();
    }

    //StoreInfo对象
    public static Apiinterface.StoreArray2D getBytes2StoreArray2D(final byte[] data) throws IOException {
        // Parses a storage table message, the form that getPbStoreArray2D builds.
        return Apiinterface.StoreArray2D.parseFrom(data);
    }
    /**
     * Row and column counts come from the array itself. data must hold at least one row, and each
     * row must have at least as many cells as the first one.
     */
    public static Apiinterface.StoreArray2D getPbStoreArray2D(String[][] data,
                                                              int fileFlag, String[] fileNames,
                                                              int isBackStage,
                                                              String clientDir, String serverDir){
        Apiinterface.StoreArray2D.Builder storeInfos =  Apiinterface.StoreArray2D.newBuilder();
        int row = data.length;
        int col = data[0].length;
        storeInfos.setRow(row);
        storeInfos.setCol(col);
        storeInfos.setFileflag(fileFlag);
        // The background flag, mount paths and file names are written only when fileFlag is 1. The
        // two mount paths are set together, and only when both are non-null. Any other flag sends
        // just the counts, the flag and the table.
        if(fileFlag == 1) {
            storeInfos.setIsBackstage(isBackStage);
            if(clientDir!=null && serverDir!=null) {
                storeInfos.setServerMountPath(serverDir);
                storeInfos.setClientMountPath(clientDir);
            }
        }
        // Flattens row by row. For example, {{a,b},{c,d}} with row 2 and col 2 is stored as
        // a,b,c,d.
        for(int i=0;i<row;i++)
            for (int j=0;j<col;j++) {
                storeInfos.addData(data[i][j]);
            }
        if(fileFlag == 1 && fileNames!=null) {
            int fileNum = fileNames.length;
            for(int i=0;i<fileNum;i++) storeInfos.addFilenames(fileNames[i]);
        }
        return storeInfos.build();
    }

    public static byte[] getPbStoreArray2DBytes(String[][] data,int fileFlag,String[] fileNames,
                                               int isBackStage,String clientDir, String serverDir) {
        return getPbStoreArray2D(data,fileFlag,fileNames,isBackStage,clientDir,serverDir).toByteArray();
    }

    /**
     * Each optional array is written only when non-null; the lats, lons and data arrays are also
     * skipped when empty, leaving that repeated field empty. pointFlag is copied unchanged, and
     * the order of values is kept.
     */
    public static byte[] getPbStoreGridBytes(StoreGridData inGridData) {
        Apiinterface.StoreGridData.Builder builder = Apiinterface.StoreGridData.newBuilder();
        String[] attrs = inGridData.getAttributes();
        if(attrs!=null){
            for(int i=0;i<attrs.length;i++){
                builder.addAttributes(attrs[i]);
            }
        }
        builder.setPointflag(inGridData.getPointFlag());
        float[] lats = inGridData.getLats();
        if(lats!=null && lats.length>0){
            for(int i=0;i<lats.length;i++){
                builder.addLats(lats[i]);
            }
        }
        float[] lons = inGridData.getLons();
        if(lons!=null && lons.length>0){
            for(int i=0;i<lons.length;i++){
                builder.addLons(lons[i]);
            }
        }
        float[] data = inGridData.getData();
        if(data!=null && data.length>0){
            for(int i=0;i<data.length;i++){
                builder.addDatas(data[i]);
            }
        }
        return builder.build().toByteArray();
    }

    /**
     * The attributes array must be non-null because its length is read directly. A null block
     * leaves the data field at its empty default, while a non-null block is copied into a
     * ByteString.
     */
    public static byte[] getPbStoreBlockBytes(String[] attributes,byte[] blockData) {
        Apiinterface.StoreBlockData.Builder builder = Apiinterface.StoreBlockData.newBuilder();
        for(int i=0;i<attributes.length;i++){
            builder.addAttributes(attributes[i]);
        }
        if(blockData!=null){
            ByteString bs = ByteString.copyFrom(blockData);
            builder.setData(bs);
        }
        return builder.build().toByteArray();
    }
}
