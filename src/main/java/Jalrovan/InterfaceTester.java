/*
 * Runs on its own thread and asks, through the socket, for interfaces 1 to 199 on each of the four
 * buses whose flag is set in mBusses, one request every 500 ms, while showing progress in the
 * applet status label. Setting mStopRunning ends the scan before the next request, without
 * clearing the status text.
 */
package Jalrovan;

import Communication.TDS_Socket;

public class InterfaceTester implements Runnable {

    TDS_Socket mSock;
    boolean[] mBusses;
    boolean mStopRunning = false;


    public InterfaceTester(TDS_Socket Sock, boolean[] Busses) {
        mSock = Sock;
        mBusses = Busses;
    }

    public void run() {
        mStopRunning = false;

        String kar;
        for (int i = 1; i <= 4; i++) {
            if (mBusses[i - 1]) {
                for (int j = 1; j < 200; j++) {
                    if (mStopRunning) return;
                    mSock.InterfaceGet(1, i, j);
                    // Numbers below 100 show as I<n> and the rest as O<n-100>, so j=105 shows as
                    // O5.
                    if (j < 100) kar = "I" + (j);
                    else kar = "O" + (j - 100);
                    GuiApplet.SetStatusLabel("Searching interface " + kar + " on AUTOBUS " + i);
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }
        GuiApplet.SetStatusLabel("");
    }

}
