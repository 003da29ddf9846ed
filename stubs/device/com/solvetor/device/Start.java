// The start: runs the game on the phone stand-in (see Device) from the command line, as stubs/run
// calls it: java com.solvetor.device.Start [--intent URI] [--extra KEY=VALUE]... [--referrer URL] [SCRIPT]
package com.solvetor.device;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	// The run itself happens in Robolectric's own class loader, so the options reach it as system properties.
	public static void main (String[] args) throws IOException {
		List<String> extras = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--intent": System.setProperty("run.intent", args[++i]); break;
			case "--extra": extras.add(args[++i]); break;
			case "--referrer": System.setProperty("installReferrer", args[++i]); break;
			default: System.setProperty("run.script", String.join("\n", Files.readAllLines(Paths.get(args[i]))));
			}
		}
		System.setProperty("run.extras", String.join("\n", extras));
		Result result = new JUnitCore().run(Request.method(Start.class, "run"));
		for (Failure failure : result.getFailures())
			failure.getException().printStackTrace();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run () {
		ShadowLog.stream = System.out;
		Device device = new Device(System.out);
		Intent intent = Device.launchIntent(System.getProperty("run.intent"));
		for (String extra : System.getProperty("run.extras").split("\n"))
			if (!extra.isEmpty()) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
		device.launch(intent);
		device.step("show");
		for (String line : System.getProperty("run.script", "").split("\n"))
			device.step(line);
		System.out.println("== end");
	}
}
