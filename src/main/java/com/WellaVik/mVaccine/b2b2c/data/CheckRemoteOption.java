/*
 * Plain settings holder of five options, each with a getter and a setter. They stay false or null
 * until set, and nothing here reads them. The static decode and key methods do not touch these
 * options.
 */
package com.WellaVik.mVaccine.b2b2c.data;

/**
 * Options of the remote-control app check run on each activity resume (CommonUtil.registerCkRmOnResume).
 * Its static methods decode hidden strings: they decode nothing and return their argument unchanged.
 */
public final class CheckRemoteOption {
    private boolean useBlackWindow;
    private boolean asyncCheck;
    private boolean useCkRmUpdate;
    /**
     * Stays null unless set, and is independent of useCkRmUpdate, so either can be set without the
     * other.
     */
    private String ckRmUpdateUrl;
    private boolean internalCheck;

    public static String decode(String s) {
        return s;
    }

    public static String key(String s) {
        return s;
    }

    public boolean isUseBlackWindow() {
        return useBlackWindow;
    }

    public void setUseBlackWindow(boolean useBlackWindow) {
        this.useBlackWindow = useBlackWindow;
    }

    public boolean isAsyncCheck() {
        return asyncCheck;
    }

    public void setAsyncCheck(boolean asyncCheck) {
        this.asyncCheck = asyncCheck;
    }

    public boolean isUseCkRmUpdate() {
        return useCkRmUpdate;
    }

    public void setUseCkRmUpdate(boolean useCkRmUpdate) {
        this.useCkRmUpdate = useCkRmUpdate;
    }

    public String getCkRmUpdateUrl() {
        return ckRmUpdateUrl;
    }

    public void setCkRmUpdateUrl(String ckRmUpdateUrl) {
        this.ckRmUpdateUrl = ckRmUpdateUrl;
    }

    public boolean isInternalCheck() {
        return internalCheck;
    }

    public void setInternalCheck(boolean internalCheck) {
        this.internalCheck = internalCheck;
    }
}
