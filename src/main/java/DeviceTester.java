/*
 * Runs a one-shot reachability check of a device on its own thread. run builds the manager for the
 * device type, asks for its connection state, writes the result into the error or response buffer,
 * and then sets allDone. Callers start the thread, poll allDone, and then read getErrorMsg and
 * getResponse. These return "No Error" or "No Response" when their buffer is empty.
 */
import java.io.BufferedWriter;

public class DeviceTester extends Thread {
	
	private String deviceIP, deviceType;
	/**
	 * Volatile so that a waiting thread sees the flag set by run.
	 */
	public volatile boolean allDone = false;
	private BufferedWriter pollWriter = null;
	private String excHeader, evtHeader;
	private volatile StringBuffer errorBuffer = new StringBuffer();
	private volatile StringBuffer responseBuffer = new StringBuffer();
	
	public DeviceTester (String deviceIP, String deviceType) {
		this.deviceIP = deviceIP;
		this.deviceType = deviceType;

		excHeader = "$$DeviceTester " + deviceIP + ": ";
		evtHeader = "%%DeviceTester " + deviceIP + ": ";
		
	} // DeviceTester
	
	public void run() {
		DeviceManagerInterface deviceMan = DeviceManagerFactory.getDeviceManager(deviceIP, deviceType);
		int ret_val = deviceMan.getConnectionState();
		// connection state 0 means the device is not reachable
		if (ret_val == 0) 
			errorBuffer.append(deviceIP + " is not responding, ERROR.\n");
		else 
			responseBuffer.append(deviceIP + " is responding, polled OK. \n");
		
		// Set last, so that a thread that reads true also sees the buffer written before it.
		allDone = true;
	} // run
	
	public void stopPolling() {
		interrupt();		
	} // stopPolling
	
	public boolean isActive() {
		return isAlive();
	} // isActive
	
	public String getErrorMsg() {
		if ((errorBuffer.toString()).length() > 0) 
			return errorBuffer.toString();
		return new String("No Error");
	} // getErrorMsg
	
	public String getResponse() {
		if ((responseBuffer.toString()).length() > 0)
			return responseBuffer.toString();
		return new String("No Response");
	} // getResponse
} // class DeviceTester
