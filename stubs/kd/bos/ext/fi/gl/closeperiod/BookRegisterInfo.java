/*
 * A plain holder of one register's values, each field read and written by its own getter and
 * setter with no checks.
 */
package kd.bos.ext.fi.gl.closeperiod;

/**
 * Stand-in for the host platform's book register: which entities, fields, services and operation an
 * app's period close works with.
 */
public class BookRegisterInfo {
    private long id;
    private String bizApp;
    private String cloud;
    private String bookEntityId;
    private String orgFieldOnBookEntity;
    private String bookTypeFieldOnBookEntity;
    private String queryBookMservice;
    private String closeEntityOfCloseOp;
    private String orgFieldOnCloseEntity;
    private String bookTypeFieldOnCloseEntity;
    private String closeOperationKey;
    private String closePeriodMservice;
    private boolean validateBeforeTX;
    private String skipMode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBizApp() {
        return bizApp;
    }

    public void setBizApp(String bizApp) {
        this.bizApp = bizApp;
    }

    public String getCloud() {
        return cloud;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public String getBookEntityId() {
        return bookEntityId;
    }

    public void setBookEntityId(String bookEntityId) {
        this.bookEntityId = bookEntityId;
    }

    public String getOrgFieldOnBookEntity() {
        return orgFieldOnBookEntity;
    }

    public void setOrgFieldOnBookEntity(String orgFieldOnBookEntity) {
        this.orgFieldOnBookEntity = orgFieldOnBookEntity;
    }

    public String getBookTypeFieldOnBookEntity() {
        return bookTypeFieldOnBookEntity;
    }

    public void setBookTypeFieldOnBookEntity(String bookTypeFieldOnBookEntity) {
        this.bookTypeFieldOnBookEntity = bookTypeFieldOnBookEntity;
    }

    public String getQueryBookMservice() {
        return queryBookMservice;
    }

    public void setQueryBookMservice(String queryBookMservice) {
        this.queryBookMservice = queryBookMservice;
    }

    public String getCloseEntityOfCloseOp() {
        return closeEntityOfCloseOp;
    }

    public void setCloseEntityOfCloseOp(String closeEntityOfCloseOp) {
        this.closeEntityOfCloseOp = closeEntityOfCloseOp;
    }

    public String getOrgFieldOnCloseEntity() {
        return orgFieldOnCloseEntity;
    }

    public void setOrgFieldOnCloseEntity(String orgFieldOnCloseEntity) {
        this.orgFieldOnCloseEntity = orgFieldOnCloseEntity;
    }

    public String getBookTypeFieldOnCloseEntity() {
        return bookTypeFieldOnCloseEntity;
    }

    public void setBookTypeFieldOnCloseEntity(String bookTypeFieldOnCloseEntity) {
        this.bookTypeFieldOnCloseEntity = bookTypeFieldOnCloseEntity;
    }

    public String getCloseOperationKey() {
        return closeOperationKey;
    }

    public void setCloseOperationKey(String closeOperationKey) {
        this.closeOperationKey = closeOperationKey;
    }

    public String getClosePeriodMservice() {
        return closePeriodMservice;
    }

    public void setClosePeriodMservice(String closePeriodMservice) {
        this.closePeriodMservice = closePeriodMservice;
    }

    public boolean isValidateBeforeTX() {
        return validateBeforeTX;
    }

    public void setValidateBeforeTX(boolean validateBeforeTX) {
        this.validateBeforeTX = validateBeforeTX;
    }

    public String getSkipMode() {
        return skipMode;
    }

    public void setSkipMode(String skipMode) {
        this.skipMode = skipMode;
    }
}
