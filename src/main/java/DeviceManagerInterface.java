/**
 * Operations every device manager offers: poll interval and sleep timing, OID count, agent
 * polling, active or passive kind, connection state, and product number label and value.
 */
interface DeviceManagerInterface {
	
	public double getInterval();
	
	public int getOIDs();	
	
	public long getSleepTime(boolean firstTime);
	
	public int pollAgent(String meterID, String excHeader, String evtHeader);
	
	public boolean isActiveDevice();
	
	public int getConnectionState();
	
	public String getDeviceProductNumLabel();
	
	public String getDeviceProductNum();
	
} // interface DeviceManagerInterface
