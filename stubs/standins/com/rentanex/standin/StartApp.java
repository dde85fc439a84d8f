package com.rentanex.standin;

import com.rentanex.standin.box.BoxStandIn;
import com.rentanex.standin.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the cloud server and box stand-ins, then runs the app in
 * Robolectric as its host from the manifest's launcher activity, printing each screen it reaches
 * with its visible texts. -Dapp.seconds sets how long the app runs (default 10 s of its clock).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() {
		CloudServer.start();
		BoxStandIn.start();
		AppHost host = new AppHost();
		host.print = true;
		host.launch();
		// The default of 10 gives 10000 ms, run as 201 steps of 50 ms.
		host.run(Long.getLong("app.seconds", 10) * 1000);
	}
}
