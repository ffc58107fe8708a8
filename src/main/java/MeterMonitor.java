/*
 * Watchdog thread that periodically checks that every AgentPoller in a shared Vector is still
 * alive. run loops while keepMonitoring is set, calling checkThreads and then sleeping for
 * MonitorWaitInterval. checkThreads counts passes, stamps the check time, logs each dead poller as
 * an exception, and logs a summary as an event. stopMonitoring clears the flag and interrupts the
 * sleep so the loop ends promptly; updateActiveThreads swaps in a new list for later passes.
 */
import java.util.Vector;

public class MeterMonitor extends Thread {
	
	private String meterID;
	private Vector activeThreads;
	private int count = 0;
	private String excHeader, evtHeader;
	private volatile boolean keepMonitoring = true;
	private String lastCheckTime = " ";
	private boolean allAlive = false;
	
	public MeterMonitor(String meterID, Vector activeThreads) {
		super(meterID + " MeterMonitor" );
		this.meterID = meterID;
		this.activeThreads = activeThreads;
		excHeader = "$$MeterMonitor " + meterID + ": ";
		evtHeader = "%%MeterMonitor " + meterID + ": ";
	}
	
	public void run() {
		long sleepTime = (long) Constants.MonitorWaitInterval;	// 1 hour
		
		while (keepMonitoring) {
			try {			
				checkThreads();	
				sleep(sleepTime);
			} catch (InterruptedException ie) {
				Utilities.logMessage(evtHeader + " monitoring interrupted, stopping");
			}
		} // while
	} // run
	
	private void checkThreads() {
		count++;
		// Reset on each pass so that areAllAlive reflects only the latest check.
		allAlive = true;
		lastCheckTime = Utilities.getTimeStamp();
	
		for (int i = 0; i < activeThreads.size(); i++) {
			AgentPoller poller = (AgentPoller) activeThreads.elementAt(i);
			if (!(poller.isActive())) {
				Utilities.logException(evtHeader + poller.getName() + " is dead ");
				allAlive = false;
			}
		} // for i
		
		if (allAlive)
			Utilities.logMessage(evtHeader + "Sanity check, all alive " + "( " + activeThreads.size() + " threads )");
		else
			Utilities.logMessage(evtHeader + "Sanity check problem, check exceptionLog " );
	} // checkThreads
	
	public void updateActiveThreads(Vector activeThreads) {
		this.activeThreads = activeThreads;
	}
	
	public int getTimesMonitored() {
		return count;
	}
	
	public String getLastCheckTime() {
		return lastCheckTime;
	}
	
	public boolean areAllAlive() {
		return allAlive;
	}
	
	public void stopMonitoring() {
		keepMonitoring = false;
		interrupt();
	}
	
	public boolean isActive() {
		return isAlive();
	}
}
