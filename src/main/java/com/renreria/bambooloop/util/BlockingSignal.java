package com.renreria.bambooloop.util;

/**
 * Blocking signal which puts the respective thread to wait until it has been signaled. It can
 * be invoked externally by using {@link BlockingSignal#createNotifier()}. The blocking it safe
 * in that way it will not block, when it has already been notified.
 */
public final class BlockingSignal implements Runnable {

	/**
	 * If the signal has already been notified
	 */
	volatile boolean signaled = false;

	/**
	 * If the signal is waiting
	 */
	volatile boolean waiting = false;

	/**
	 * The notifier is the runnable triggering this signal externally.
	 * @return A notifier to use to trigger this internal signal
	 */
	public final Runnable createNotifier() {
		return new Runnable() {

			@Override
			public final void run() {
				// Only the first run has an effect; later runs do nothing.
				if (!signaled) {
					signaled = true;
					// notify is only needed when the blocked side has announced that it is
					// waiting.
					if (waiting) {
						try {
							synchronized (BlockingSignal.this) {
								BlockingSignal.this.notify();
							}
						} catch (IllegalMonitorStateException e) {
							// do nothing
						}
					}
				}
			}
		};
	}

	/**
	 * The internal signal blocking its thread until it has been notified.
	 */
	@Override
	public final void run() {
		if (!signaled) {
			try {
				synchronized (this) {
					waiting = true;
					// Checked again under the lock: if the notifier ran after the outer check, no
					// wait is needed.
					if (signaled)
						return;
					// wait releases the monitor until the notifier calls notify. An interrupt also
					// ends the wait.
					wait();
					waiting = false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			waiting = false;
		}
	}

}
