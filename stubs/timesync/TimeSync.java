// Stand-in for the network time client MainGroup asks for the current time: no time server is
// named anywhere, so the answer comes from this machine's clock.
package timesync;

public final class TimeSync {

	public interface Listener {
		void onError(Exception ex);

		/** The current time in seconds since 1970-01-01 UTC. */
		void onTimeReceived(double seconds);
	}

	private TimeSync() {
	}

	public static void request(Listener listener) {
		listener.onTimeReceived(System.currentTimeMillis() / 1000.0);
	}
}
