/**
* device manager for BSTOPCT devices
*/
class BSTODeviceManager extends PassiveDeviceManager {

 /**
  * default constructor - new instance
  * @param deviceIP device address
  * @param deviceType device type
  */
  public BSTODeviceManager(String deviceIP, String deviceType) {

    super(deviceIP, deviceType);
    interval = Constants.BSTOPCTPollInterval;
    oids=0;
    productNumLabel = Constants.BSTOProductNumberLabel;
    productNum = Constants.BSTOProductNumber;
  }

  public long getSleepTime(boolean firstTime) {

    // Collect immediately on the first poll, then wait interval ms, which is 300,000 ms (5
    // minutes).
    if(firstTime) return 0; 
    else return (long) interval; 
  }

  public int pollAgent(String meterID, String excHeader, String evtHeader) {

    // The reachability result is returned, but files are collected whether or not the device
    // answers.
    int connectionState = getConnectionState();
    BSTOAgent.collectData(meterID,excHeader, evtHeader);
    return connectionState;
  }

}
