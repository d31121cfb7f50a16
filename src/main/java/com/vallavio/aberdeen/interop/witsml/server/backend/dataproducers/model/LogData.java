/*
 * Holds the rows of one log as strings, tied to the log by uidLog. It answers the fixed names
 * "logData" and "logDatas". Its setters store values as given.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.List;

/**
 * The data rows of a log, one comma-separated string per row, in column index order.
 */
public class LogData extends WITSMLObject {

    private String uid;

    private String uidLog;

    /**
     * The list is kept as given and not copied, so changes made later by the caller show through
     * getDataList.
     */
    private List<String> dataList;

    @Override
    public final String getUid() {
        return uid;
    }

    @Override
    public final void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Unique identifier of the log these rows belong to.
     */
    public final String getUidLog() {
        return uidLog;
    }

    public final void setUidLog(String uidLog) {
        this.uidLog = uidLog;
    }

    /**
     * Returns the stored list itself, or null until setDataList is called.
     */
    public final List<String> getDataList() {
        return dataList;
    }

    public final void setDataList(List<String> dataList) {
        this.dataList = dataList;
    }

    @Override
    public final String getWITSMLType() {
        return "logData";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "logDatas";
    }
}
