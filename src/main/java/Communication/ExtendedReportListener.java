/*
 * Callback that receives the decoded fields of an extended report frame.
 */
package Communication;

import java.util.EventListener;

public interface ExtendedReportListener extends EventListener {
	public void ReportOccurred(byte cen, int fnc, int ld, int val);
}
