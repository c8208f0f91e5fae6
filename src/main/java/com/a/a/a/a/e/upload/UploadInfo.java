/*
 * Holds the state of one file upload: its target, how it is run, the file's length and
 * last-modified time, how it is split into units, a completion flag per unit and the final result.
 * It is plain mutable state with setters and getters and does no checks. The only logic is
 * isAllUnitsUploaded, which reads the per-unit flags, and toString, which formats the fields for
 * logs.
 */
package com.a.a.a.a.e.upload;

import com.upload.sdk.android.core.common.ExecutionMode;
import com.upload.sdk.android.core.common.FileType;
import com.upload.sdk.android.core.common.SosVersion;
import com.upload.sdk.android.core.common.UploadType;
import com.a.a.a.a.model.ClientInfo;
import com.a.a.a.a.model.ResourceEntry;

import java.io.File;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class UploadInfo {
    private SosVersion sosVersion;
    private ClientInfo uploadService;
    private String udServer;
    private UploadType uploadType;
    private ExecutionMode uploadWay;
    private File file;
    private long fileLength;
    private long fileLastModifiedTime;
    private FileType fileType;
    private String uploadId;
    private long uploadTime;
    /**
     * Both fields stay 0 until the unit split is set. Nothing here keeps unitCount in step with
     * unitSize, fileLength or the length of unitUploadInfo, so whoever sets one of them must
     * update the others.
     */
    private long unitSize = 0L;
    private int unitCount = 0;
    /**
     * Holds one int per unit, and isAllUnitsUploaded counts a unit as done when its value is 1. An
     * AtomicIntegerArray lets each entry be updated atomically from different threads without
     * locking the whole object.
     */
    private AtomicIntegerArray unitUploadInfo;
    private ResourceEntry result;

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setUploadType(UploadType uploadType) {
        this.uploadType = uploadType;
    }

    public void setUploadWay(ExecutionMode uploadWay) {
        this.uploadWay = uploadWay;
    }

    public void setSosVersion(SosVersion sosVersion) {
        this.sosVersion = sosVersion;
    }

    public void setResult(ResourceEntry result) {
        this.result = result;
    }

    public void setUploadService(ClientInfo uploadService) {
        this.uploadService = uploadService;
    }

    public void setFileLastModifiedTime(long fileLastModifiedTime) {
        this.fileLastModifiedTime = fileLastModifiedTime;
    }

    public void setUdServer(String udServer) {
        this.udServer = udServer;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Keeps the caller's array reference as it is, so later writes to that array are seen here and
     * in isAllUnitsUploaded.
     */
    public void setUnitUploadInfo(AtomicIntegerArray unitUploadInfo) {
        this.unitUploadInfo = unitUploadInfo;
    }

    /**
     * Returns true only when every entry equals 1; any other value, such as 0 for a pending unit,
     * makes it false. For example, flags [1,1,0] give false and [1,1,1] give true. An empty array
     * gives true, and the array must be set first or length() throws a NullPointerException.
     */
    public boolean isAllUnitsUploaded() {
        boolean isAllUnitsUploaded = true;

        for (int i = 0; i < unitUploadInfo.length(); i++) {
            if (unitUploadInfo.get(i) != 1) {
                isAllUnitsUploaded = false;
            }
        }

        return isAllUnitsUploaded;
    }

    public SosVersion getSosVersion() {
        return sosVersion;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public ClientInfo getUploadService() {
        return uploadService;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * No check ties unitSize to fileLength or unitCount, so a caller that changes the split must
     * also update the count and replace the flags array.
     */
    public void setUnitSize(long unitSize) {
        this.unitSize = unitSize;
    }

    public String getUdServer() {
        return udServer;
    }

    public UploadType getUploadType() {
        return uploadType;
    }

    public ExecutionMode getUploadWay() {
        return uploadWay;
    }

    public File getFile() {
        return file;
    }

    public long getFileLength() {
        return fileLength;
    }

    public long getFileLastModifiedTime() {
        return fileLastModifiedTime;
    }

    public FileType getFileType() {
        return fileType;
    }

    public String getUploadId() {
        return uploadId;
    }

    public long getUnitSize() {
        return unitSize;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public AtomicIntegerArray getUnitUploadInfo() {
        return unitUploadInfo;
    }

    public ResourceEntry getResult() {
        return result;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    /**
     * A single-line dump for log output; nested objects print through their own toString.
     */
    @Override
    public String toString() {
        return UploadInfo.class.getSimpleName() + "{"
                + "sosVersion=" + sosVersion
                + ", service=" + uploadService
                + ", udServer=" + udServer
                + ", uploadType=" + uploadType
                + ", uploadWay=" + uploadWay
                + ", file=" + file
                + ", fileLength=" + fileLength
                + ", fileLastModifiedTime=" + fileLastModifiedTime
                + ", fileLength=" + fileLength
                + ", fileType=" + fileType
                + ", id=" + uploadId
                + ", unitSize=" + unitSize
                + ", unitCount=" + unitCount
                + ", unitUploadInfo=" + unitUploadInfo
                + ", result=" + result
                + "}";
    }

}
