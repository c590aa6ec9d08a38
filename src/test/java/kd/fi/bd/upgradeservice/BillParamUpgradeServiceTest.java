/*
 * Checks that BillParamUpgradeService and FcmBillParamUpgradeService copy system property values
 * into rows of t_fa_billparam after the upgrade SQL. setUp fills six rows that each read 'old' and
 * sets two of the properties they name. Each test runs one after hook, then reads the rows back to
 * see which changed. A failing hook must report the error with its stack trace.
 */
package kd.fi.bd.upgradeservice;

import static kd.fi.bd.upgradeservice.TestDatabase.rows;
import static kd.fi.bd.upgradeservice.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.UpgradeResult;

class BillParamUpgradeServiceTest {

    /**
     * Ordering by fid fixes the order the assertions compare; each row reads back as fid|fvalue,
     * such as 1|a.
     */
    private static final String QUERY = "select fid, fvalue from t_fa_billparam order by fid";

    @BeforeEach
    void setUp() throws Exception {
        // Resetting first drops the tables left by the previous test, so each test starts from
        // these six rows alone.
        TestDatabase.reset();
        String insert = "insert into t_fa_billparam values (?, ?, ?, ?, ?, 'old')";
        // Rows 1 and 2 differ in their fourth value and property name; rows 3 to 6 each change one
        // thing against row 1: an unset property, 7 as the second value, ar_bill as the third,
        // another fourth value.
        sql("fi", insert, 1, 0, " ", "P9H6JC5EVP1", "test.param.a");
        sql("fi", insert, 2, 0, " ", "83bfebc8000017ac", "test.param.b");
        sql("fi", insert, 3, 0, " ", "P9H6JC5EVP1", "test.param.unset");
        sql("fi", insert, 4, 7, " ", "P9H6JC5EVP1", "test.param.a");
        sql("fi", insert, 5, 0, "ar_bill", "P9H6JC5EVP1", "test.param.a");
        sql("fi", insert, 6, 0, " ", "104BM8137+43", "test.param.a");
        // Only properties a and b are set; test.param.unset stays unset, so row 3 has nothing to
        // take.
        System.setProperty("test.param.a", "a");
        System.setProperty("test.param.b", "b");
    }

    @AfterEach
    void tearDown() {
        // System properties are shared by the whole JVM, so they are cleared to keep them out of
        // other tests.
        System.clearProperty("test.param.a");
        System.clearProperty("test.param.b");
    }

    @Test
    void globalRowsOfItsTwoAppsTakeTheSetProperty() throws Exception {
        UpgradeResult result = new BillParamUpgradeService().afterExecuteSqlWithResult("1", "1", "fi", "x.sql");

        assertTrue(result.isSuccess());
        // Only rows 1 and 2 change: rows 4 and 5 fail on the second or third value, row 6 has
        // another fourth value, and row 3's property is unset.
        assertEquals(Arrays.asList("1|a", "2|b", "3|old", "4|old", "5|old", "6|old"), rows("fi", QUERY));
    }

    @Test
    void fcmServiceUpdatesOnlyItsOneApp() throws Exception {
        UpgradeResult result = new FcmBillParamUpgradeService().afterExecuteSqlWithResult("1", "1", "fi", "x.sql");

        assertTrue(result.isSuccess());
        // Only row 6 takes a from test.param.a, while row 1, which names the same property with
        // another fourth value, keeps old.
        assertEquals(Arrays.asList("1|old", "2|old", "3|old", "4|old", "5|old", "6|a"), rows("fi", QUERY));
    }

    @Test
    void missingTableIsReportedWithTheStackTrace() throws Exception {
        sql("fi", "drop table t_fa_billparam");

        UpgradeResult result = new BillParamUpgradeService().afterExecuteSqlWithResult("1", "1", "fi", "x.sql");

        assertFalse(result.isSuccess());
        // H2 upper-cases unquoted names, so the error names T_FA_BILLPARAM; the message is also
        // shown when the check fails.
        assertTrue(result.getErrorInfo().contains("T_FA_BILLPARAM"), result.getErrorInfo());
        // The error info holds a printed stack trace, whose frames begin with a tab and "at", here
        // one in BillParamUpgradeService.
        assertTrue(result.getErrorInfo().contains("\tat kd.fi.bd.upgradeservice.BillParamUpgradeService"));
    }
}
