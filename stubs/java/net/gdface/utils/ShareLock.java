// Stand-in for net.gdface.utils.ShareLock of gdface's common-base (not servable here): only the members this project calls.
package net.gdface.utils;

import java.util.concurrent.Semaphore;

/** 允许最多n个持有者同时进入的锁 */
public class ShareLock {
    private final Semaphore semaphore;
    public ShareLock(int maxShareCount) {
        semaphore = new Semaphore(maxShareCount);
    }
    public void lock() {
        semaphore.acquireUninterruptibly();
    }
    public void unlock() {
        semaphore.release();
    }
}
