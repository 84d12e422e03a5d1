package Communication;

import java.util.EventListener;

public interface ReportListener extends EventListener {
	/**
	 * val arrives as an unsigned value (0-255).
	 */
	public void ReportOccurred(int fnc, int nr, int val);
}
