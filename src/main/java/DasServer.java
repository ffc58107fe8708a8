import java.io.File;
import java.io.FileWriter;

import org.omg.CORBA.ORB;

/**
* starts the data acquisition server: connects a DasServerImpl to the ORB and
* writes its IOR to /var/opt/meter/tmp/das.ior for the clients
*/
public class DasServer {

	public static final String IOR_FILE = Constants.TmpDir + "das.ior";

	public static void main(String[] args) throws Exception {
		ORB orb = ORB.init(args, null);
		DasServerImpl server = new DasServerImpl("prod");
		orb.connect(server);
		new File(Constants.TmpDir).mkdirs();
		// The IOR is written before run, which blocks until the ORB shuts down. Clients wait until
		// this file is non-empty.
		try (FileWriter writer = new FileWriter(IOR_FILE)) {
			writer.write(orb.object_to_string(server));
		}
		System.out.println("Data acquisition server ready, IOR in " + IOR_FILE);
		orb.run();
	} // main
} // class DasServer
