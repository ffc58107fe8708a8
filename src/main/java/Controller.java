import _dasPackage.DeviceInfoSequenceHolder;
import _dasPackage.MeterInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import xmlFileHandler.MeterConfigFileHandler;

/**
* Controller
* Starts Agent Pollers and implements public interface
*/ 
public class Controller {

  private static String _xmlRunLevel = "prod";
  // meter ID (as reported by meter.xml)
  String meterID;
  // number of active device threads
  private int numT = 0;
  // version
  String _version;
  // hashtable of devices under polling, with ID (IP) as key and device
  // type as value
	Hashtable deviceHashtable;
	// Vector of all threads that we're polling 
	Vector activeThreads = new Vector();
  int status = 0;
  // meter monitor thread
	MeterMonitor meterMonitor = null;
  // compression monitor thread
	CompressionMonitor compressionMonitor = null;                                       
     
  private String evtHeader = "%%Controller ";
  private String excHeader = "$$Controller ";

  /**
  * new Controller instance
  *
  * @param version version
  */
	public Controller(String version) {
		
		_version = version;
    // The handler is static, so it is built once with _xmlRunLevel and shared by every Controller
    // instance.
    if(xmlHandler == null)
        xmlHandler = new  MeterConfigFileHandler( _xmlRunLevel );
	}
  
  MeterInfo meterInfo;
  DeviceInfoSequenceHolder deviceInfoSeq;
  // object handling meter.xml
  private static MeterConfigFileHandler xmlHandler = null;
   
    
  /**
  * initialize Data Collection
	* 
	* @return result - 0 if no exceptions getting data from meter.xml, 1 otherwise
  */
	public int startup() {

    // Started first so that every step below can log.
    Utilities.startLogger();
		activeThreads = new Vector();
    deviceHashtable = new Hashtable(); 
      
    long result = 0;
    StringBuffer errMsg = new StringBuffer() ;
    
    // A non-zero result returns 1 before any thread is created. errMsg carries the reason.
    if((result = xmlHandler.getMeterInfo(meterInfo = new MeterInfo(),errMsg )) == 0 )
    {
        meterID = meterInfo.meter_id;
        System.out.println("Meter ID "+meterID);
    }
    else {
	    Utilities.logException(excHeader+"error getting meter ID "+errMsg.toString());                    
	    return 1;
    }
    

    // NO_DEVICES is accepted so the monitors still start with an empty device list. Any other
    // non-zero result returns 1 and starts nothing.
    if( ((result = xmlHandler.getAllDevicesInfo( deviceInfoSeq = new DeviceInfoSequenceHolder(),errMsg )) == 0)
        ||  ((result == MeterConfigFileHandler.NO_DEVICES)  ) ) {
        
        //populate Devices Hashtable here
        Utilities.logMessage(evtHeader+" new starting ... ");
        buildDeviceHashtable();
        String deviceID;
		String deviceType;
    	Enumeration keys = deviceHashtable.keys();
        while (keys.hasMoreElements()) {
        
            deviceID = (String) keys.nextElement();
		  	deviceType = (String) deviceHashtable.get(deviceID);

			// The manager built here only validates the type and is then discarded. Each
			// AgentPoller builds its own.
			if( (DeviceManagerFactory.getDeviceManager(deviceID,deviceType)) == null) {               
			  	Utilities.logException(excHeader+"invalid device type "+deviceType);
			  	continue;
			}
            // false makes each launch wait LaunchInterval (1000 ms) first. With 10 devices, that
            // is about 10 s before any poller starts, and the start happens in the loop below.
            startPolling(deviceID,deviceType,false);
        }
    
        // start device threads
        for( int i=0; i < activeThreads.size(); i++) {

    	  	AgentPoller ap = (AgentPoller) activeThreads.elementAt(i);
    	  	// Only pollers that have not yet run are started, so none is started twice.
    	  	if( !(ap.getIsThreadRunning())) {
      			ap.start();
    	  	}
        }
        // start MeterMonitor
        Utilities.logMessage(evtHeader+" starting MeterMonitor ... ");
        // The monitor gets the same Vector that add and drop later modify.
        meterMonitor = new MeterMonitor(meterID, activeThreads);
        meterMonitor.start();
	    // start CompressionMonitor
        Utilities.logMessage(evtHeader+" starting CompressionMonitor ... ");
        compressionMonitor = new CompressionMonitor(meterID);
        compressionMonitor.start();
        
        // no devices is not treated as an error
        if((result == MeterConfigFileHandler.NO_DEVICES) )
            result = 0;
    }
    else {
        result = 1; 
        Utilities.logMessage(evtHeader+" ****dev**** .shouldn't get here  ");
    }
    return (int) result;
  } 


    /**
  * adds device to polling list
  *
  * @param deviceID device-ID
  * @param deviceType device-type
  * @param errMsg returned error message in case of errors
  *
  * @return 0 - no errors, 1 - invalid deviceType, 2 - device already polling
  */
  public int addDeviceToPollingList(String deviceID, String deviceType, StringBuffer errMsg) {

    int result = 0;    
    // The factory call only validates the type. An unknown type returns 1 and leaves the table
    // unchanged.
    if( (DeviceManagerFactory.getDeviceManager(deviceID,deviceType)) != null) {

      if(!deviceHashtable.containsKey(deviceID)) {
 
        deviceHashtable.put(deviceID,deviceType);
        startPolling(deviceID,deviceType,true);
        // Requires that startup() has completed, because meterMonitor is null until then.
        meterMonitor.updateActiveThreads(activeThreads);
      }
      else {
 
        result = 2;
        errMsg.append("Device already polling ...");
      }
    }
    else {
 
      result = 1;
      errMsg.append("Invalid device type ...");
    }

    return result;
  }


  /**
  * removes device from polling list
  *
  * @param deviceID device name/IP
  * @param errMsg returned error information
  *
  * @return 0 - no errors, 1 - device not on list, 2 - unable to find thread for this device
  */
  public int dropDeviceFromPollingList(String deviceID, StringBuffer errMsg) {

    AgentPoller ap;
    int result = 0;

    if(!deviceHashtable.containsKey(deviceID)) {

      result = 1;
      errMsg.append("No such device ...");
    }
    else {

      ap = getDevicePoller(deviceID);
  
      if(ap!=null) {

        // Pollers are created with one device each, so removing it empties the poller and the
        // check below stops it.
        ap.removeDevice(deviceID);         
        deviceHashtable.remove(deviceID);

        if(ap.getDeviceNum()==0) {

          ap.stopPolling();
          activeThreads.removeElement(ap);
          Utilities.logMessage(evtHeader+" device "+deviceID+" polling stopped ... "); 
        }
      }
      else {
        result = 2;
        errMsg.append("Error getting device thread ...");
      }
    }
    if(result==0) {

      // The monitor is refreshed only when the drop succeeded.
      meterMonitor.updateActiveThreads(activeThreads);
    }
    return result;
  }

  /**
  * assigns a thread to poll device
  *
  * @param deviceID device name/IP
  * @param deviceType devices type
  * @param newDevice if true starts the thread right away, otherwise waits the
  *        launch interval and leaves starting the thread to the caller
  */
  private void startPolling(String deviceID, String deviceType, boolean newDevice) {
    
    AgentPoller ap;

	  if(!newDevice) { 
      try{
        // Spaces out launches during startup. An interrupt only cuts the wait short, and the
        // launch still goes ahead.
        Thread.sleep((long) Constants.LaunchInterval);
      } catch(InterruptedException e){
        Utilities.logMessage(evtHeader+"***dev ** exception in startPolling");
      }
      catch(Exception e){
        Utilities.logMessage(evtHeader+"***dev ** exception 2 in startPolling");
      }
	  	Utilities.logMessage(evtHeader+" launching "+deviceType+" "+deviceID+" ... ");
	  }
    else 
 	  	Utilities.logMessage(evtHeader+" adding "+deviceType+" "+deviceID+" to polling list ... ");

    // create AgentPoller thread and setup to poll
    ap = new AgentPoller(meterID, _version, deviceID, deviceType);
    // Pollers created during startup are started later by startup itself, after all of them are
    // built.
    if(newDevice) {
      ap.start();
    }
    // Counts pollers ever added. A drop does not decrease it.
    numT++;
    activeThreads.add(ap);
    Utilities.logMessage(evtHeader+" added thread "+numT+" for "+deviceType+" "+deviceID);                  
  }
	
	/**
	* populates device hashtable with info from meter.xml file
	*/ 
	private void buildDeviceHashtable() {
		
        if(deviceInfoSeq.value != null )
        for (int i = 0;i < deviceInfoSeq.value.length;i++)
        {
            // device_id becomes the key and pgo_id the type. For duplicate IDs, the first entry is
            // kept and the rest are logged.
            addDevice(deviceInfoSeq.value[i].device_id,deviceInfoSeq.value[i].pgo_id);
            System.out.println("Adding "+deviceInfoSeq.value[i].device_id+" > "+deviceInfoSeq.value[i].pgo_id);
        }
        Utilities.logMessage(evtHeader+" *dev* ..have number of devices:  " +deviceHashtable.size());   
        System.out.println(" *dev* ..have number of devices:  " +deviceHashtable.size()); 
	}


    /**
  * add device to hashtable
  */
  private void addDevice(String deviceID, String deviceType) {
    
    if(!deviceHashtable.containsKey(deviceID)) { 

      deviceHashtable.put(deviceID,deviceType); 
    }
    else {

      Utilities.logException(excHeader+" duplicate key "+deviceID);
    } 
  }

  /**
  * stops all pollers and closes log
  */
	public void shutdown() {

    // Requires that startup() has completed, because both monitors are used unconditionally.
    meterMonitor.stopMonitoring();
	compressionMonitor.stopCompressing();
    AgentPoller ap;

	  for(int i=0; i < activeThreads.size(); i++) {
		
    		ap = (AgentPoller) activeThreads.elementAt(i);

        // Pollers whose threads have already ended are skipped.
        if( ap != null && ap.isActive() ) {
  
          ap.stopPolling();
        }
    }

    // After this, add, drop and getDevicePoller cannot be used until startup() runs again.
    deviceHashtable = null;
    activeThreads = null;

    Utilities.logMessage(evtHeader+" shutting down ... ");
    Utilities.stopLogger();    
  }
 

  /**
  * getter for device hashtable
  *
  * @return device hashtable
  */
  public Hashtable getDeviceHashtable() {

    return deviceHashtable;
  }

  /**
  * getter for activeTreads Vector
  *
  * @return Vector of AgentPollers
  */
  public Vector getActiveThreads() {

    return activeThreads;
  }

  /**
  * searches for a given device in activeThreads, to know which AgentPoller thread
  * its on, and returns that AgentPoller 
  * 
  * @param deviceID device name or IP
  *
  * @return AgentPoller of null if not found
  */
  public AgentPoller getDevicePoller(String deviceID) {

    AgentPoller ap;
    Vector thisVector;

    for(int i=0; i< activeThreads.size(); i++) {

      ap = (AgentPoller) activeThreads.elementAt(i);
      thisVector = ap.getAllDevices();

      for(int j=0; j<thisVector.size(); j++) {

        // This is an exact, case-sensitive match. The first poller that holds the ID wins.
        if(thisVector.elementAt(j).toString().compareTo(deviceID)==0) {

          return ap;
        }
      }
    }

    return null;
  }


  /**
  * returns last time agents were checked 
  *
  * @return last check time
  */
  public String getLastCheckTime() {

    if(meterMonitor != null) {

      return meterMonitor.getLastCheckTime();
    }
    else {

      // " " is returned until startup() has created the monitor.
      return " ";
    }
  }

  /**
  * are all the AgentPollers active 
  */
  public boolean areAllThreadsAlive() {

    if(meterMonitor != null) {

      return meterMonitor.areAllAlive();
    }
    else {

      return false;
    }
  }

  /**
  * returns last time Data Files were compressed
  *
  * @return last compression time 
  */
  public String getLastCompressionTime() {

    if(compressionMonitor != null) {

      return compressionMonitor.getLastCompressionTime();
    }
    else {

      return " ";
    }
  }


  /**
  * returns last file compressed
  *
  * @return last compressed file
  */
  public String getLastCompressedFile() {

    if(compressionMonitor != null) {

      return compressionMonitor.getLastCompressedFile();
    }
    else {

      return " ";
    }
  }

  public String getMeterID() {
        return meterID;
  } 
}
