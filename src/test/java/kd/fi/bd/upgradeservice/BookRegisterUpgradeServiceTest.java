/*
 * Checks that the before hook of BookRegisterUpgradeService rebuilds t_bd_accountbookregister with
 * one row per app. It merges the existing register rows with the optional t_fcm_financialconfig
 * and t_fcm_app_account tables on the fi route, and with the app, cloud and entity tables on the
 * meta route. setUp gives four apps of the cloud FI and a register row 100 for gl. Each test then
 * adds or removes sources, runs the hook and reads the table back as pipe-joined rows. A failing
 * hook must leave the table as it was and report the error.
 */
package kd.fi.bd.upgradeservice;

import static kd.fi.bd.upgradeservice.TestDatabase.rows;
import static kd.fi.bd.upgradeservice.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.UpgradeResult;

class BookRegisterUpgradeServiceTest {

    /**
     * Ordered by app, so rows come as ar, cal, fa, gl; a column holding '' reads back as nothing
     * between pipes, while a NULL would read as null.
     */
    private static final String QUERY = "select fbizapp, fcloud, fformid, fbookorg, fbooktypefieldid, fcloseoperation,"
        + " fclosemservice, fbookentityid, fbtonbookentity, forgonbookentity, fquerymservice, FValidatePreTX,"
        + " FSkipMode from t_bd_accountbookregister order by fbizapp";
    /**
     * The query service that the expectations give each new row.
     */
    private static final String QUERY_SERVICE = "fi,gl,FinancialBooksService,queryAccountBooks";

    @BeforeEach
    void setUp() throws Exception {
        TestDatabase.reset();
        // Apps gl, cal, fa and ar belong to cloud c1, named FI; the entity table maps calentity to
        // cal_close and faentity to fa_close.
        sql("meta", "insert into t_meta_bizcloud values ('c1', 'FI')");
        sql("meta", "insert into t_meta_bizapp values ('glid', 'gl', 'c1'), ('calid', 'cal', 'c1'),"
            + " ('faid', 'fa', 'c1'), ('arid', 'ar', 'c1')");
        sql("meta", "insert into t_meta_mainentityinfo values ('cal_close', 'calentity'), ('fa_close', 'faentity')");
        // Row 100 gives gl its own values, with FValidatePreTX false and FSkipMode '1', against
        // TRUE and 0 on the new rows.
        sql("fi", "insert into t_bd_accountbookregister values (100, ?, 'gl', 'gl_close', 'bookorg', 'bt',"
            + " 'closeop', 'closesvc', 'gl_book', 'booktype', 'bookorg2', 'querysvc', false, '1')", "FI");
    }

    private static UpgradeResult upgrade() {
        // The rewrite runs in the before hook, ahead of the upgrade SQL.
        return new BookRegisterUpgradeService().beforeExecuteSqlWithResult("1", "1", "fi", "x.sql");
    }

    @Test
    void mergesTheSourcesIntoOneRegisterPerApp() throws Exception {
        sql("fi", "insert into t_fcm_financialconfig values ('glentity', 'glop', '0', 'glid', 'glbt'),"
            + " ('calentity', 'calop', '1', 'calid', 'calbt'), ('faentity', 'faop', '0', 'faid', 'fabt')");
        sql("fi", "insert into t_fcm_app_account values ('arid', 'ar_entity', '1')");

        assertTrue(upgrade().isSuccess());

        // cal, whose config row has flag '1', gets a close service and no operation or book type
        // field, while fa, with '0', keeps faop and fabt; both take their form id from the entity
        // table and the cloud FI from meta. ar comes only from its app account row. gl keeps its
        // own values except the close operation, which becomes glop from its config row.
        assertEquals(Arrays.asList(
            "ar|FI||||||ar_policy|policytype|useorg||TRUE|0",
            "cal|FI|cal_close|org|||fi,cal,CloseService,closePeriod|cal_bd_costaccount|booktype|calorg|"
                + QUERY_SERVICE + "|TRUE|0",
            "fa|FI|fa_close|org|fabt|faop||fa_assetbook|depreuse|org|" + QUERY_SERVICE + "|TRUE|0",
            "gl|FI|gl_close|bookorg|bt|glop|closesvc|gl_book|booktype|bookorg2|querysvc|FALSE|1"),
            rows("fi", QUERY));
        // The existing gl row keeps its id 100.
        assertEquals(Collections.singletonList("100"),
            rows("fi", "select fid from t_bd_accountbookregister where fbizapp = 'gl'"));
    }

    @Test
    void replacesTheRowsOfARepeatedAppWithOneRegister() throws Exception {
        // A second gl row, 101, with only a few columns set.
        sql("fi", "insert into t_bd_accountbookregister (fid, fcloud, fbizapp, fclosemservice, FValidatePreTX,"
            + " FSkipMode) values (101, 'FI', 'gl', 'second', true, '0')");

        assertTrue(upgrade().isSuccess());

        // Only row 101 survives, with its own close service, so the two gl rows become one and row
        // 100 is gone.
        assertEquals(Collections.singletonList("101|second"),
            rows("fi", "select fid, fclosemservice from t_bd_accountbookregister"));
    }

    @Test
    void succeedsWithoutTheOptionalSourcesAndNothingToSave() throws Exception {
        // With no register rows and neither optional table there is nothing to merge; the meta
        // apps alone yield no rows.
        sql("fi", "delete from t_bd_accountbookregister");
        sql("fi", "drop table t_fcm_financialconfig");
        sql("fi", "drop table t_fcm_app_account");

        assertTrue(upgrade().isSuccess());
        assertEquals(Collections.emptyList(), rows("fi", QUERY));
    }

    @Test
    void failureRollsBackTheRewriteAndIsReported() throws Exception {
        // Clearing the cloud of row 100 and dropping t_meta_bizcloud make the hook fail, as the
        // error naming that table shows.
        sql("fi", "update t_bd_accountbookregister set fcloud = null");
        sql("meta", "drop table t_meta_bizcloud");

        UpgradeResult result = upgrade();

        assertFalse(result.isSuccess());
        assertTrue(result.getErrorInfo().contains("T_META_BIZCLOUD"), result.getErrorInfo());
        // Row 100 is still there, so whatever the hook wrote before failing was rolled back.
        assertEquals(Collections.singletonList("100|gl"),
            rows("fi", "select fid, fbizapp from t_bd_accountbookregister"));
    }
}
