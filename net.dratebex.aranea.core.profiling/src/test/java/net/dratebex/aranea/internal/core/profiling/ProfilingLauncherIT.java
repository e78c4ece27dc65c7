/*
 * Runs the aranea-profiling launcher script as a child bash process against an in-memory ActiveMQ
 * broker and checks what it prints and writes. launch starts the script in a fresh temporary
 * directory and keeps that directory in workDir, so the test can open the .pmd result files
 * afterwards. mean pulls one labelled number out of the captured output.
 */
package net.dratebex.aranea.internal.core.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

/**
 * Runs the README's launcher, which starts the built bundles in Equinox.
 */
public class ProfilingLauncherIT {

  private File workDir;

  private String launch(int expectedExitCode, String... args) throws Exception {
    workDir = Files.createTempDirectory("aranea-profiling").toFile();
    String[] command = new String[args.length + 2];
    command[0] = "bash";
    command[1] = new File("aranea-profiling").getAbsolutePath();
    System.arraycopy(args, 0, command, 2, args.length);
    // Merging stderr into stdout lets a single read collect everything the launcher prints.
    Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).start();
    // Reading to the end of the stream comes before waitFor, so the 120-second limit only covers
    // the time after the output closes.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue("the launcher did not end", process.waitFor(120, TimeUnit.SECONDS));
    // The whole output is the failure message, so a wrong exit code shows what the launcher
    // printed.
    assertEquals(output, expectedExitCode, process.exitValue());
    return output;
  }

  private static float mean(String output, String name) {
    // The label is matched literally, followed by a possibly negative number and " ms";
    // "app/request transmission mean: 7.5 ms" yields 7.5.
    Matcher matcher = Pattern.compile(Pattern.quote(name) + " (-?[0-9.]+) ms").matcher(output);
    assertTrue(name + " missing from\n" + output, matcher.find());
    return Float.parseFloat(matcher.group(1));
  }

  @Test
  public void senderMeasuresRoundTripsThroughTheEchoNode() throws Exception {
    BrokerService broker = new BrokerService();
    // Without persistence or JMX the broker lives only for this test, listening on the address the
    // nodes connect to.
    broker.setPersistent(false);
    broker.setUseJmx(false);
    broker.addConnector(ProfilingConstants.MESSAGE_QUEUE_ADDRESS);
    broker.start();
    String output;
    try {
      // Sender and receiver run in one launch with three repetitions, which is why the file names
      // end in -r3.
      output = launch(0, "-start_sender", "-start_receiver", "-repetitions", "3", "-write_result_files");
    } finally {
      // The broker stops even when the launcher fails or times out.
      broker.stop();
    }

    float appRequest = mean(output, "app/request transmission mean:");
    float momRequest = mean(output, "mom/request transmission mean:");
    float appResponse = mean(output, "app/response transmission mean:");
    float momResponse = mean(output, "mom/response transmission mean:");
    assertTrue(output, momRequest >= 0 && momResponse >= 0);
    // Conversion time is the application time minus the middleware time, e.g. 12.0 - 4.5 = 7.5,
    // compared within 0.001.
    assertEquals(appRequest - momRequest, mean(output, "Conversion/request processing mean:"), 0.001);
    assertEquals(appResponse - momResponse, mean(output, "Conversion/response processing mean:"), 0.001);

    for (String subject : Arrays.asList("app-request", "app-response", "mom-request", "mom-response",
        "conversion-request", "conversion-response")) {
      File file = new File(workDir, "aranea-profiling-" + subject + "-r3.pmd");
      String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      // Each file holds exactly one YVALUE line, whose number may be in exponent form.
      assertTrue(content, content.matches("YVALUE=-?[0-9.E]+\n"));
    }
    // The app-request file holds the printed mean, formatted by Float.toString.
    assertEquals("YVALUE=" + appRequest + "\n", new String(Files.readAllBytes(
        new File(workDir, "aranea-profiling-app-request-r3.pmd").toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void helpPrintsTheUsage() throws Exception {
    // The test expects exit code 255 after the usage text.
    String output = launch(255, "-help");
    assertTrue(output, output.contains("usage: aranea-profiling"));
    assertTrue(output, output.contains("-start_receiver"));
  }
}
