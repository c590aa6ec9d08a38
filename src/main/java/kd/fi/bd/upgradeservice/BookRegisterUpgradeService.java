/*
 * Before the upgrade SQL runs, this service builds one merged account book register entry per
 * business app number and rewrites t_bd_accountbookregister with those entries. doUpgrade reads
 * three tables in order, each only if it exists: the current register rows, t_fcm_financialconfig
 * and t_fcm_app_account. Every reader works on the shared bookRegisters map through
 * getOrCreateNew. doSave then opens a new transaction, deletes the register rows whose ids were
 * collected, and batch-inserts one row per map entry. Before inserting, it fills empty cloud and
 * book entity fields from metadata lookups and from the static app2BookEntity table. The app
 * number, entity key and cloud number lookups are each cached in a per-instance map.
 */
package kd.fi.bd.upgradeservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.ext.fi.gl.closeperiod.BookRegisterInfo;
import kd.bos.ext.fi.util.StringUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;

public class BookRegisterUpgradeService implements IUpgradeService {

    private static final DBRoute FI = DBRoute.of("fi");

    /**
     * Keyed by app number and shared by the three upgradeFrom methods and doSave; never cleared, so
     * reusing an instance carries entries over.
     */
    Map<String, BookRegisterInfo> bookRegisters = new HashMap<>(8);

    /**
     * Ids of all rows read in upgradeFromRegisterTable, including rows of an app that repeats, so
     * doSave deletes each one.
     */
    List<Object> storedIds = new ArrayList<>();

    /**
     * create a default book registerinfo for a business.
     * @param bizApp business.
     * @return default book registerinfo.
     */
    BookRegisterInfo getOrCreateNew(String bizApp) {
        // Only the first call for an app number creates an entry. That entry gets a fresh id from
        // DB.genLongId for the register table, empty strings for its text fields,
        // validate-before-transaction set to true and skip mode "0". Later calls return the same
        // object, so all three readers and doSave edit one instance per app. The bizApp field is
        // not set here, which is why each reader fills it when it is empty.
        return bookRegisters.computeIfAbsent(bizApp, k -> {
            BookRegisterInfo value = new BookRegisterInfo();
            value.setId(DB.genLongId("t_bd_accountbookregister"));
            value.setCloud("");
            value.setBookEntityId("");
            value.setBookTypeFieldOnBookEntity("");
            value.setOrgFieldOnBookEntity("");
            value.setQueryBookMservice("");
            value.setClosePeriodMservice("");
            value.setCloseEntityOfCloseOp("");
            value.setOrgFieldOnCloseEntity("");
            value.setBookTypeFieldOnCloseEntity("");
            value.setCloseOperationKey("");
            value.setValidateBeforeTX(true);
            value.setSkipMode("0");
            return value;
        });
    }

    /**
     * The migration runs in the hook that comes before the SQL file executes. Any exception,
     * including one rethrown by doSave after marking its transaction for rollback, becomes a
     * failed UpgradeResult carrying the stack trace.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,
        String sqlFileName) {
        UpgradeResult upgradeResult = new UpgradeResult();
        try {
            doUpgrade();
            upgradeResult.setSuccess(true);
        } catch (Exception error) {
            upgradeResult.setErrorInfo(ExceptionUtils.getExceptionStackTraceMessage(error));
            upgradeResult.setSuccess(false);
        }
        return upgradeResult;
    }

    private void doUpgrade() {
        // Each source table is optional, and upgradeFromRegisterTable must run first so stored register
        // values win over the defaults that upgradeFromFinancialConfig fills into empty fields.
        if (DB.exitsTable(FI, "t_bd_accountbookregister")) {
            upgradeFromRegisterTable();
        }
        if (DB.exitsTable(FI, "t_fcm_financialconfig")) {
            upgradeFromFinancialConfig();
        }
        if (DB.exitsTable(FI, "t_fcm_app_account")) {
            upgradeFromAppAccount();
        }
        doSave(bookRegisters);
    }


    /**
     * The position of each column here must match the param index that doSave assigns, from fid at
     * 0 to FSkipMode at 13. The same list builds both the column list and the placeholders of the
     * insert. Note that fformid receives the close entity and fbookorg receives the org field on
     * the close entity.
     */
    static List<String> fields = Arrays.asList("fid",
        "fcloud",
        "fbizapp",
        "fformid",
        "fbookorg",
        "fbooktypefieldid",
        "fcloseoperation",
        "fclosemservice",
        "fbookentityid",
        "fbtonbookentity",
        "forgonbookentity",
        "fquerymservice",
        "FValidatePreTX",
        "FSkipMode"
    );

    /**
     * save the registerinfos.
     * @param bookRegisters registerinfos.
     */
    private void doSave(Map<String, BookRegisterInfo> bookRegisters) {
        // TX.requiresNew gives the delete and the insert their own transaction, so they commit or
        // roll back together. Closing the handle ends that transaction.
        try (TXHandle h = TX.requiresNew()) {
            try {
                Object[] savedIds = storedIds.toArray();
                // Existing rows are removed by the ids read in upgradeFromRegisterTable, so each app's
                // rows are replaced by its one merged row rather than duplicated.
                DB.execute(FI, new SqlBuilder().appendIn("delete from t_bd_accountbookregister where fid ", savedIds));
                List<Object[]> params = bookRegisters.values().stream().map(bookRegister -> {
                    Object[] param = new Object[fields.size()];
                    param[0] = bookRegister.getId();
                    String bizApp = bookRegister.getBizApp();
                    // An empty cloud is derived from the app number through getCloudNum. For
                    // example, a default entry created from t_fcm_app_account gets its cloud from
                    // the app's row in t_meta_bizcloud. An app number that is missing from
                    // t_meta_bizapp gets "".
                    if (StringUtils.isEmpty(bookRegister.getCloud())) {
                        param[1] = getCloudNum(bizApp);
                    } else {
                        param[1] = bookRegister.getCloud();
                    }
                    param[2] = bizApp;
                    param[3] = bookRegister.getCloseEntityOfCloseOp();
                    // A close entity with no org field is given "org" as its default. Because this
                    // changes the map entry itself, the getter on the next line returns "org".
                    if (!StringUtils.isEmpty(bookRegister.getCloseEntityOfCloseOp())
                            && StringUtils.isEmpty(bookRegister.getOrgFieldOnCloseEntity())) {
                        bookRegister.setOrgFieldOnCloseEntity("org");
                    }
                    param[4] = bookRegister.getOrgFieldOnCloseEntity();
                    param[5] = bookRegister.getBookTypeFieldOnCloseEntity();
                    param[6] = bookRegister.getCloseOperationKey();
                    param[7] = bookRegister.getClosePeriodMservice();

                    // Book entity fields are filled only when the entity id is empty and the app
                    // number is gl, fa, ar or cal. For example, app "fa" gets fa_assetbook, org
                    // and depreuse. Other apps keep whatever values they already have.
                    if (StringUtils.isEmpty(bookRegister.getBookEntityId())) {
                        final ThreeTuple<String, String, String> bookEntity = app2BookEntity.get(bizApp);
                        if (bookEntity != null) {
                            bookRegister.setBookEntityId(bookEntity.item1);
                            bookRegister.setOrgFieldOnBookEntity(bookEntity.item2);
                            bookRegister.setBookTypeFieldOnBookEntity(bookEntity.item3);
                        }
                    }
                    // Only the book entity id maps null to an empty string. The other text columns
                    // are passed as they are, so a null read from the register table is inserted
                    // as null.
                    param[8] = bookRegister.getBookEntityId() == null ? "" : bookRegister.getBookEntityId();
                    param[9] = bookRegister.getBookTypeFieldOnBookEntity();
                    param[10] = bookRegister.getOrgFieldOnBookEntity();
                    param[11] = bookRegister.getQueryBookMservice();
                    param[12] = bookRegister.isValidateBeforeTX();
                    param[13] = bookRegister.getSkipMode();
                    return param;
                }).collect(Collectors.toList());
                // With the 14 fields listed, this yields 14 question marks joined by ", ", one per
                // column.
                String holders = fields.stream().map(x -> "?").collect(Collectors.joining(", "));
                DB.executeBatch(FI, String.format("INSERT INTO t_bd_accountbookregister (%s) VALUES(%s)",
                    String.join(",", fields), holders), params);
            } catch (Exception ex) {
                h.markRollback();
                // The rollback is marked before the exception is rethrown, so closing the handle
                // discards the delete as well as any inserted rows.
                throw ex;
            }
        }
    }

    /**
     * 适用kd.bos.ext.fi.gl.closeperiod.BookRegisterInfo原始结构的t_bd_accountbookregister表.
     */
    void upgradeFromRegisterTable() {
        // Every stored register row is read, and all of its columns are copied onto the entry for
        // its app. These values form the base that the later readers only fill around. The handler
        // returns null because only its side effects on the map and storedIds matter.
        DB.query(
                FI,
                "select fid, fbizapp,FCloud,FBookEntityId,FOrgOnBookEntity,FBtOnBookEntity,FQueryMservice,"
                        + "fformid,FBookOrg,fbooktypefieldid,FCloseOperation,FCloseMservice,FValidatePreTX,"
                        + "FSkipMode from t_bd_accountbookregister",
                null,
                resultSet -> {
                    while (resultSet.next()) {
                        // One entry per fbizapp; a later row with the same app overwrites the
                        // earlier one's values and id, and doSave deletes both rows.
                        BookRegisterInfo bookRegister = getOrCreateNew(resultSet.getString("fbizapp"));
                        storedIds.add(resultSet.getLong("fid"));
                        // Replaces the generated id with the stored one so doSave re-inserts this row.
                        bookRegister.setId(resultSet.getLong("fid"));
                        bookRegister.setBizApp(resultSet.getString("fbizapp"));
                        bookRegister.setCloud(resultSet.getString("FCloud"));
                        bookRegister.setBookEntityId(resultSet.getString("FBookEntityId"));
                        bookRegister.setOrgFieldOnBookEntity(resultSet.getString("FOrgOnBookEntity"));
                        bookRegister.setBookTypeFieldOnBookEntity(resultSet.getString("FBtOnBookEntity"));
                        bookRegister.setQueryBookMservice(resultSet.getString("FQueryMservice"));
                        bookRegister.setCloseEntityOfCloseOp(resultSet.getString("fformid"));
                        bookRegister.setOrgFieldOnCloseEntity(resultSet.getString("FBookOrg"));
                        bookRegister.setBookTypeFieldOnCloseEntity(resultSet.getString("fbooktypefieldid"));
                        bookRegister.setCloseOperationKey(resultSet.getString("FCloseOperation"));
                        bookRegister.setClosePeriodMservice(resultSet.getString("FCloseMservice"));
                        bookRegister.setValidateBeforeTX(resultSet.getBoolean("FValidatePreTX"));
                        bookRegister.setSkipMode(resultSet.getString("FSkipMode"));
                    }
                    return null;
                });
    }

    /**
     * 适用t_fcm_financialconfig表.
     */
    void upgradeFromFinancialConfig() {
        DB.query(FI,
            "select fcheckoutentity ,fcheckoutop ,ftype ,fbizappid ,fbooktypefiled from t_fcm_financialconfig",
            null,
            resultSet -> {
                while (resultSet.next()) {
                    // An app id missing from t_meta_bizapp maps to "". All such rows therefore
                    // share one entry keyed by the empty string, and that entry's bizApp stays "".
                    String bizAppNum = getBizAppNum(resultSet.getString("fbizappid"));
                    BookRegisterInfo bookRegister = getOrCreateNew(bizAppNum);
                    if (StringUtils.isEmpty(bookRegister.getQueryBookMservice())) {
                        // Only fills fields still empty after upgradeFromRegisterTable, so stored register
                        // values are kept.
                        bookRegister.setQueryBookMservice("fi,gl,FinancialBooksService,queryAccountBooks");
                    }
                    if (StringUtils.isEmpty(bookRegister.getBizApp())) {
                        bookRegister.setBizApp(bizAppNum);
                    }
                    if (StringUtils.isEmpty(bookRegister.getCloseEntityOfCloseOp())) {
                        // The fcheckoutentity value is matched against fdentityid in
                        // t_meta_mainentityinfo, and the matching fid is stored. If there is no
                        // match, "" is stored.
                        bookRegister.setCloseEntityOfCloseOp(getEntityKey(resultSet.getString("fcheckoutentity")));
                    }
                    // When ftype is "0", the close operation key is always overwritten and the
                    // book type field is set only when it is empty. For any other ftype, the
                    // close-period service is overwritten only when the app number is "cal". When
                    // several rows share an app, the last row read wins.
                    if ("0".equals(resultSet.getString("ftype"))) {
                        if (StringUtils.isEmpty(bookRegister.getBookTypeFieldOnCloseEntity())) {
                            bookRegister.setBookTypeFieldOnCloseEntity(resultSet.getString("fbooktypefiled"));
                        }
                        bookRegister.setCloseOperationKey(resultSet.getString("fcheckoutop"));
                    } else if ("cal".equals(bookRegister.getBizApp())) {
                        bookRegister.setClosePeriodMservice("fi,cal,CloseService,closePeriod");
                    }
                }
                return null;
            });
    }

    /**
     * 适用t_fcm_app_account表.
     */
    void upgradeFromAppAccount() {
        // This pass only ensures that every app listed here has an entry with bizApp set. As a
        // result, doSave writes a default row for apps absent from the other tables, with cloud
        // and book entity filled from lookups.
        DB.query(FI, "select fbizappid ,faccountentity ,faccounttype from t_fcm_app_account", null,
            resultSet -> {
                while (resultSet.next()) {
                    String bizAppNum = getBizAppNum(resultSet.getString("fbizappid"));
                    BookRegisterInfo bookRegister = getOrCreateNew(bizAppNum);
                    if (StringUtils.isEmpty(bookRegister.getBizApp())) {
                        bookRegister.setBizApp(bizAppNum);
                    }
                }
                return null;
            });
    }

    /**
     * This cache is keyed by the fcheckoutentity value and holds the fid found for it, or "" when
     * no row matches.
     */
    Map<String, String> entityId2Key = new HashMap<>(8);

    /**
     * get the entity number by entity id.
     * @param entityId entity id.
     * @return entity number.
     */
    String getEntityKey(String entityId) {
        // computeIfAbsent caches the empty string for a missing id as well, so each id queries the
        // meta database at most once per instance.
        return entityId2Key.computeIfAbsent(entityId, entity ->
                DB.query(DBRoute.meta,
                        new SqlBuilder().append("select fid from t_meta_mainentityinfo where fdentityid = ?", entity),
                        resultSet -> resultSet.next() ? resultSet.getString("fid") : ""));
    }

    Map<String, String> bizAppId2Num = new HashMap<>(8);

    /**
     * get the business number by business id.
     * @param bizAppId bizappid.
     * @return bizapp number.
     */
    String getBizAppNum(String bizAppId) {
        // Only fnumber is read from the result. A missing app id yields "", which is cached like
        // any other result.
        return bizAppId2Num.computeIfAbsent(bizAppId, appId ->
                DB.query(DBRoute.meta,
                        new SqlBuilder().append("select fnumber, fbizcloudid from t_meta_bizapp where fid = ?", appId),
                        resultSet -> resultSet.next() ? resultSet.getString("fnumber") : ""));
    }

    /**
     * Because of the left join, an app with no cloud still returns a row whose cloudnum is null.
     * computeIfAbsent then stores nothing and returns null, so doSave inserts null for fcloud and
     * repeats the query for that app next time.
     */
    String cloudSql = "select b.fnumber cloudnum from t_meta_bizapp a left join t_meta_bizcloud b "
            + "on a.fbizcloudid = b.fid where a.fnumber = ?";
    Map<String, String> bizApp2CloudNum = new HashMap<>(8);

    /**
     * get the cloud number by app number.
     * @param app business number.
     * @return cloud number.
     */
    String getCloudNum(String app) {
        return bizApp2CloudNum.computeIfAbsent(app, key ->
                DB.query(DBRoute.meta, new SqlBuilder().append(cloudSql, key),
                        resultSet -> resultSet.next() ? resultSet.getString("cloudnum") : ""));
    }

    /**
     * Each tuple holds the book entity, its org field and its book type field, in that order, and
     * doSave applies them through the matching setters. The map is static, so every instance
     * shares it.
     */
    static final Map<String, ThreeTuple<String, String, String>> app2BookEntity = new HashMap<>();

    static {
        app2BookEntity.put("gl", new ThreeTuple<>("gl_accountbook", "org", "bookstype"));
        app2BookEntity.put("fa", new ThreeTuple<>("fa_assetbook", "org", "depreuse"));
        app2BookEntity.put("ar", new ThreeTuple<>("ar_policy", "useorg", "policytype"));
        app2BookEntity.put("cal", new ThreeTuple<>("cal_bd_costaccount", "calorg", "booktype"));
    }
}
