/**
 * Base for passive devices: reports itself as not active, and its connection state is always 1,
 * meaning reachable.
 */
abstract class PassiveDeviceManager extends DeviceManager {
	
	public PassiveDeviceManager(String deviceIP, String deviceType) {
		super(deviceIP, deviceType);
	} // PassiveDeviceManager
	
	public boolean isActiveDevice() {
		return false;
	} // isActiveDevice
	
	public int getConnectionState() {
		return 1;
	}
} // class PassiveDeviceManager
