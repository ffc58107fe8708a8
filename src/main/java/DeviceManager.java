/**
 * Abstract base for per-type device managers. It stores the device IP and type given at
 * construction and returns the poll interval, the OID count and the product number label and
 * value, which the shown subclasses set in their constructors.
 */
abstract class DeviceManager implements DeviceManagerInterface {
		
	protected String deviceIP, deviceType;
	protected double interval;
	protected int oids;
	protected String productNumLabel;
	protected String productNum;
	
	public DeviceManager(String deviceIP, String deviceType) {
		this.deviceIP = deviceIP;
		this.deviceType = deviceType;
	} // DeviceManager
	
 	public double getInterval(){
		return interval;
	} // getInterval
	
	public int getOIDs() {
		return oids;
	} // getOIDs
	
	public String getDeviceProductNumLabel() {
		return productNumLabel;
	} // getDeviceProductNumLabel
	
	public String getDeviceProductNum() {
		return productNum;
	} // getDeviceProductNum
} // class DeviceManager
