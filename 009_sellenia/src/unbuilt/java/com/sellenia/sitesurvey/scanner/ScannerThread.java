/*
 * Runnable that calls the controller's scan in a loop on its own named thread, until stop clears
 * the thread reference that the loop compares against.
 */
package com.sellenia.sitesurvey.scanner;

class ScannerThread implements Runnable {

    final Scanner scanner;
    /**
     * Volatile so that a stop made on another thread is seen by the loop check.
     */
    private volatile Thread currThread;
    final ScanMonitoringThreadController controller;

    public ScannerThread(ScanMonitoringThreadController controller, Scanner scanner) {
        this.controller = controller;
        this.currThread = null;
        this.scanner = scanner;
    }

    void start() {
        currThread = new Thread(this,"ScannerThread-"+scanner.getName());
        currThread.start();
    }

    void stop() {
        currThread = null;
    }

    @Override
    public void run() {
        // A restarted thread for the same scanner waits here until the previous one has left its
        // loop.
        synchronized (scanner) { // only one thread scans with a given scanner at a time
            while (Thread.currentThread() == currThread) {
                try {
                    controller.scan(scanner);
                } catch (Throwable e) {
                    ScanMonitoringThreadController.LOGGER.error("Unexpected error when scanning from \"" + scanner.getName() + "\", waiting for 5 seconds before retrying", e);
                    // Skips the 5 second back-off once stopped, so the thread can end promptly.
                    if (Thread.currentThread() == currThread) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e1) {
                            // intentionally empty
                        }
                    }
                }
            }
        }
    }
    
}
