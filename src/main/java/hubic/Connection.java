/*
 * Holds only the ProgressListener callback type, to which downloads report byte counts and which
 * they poll to learn whether to stop.
 */
package hubic;

/**
 * What a transfer with the account's storage reports to.
 */
public interface Connection {

	public interface ProgressListener {
		/**
		 * Bytes transferred so far, out of total.
		 */
		public void update(int progress, int total);

		/**
		 * Polled while transferring; true stops the transfer.
		 */
		public boolean hasToStop();
	}
}
