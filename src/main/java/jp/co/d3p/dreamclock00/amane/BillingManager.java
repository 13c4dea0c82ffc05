package jp.co.d3p.dreamclock00.amane;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hands the store's answers to the screen in front (its observer) and to the task waiting for
 * them. One screen listens at a time.
 */
public class BillingManager {
    private static BillingObserver observer = null;
    private static final LinkedBlockingQueue<PurchaseRecord> answers = new LinkedBlockingQueue<PurchaseRecord>();
    private static final LinkedBlockingQueue<Boolean> restores = new LinkedBlockingQueue<Boolean>();

    // A new listener starts with no answers left over from an earlier screen.
    public static void registerObserver(BillingObserver billingObserver) {
        observer = billingObserver;
        answers.clear();
        restores.clear();
    }

    public static void unregisterObserver() {
        observer = null;
    }

    // Called by the store with each answer, for a purchase or a restore.
    static void purchaseStateChanged(PurchaseRecord record) {
        if (observer != null)
            observer.onPurchaseStateChange(record);
        answers.offer(record);
    }

    // Called by the store when every restored answer has been given.
    static void restoreCompleted() {
        restores.offer(Boolean.TRUE);
    }

    // The next answer, or null when none came within the timeout.
    static PurchaseRecord awaitAnswer(int timeout) throws InterruptedException {
        return answers.poll(timeout, TimeUnit.MILLISECONDS);
    }

    static boolean awaitRestore(int timeout) throws InterruptedException {
        return restores.poll(timeout, TimeUnit.MILLISECONDS) != null;
    }
}
