/*
 * Callback that receives the unsigned payload bytes of an interface answer frame.
 */
package Communication;

import java.util.EventListener;

public interface InterfaceListener extends EventListener {
	public void InterfaceReport(int[] antwoord);
}
