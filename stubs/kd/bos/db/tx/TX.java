package kd.bos.db.tx;

/**
 * Stand-in for the host platform's transaction control: one open transaction per thread.
 */
public final class TX {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private TX() {
    }

    /**
     * start a new transaction on this thread; closing its handle ends it.
     * @return the handle of the new transaction.
     */
    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle(CURRENT.get());
        CURRENT.set(handle);
        return handle;
    }

    /**
     * get the transaction open on this thread.
     * @return its handle, or null where none is open.
     */
    public static TXHandle current() {
        return CURRENT.get();
    }
}
