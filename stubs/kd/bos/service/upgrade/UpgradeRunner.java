package kd.bos.service.upgrade;

/**
 * Stand-in for the host platform's upgrade runner: runs upgrade services by class name before or
 * after the upgrade SQL.
 * Usage: {@code before|after <service class> [<service class> ...]}; exits 1 when any fails.
 */
public final class UpgradeRunner {

    private UpgradeRunner() {
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        if (args.length < 2 || !("before".equals(args[0]) || "after".equals(args[0]))) {
            System.err.println("usage: before|after <service class> [<service class> ...]");
            System.exit(2);
        }
        boolean failed = false;
        for (int i = 1; i < args.length; i++) {
            IUpgradeService service = (IUpgradeService) Class.forName(args[i]).getDeclaredConstructor().newInstance();
            // The services read none of the version, iteration, database key and SQL file name.
            UpgradeResult result = "before".equals(args[0])
                ? service.beforeExecuteSqlWithResult(null, null, null, null)
                : service.afterExecuteSqlWithResult(null, null, null, null);
            if (result.isSuccess()) {
                System.out.println(args[i] + " " + args[0] + ": success");
            } else {
                failed = true;
                System.out.println(args[i] + " " + args[0] + ": failed");
                System.out.println(result.getErrorInfo());
            }
        }
        if (failed) {
            System.exit(1);
        }
    }
}
