/*
 * After the upgrade SQL has run, this service copies values into the bill parameter rows of
 * t_fa_billparam that have forgid 0 and an fentityid of one space, for two listed app ids.
 * afterExecuteSqlWithResult calls doUpgrade. doUpgrade streams the matching rows, looks up a value
 * for each row's fparam through AppHelper.getSystemProperty with a null default, and passes each
 * non-null value to update. update writes that value into fvalue by fid.
 */
package kd.fi.bd.upgradeservice;

import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;
import kd.fi.bd.service.balance.AppHelper;

public class BillParamUpgradeService implements IUpgradeService {
    private static final String QUERY_SQL = "SELECT fid, fparam, fvalue from t_fa_billparam where forgid = 0 and fentityid = ' ' and fbizappid in ('P9H6JC5EVP1','83bfebc8000017ac')";
    private static final String UPDATE_SQL = "UPDATE t_fa_billparam set fvalue = ? where fid = ?";
    private static final DBRoute FI = DBRoute.of("fi");

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey,
        String sqlFileName) {
        UpgradeResult upgradeResult = new UpgradeResult();
        try {
            doUpgrade();
            upgradeResult.setSuccess(true);
        } catch (Exception error) {
            // The failure is returned, not thrown, with the full stack trace as its error text.
            upgradeResult.setErrorInfo(ExceptionUtils.getExceptionStackTraceMessage(error));
            upgradeResult.setSuccess(false);
        }
        return upgradeResult;
    }

    /**
     * do upgrade job.
     */
    private void doUpgrade() {
        // try-with-resources closes the DataSet even when an update throws partway through.
        try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), FI, QUERY_SQL)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String oldValue = AppHelper.getSystemProperty(row.getString("fparam"), null);
                // A null lookup means there is nothing to carry over, so that row's fvalue is left
                // unchanged.
                if (Objects.nonNull(oldValue)) {
                    update(oldValue, row);
                }
            }
        }
    }

    /**
     * update a record.
     * @param oldValue old value.
     * @param row row of old value.
     */
    private void update(String oldValue, Row row) {
        DB.execute(FI, UPDATE_SQL, new Object[]{oldValue, row.getLong("fid")});
    }
}
