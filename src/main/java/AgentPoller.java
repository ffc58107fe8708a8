import java.util.Vector;

/**
 * AgentPoller
 * generic Agent Poller 
 * runs as separate thread
 */
public class AgentPoller extends Thread { 
   
  /**
   * Counts constructions. It appears here only in the startup log line.
   */
  public static int threadNum = 0; 
  private boolean isThreadRunning = false;
  private volatile boolean keepPolling = true;
  private volatile int pollCount = 0;
  private volatile int badPollCount = 0;
  private volatile String pollingSince = new String();
  private String deviceID;
  private String _meterID;
  private String _version;
  private String deviceType;
  private double pollInterval;
  private Vector vDeviceID;
  private volatile int state = 0;  
  private String excHeader;
  private String evtHeader;
  private DeviceManager devMgr = null;
  /**
  * new AgentPoller instance

  */
  public AgentPoller(String meterID, String version, String deviceID, String deviceType) {
    
    super(deviceID);
    ++threadNum;
    evtHeader = "%%Agent "+deviceType+" "+deviceID+": ";
    Utilities.logMessage(evtHeader+deviceType+" new thread: "+threadNum+"|"+getName());
    // Controller checks that the factory result is non-null before creating a poller, because
    // getInterval below needs a manager.
    devMgr = DeviceManagerFactory.getDeviceManager(deviceID, deviceType); 
    pollingSince = Utilities.getTimeStamp();
    _meterID = meterID;
    _version = version;
    this.deviceID = deviceID;
    pollInterval = devMgr.getInterval();
    this.deviceType = deviceType; 
    excHeader = "$$Agent "+deviceType+" "+deviceID+": ";
    vDeviceID = new Vector();
    vDeviceID.addElement(deviceID);

  }
  

  /**
  * implements Thread.run()
  */
  public void run() {
    
    boolean firstTime = true;
    long timeToSleep; 

    isThreadRunning = true;
    Utilities.logMessage(evtHeader+deviceType+" thread start: "+getName());
    Utilities.logMessage(evtHeader+"keepPolling: "+keepPolling);

    // Only stopPolling clears keepPolling. Its interrupt cuts the sleep short, so the flag is
    // re-checked at once rather than after a full interval.
    while (keepPolling) {
      
      try {
        // The first call passes true. BSTO, for example, returns 0, so its first poll runs
        // immediately.
        timeToSleep = devMgr.getSleepTime(firstTime);
        Utilities.logMessage(evtHeader+"sleeping for "+timeToSleep+
          " (firstTime: "+firstTime+")");

        if(firstTime) firstTime = false;
        Thread.sleep(timeToSleep);
        
        Utilities.logMessage(evtHeader+"back from sleep");
        Utilities.logMessage(evtHeader+"ready to poll...");
        pollCount++;

        state = devMgr.pollAgent(_meterID,excHeader,evtHeader); 
        // A state of 0 counts as a bad poll. Every result, whatever its value, is kept in state
        // for getState.
        if (state == 0) badPollCount++;
      }

      catch ( Error e ) {
        Utilities.logMessage(evtHeader+"error: "+e.getMessage());
      }

      catch ( InterruptedException e ) { 
        // An interrupt alone does not stop the loop. It ends only when keepPolling is false.
        Utilities.logMessage(evtHeader+"polling interrupted, stopping");
      } 
      catch(Exception e){
	      Utilities.logMessage(evtHeader+"***dev, is it the die reason :"+e.toString()+" | "+e.getMessage());     
      }
      
    }

    Utilities.logMessage(evtHeader+"thread stoped: "+getName());
  }

  /**
  * returns device's IP address
  *
  * @return device ID (IP or name)
  */
  public String getDeviceIP() { 
    
    return deviceID; 
  }

  /**
  * returns device type 
  *
  * @return device type
  */
  public String getDeviceType () {
    
    return deviceType;
  }

  /**
  * returns device polling interval
  *
  * @return polling interval
  */
  public double getPollingInterval() {

    return pollInterval;
  }

  /**
  * returns total poll count
  *
  * @return poll count
  */
  public int getPollCount() { 

    return pollCount; 
  }

  /**
  * returns count of bad polls (connection error, etc)
  *
  * @return bad poll count
  */
  public int getBadPollCount() { 

    return badPollCount; 
  } 

  /**
  * returns time/date this poller was created
  *
  * @return polling start time/date
  */
  public String getPollingSince() { 

    return pollingSince; 
  }
  
  /**
  * gets device's current connection state (off=0. on=1)
  *
  * @param deviceId device ID (IP or name)
  * @return connection state
  */
  public int getState(String deviceId) {

    // The argument is ignored. This returns the result of this thread's latest poll.
    return state;
  }

  /**
  * stops AgentPoller thread
  *
  */
  public void stopPolling() { 

    // The flag is set before the interrupt so the woken loop sees false and exits.
    keepPolling = false; 
    this.interrupt();
  }
  
  /**
  * is polling thread alive
  *
  * @return true - active; false inactive
  */
  public boolean isActive() {
     
    return this.isAlive();
  }

  /**
  * is the thread running
  *
  * @return true - yes, false - no
  */
  public boolean getIsThreadRunning() { 

   return isThreadRunning; 
  }
  
  /**
  * returns the number of devices under this thread
  *
  * @return number of devices
  */
  public int getDeviceNum() {

    return vDeviceID.size();
  }

  /**
  * return all devices under this AgentPoller
  *
  * @return Vector of devices
  */
  public Vector getAllDevices() {

    // Returns the live Vector. Controller.getDevicePoller searches it directly.
    return vDeviceID;
  }

  /**
  * removes device from the list
  *
  * @param deviceId device ID (IP or device name)
  */
  public void removeDevice(String deviceId) {
    
    for(int i=0; i<vDeviceID.size(); i++) {

      // Removes only the first exact, case-sensitive match. An unknown ID leaves the list
      // unchanged.
      if(vDeviceID.elementAt(i).toString().compareTo(deviceId)==0) {

         vDeviceID.removeElementAt(i);
         return;
      }
    } 
  }
   

}
