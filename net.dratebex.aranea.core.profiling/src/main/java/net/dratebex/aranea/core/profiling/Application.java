/*
 * Launches the profiling run from the command line. setup parses the launcher arguments and starts
 * an echo node, a sender node, or both. start then passes the sender's sendProfilingMessages call
 * to the sender's synchronizedExecution and waits in a one-second polling loop. The loop ends only
 * when stop clears senderIsRunning, and the sender gets a reference to this application through
 * setApplication. A help request or missing node switches print usage and end the process with
 * System.exit(-1) before any node is created, and a parse error does the same.
 */
package net.dratebex.aranea.core.profiling;

import static net.dratebex.aranea.internal.core.profiling.ProfilingConstants.DEFAULT_MESSAGE_PAYLOAD_LENGTH;
import static net.dratebex.aranea.internal.core.profiling.ProfilingConstants.ECHO_NODE_NAME;
import static net.dratebex.aranea.internal.core.profiling.ProfilingConstants.MESSAGE_SIZE_COMMAND_LINE_SWITCH;
import static net.dratebex.aranea.internal.core.profiling.ProfilingConstants.REPETITIONS_COMMAND_LINE_SWITCH;
import static net.dratebex.aranea.internal.core.profiling.ProfilingConstants.REPETITIONS_DEFAULT;
import static net.dratebex.aranea.internal.core.profiling.ProfilingConstants.SENDER_NODE_NAME;
import static net.dratebex.aranea.internal.core.profiling.ProfilingConstants.START_RECEIVER_COMMAND_LINE_SWITCH;
import static net.dratebex.aranea.internal.core.profiling.ProfilingConstants.START_SENDER_COMMAND_LINE_SWITCH;
import static net.dratebex.aranea.internal.core.profiling.ProfilingConstants.WRITE_RESULT_FILES_COMMAND_LINE_SWITCH;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import net.dratebex.aranea.core.AraneaException;
import net.dratebex.aranea.core.AraneaNodeConfiguration;
import net.dratebex.aranea.internal.core.profiling.EchoNode;
import net.dratebex.aranea.internal.core.profiling.ProfilingUtils;
import net.dratebex.aranea.internal.core.profiling.SenderNode;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class Application implements IApplication {

  /**
   * Both stay null unless their start switch was given, which is why start checks sender for null
   * before running the profiling.
   */
  private SenderNode sender;
  private EchoNode receiver;
  /**
   * Starts true and is cleared only by stop; it is volatile because stop can run on a different
   * thread than the one polling in start.
   */
  private volatile boolean senderIsRunning = true;
  
  @Override
  public Object start(IApplicationContext context) throws Exception {
    // setup must finish first, because it creates the nodes and sets the payload length,
    // repetitions and result-file flag before the sender runs.
    setup();
    
    /*
     * Run sender node as active object.
     */
    if(sender != null) {
      this.sender.synchronizedExecution(new Runnable() {
        public void run() {
          sender.sendProfilingMessages();
        }
      });
    }
    
    // Keeps start from returning while the nodes work, since returning would end the application;
    // with only a receiver started, this runs until stop is called.
    while(senderIsRunning) {
      try {
        // An InterruptedException is ignored and polling goes on, so only senderIsRunning ends the
        // loop.
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }
    }
    
	  return IApplication.EXIT_OK;
  }

  private void setup() throws IOException, AraneaException {
    String[] args = Platform.getCommandLineArgs();
    //remove the launcher's product and application args before parsing
    ArrayList<String> argList = new ArrayList<String>(Arrays.asList(args));
    // ArrayList.remove(Object) drops only the first match of each string. Whatever remains goes to
    // the parser, where an unrecognised option causes a ParseException.
    argList.remove("-product");
    argList.remove("-application");
    argList.remove("net.dratebex.aranea.core.profiling.product");
    argList.remove("net.dratebex.aranea.core.profiling.application");
    
    Options options = new Options();
    options.addOption(START_SENDER_COMMAND_LINE_SWITCH, false,
        "starts the profiling and displays the results afterwards");
    options.addOption(START_RECEIVER_COMMAND_LINE_SWITCH, false,
        "starts the receiver node");
    options.addOption("help", false, "print this message");
    
    // OptionBuilder keeps these settings in static state, which create consumes and then resets,
    // so these three calls must come directly before create for this option.
    OptionBuilder.withArgName("nr of messages to send");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("Specifies how many profiling messages " +
          "are sent (if not spectified the default will be used)");
    Option repetitionsOption = OptionBuilder.create(REPETITIONS_COMMAND_LINE_SWITCH);
    options.addOption(repetitionsOption);
    
    OptionBuilder.withArgName("payload length");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("The payload size of the messages " +
          "specified in characters");
    Option messageSizeOption = OptionBuilder.create(MESSAGE_SIZE_COMMAND_LINE_SWITCH);
    options.addOption(WRITE_RESULT_FILES_COMMAND_LINE_SWITCH, false, 
        "Write profiling results to files");
    options.addOption(messageSizeOption);
    
    CommandLineParser parser = new GnuParser();
    try {
      CommandLine line = parser.parse(options, 
          argList.toArray(new String[argList.size()]));
      // Help is checked first, so -help exits with -1 even when node switches are also given.
      if(line.hasOption("help")) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("aranea-profiling", options);
        System.exit(-1);
      }
      
      if(!line.hasOption(START_RECEIVER_COMMAND_LINE_SWITCH) &&
          !line.hasOption(START_SENDER_COMMAND_LINE_SWITCH)) {
        System.err.println("ERROR: At least 1 node needs to be started.");
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("aranea-profiling", options);
        System.exit(-1);  
      }
  
      if(line.hasOption(START_RECEIVER_COMMAND_LINE_SWITCH)) {
        Activator.logDebug("starting receiver node");
        // The receiver is built and its start has returned before the sender node is created, when
        // both switches are given in one process.
        AraneaNodeConfiguration config = ProfilingUtils.createConfig(ECHO_NODE_NAME);
        this.receiver = new EchoNode(config);
        this.receiver.start();
      }
      
      if(line.hasOption(START_SENDER_COMMAND_LINE_SWITCH)) {
        Activator.logDebug("starting sender node");
        
        AraneaNodeConfiguration config = ProfilingUtils.createConfig(SENDER_NODE_NAME);
        this.sender = new SenderNode(config);
        this.sender.setApplication(this);
        // The sender is started before its profiling settings are applied. Those settings still
        // reach the run because sendProfilingMessages is only invoked from start, after setup has
        // returned.
        this.sender.start();
        
        //configure profiling
        if(line.hasOption(MESSAGE_SIZE_COMMAND_LINE_SWITCH)) {
          String val = line.getOptionValue(MESSAGE_SIZE_COMMAND_LINE_SWITCH);
          // Integer.parseInt throws NumberFormatException for a non-numeric value. That is not a
          // ParseException, so it propagates out of setup and start instead of printing usage.
          this.sender.setMessagePayloadLength(Integer.parseInt(val));
        } else {
          // The default is -1, which ProfilingConstants' own note says selects the fixed default
          // payload instead of a generated one.
          this.sender.setMessagePayloadLength(DEFAULT_MESSAGE_PAYLOAD_LENGTH);
        }
        if(line.hasOption(REPETITIONS_COMMAND_LINE_SWITCH)) {
          String val = line.getOptionValue(REPETITIONS_COMMAND_LINE_SWITCH);
          this.sender.setRepetitions(Integer.parseInt(val));
        } else {
          this.sender.setRepetitions(REPETITIONS_DEFAULT);
        }
        // The flag takes no value; it is true exactly when the write-result-files switch appears.
        this.sender.setWriteResultFiles(line.hasOption(WRITE_RESULT_FILES_COMMAND_LINE_SWITCH));
      }
      
    } catch (ParseException exp) {
      System.err.println("ERROR: Command line parsing failed.  Reason: " + exp.getMessage());
      HelpFormatter formatter = new HelpFormatter();
      formatter.printHelp("aranea-profiling", options);
      System.exit(-1);
    } 
  }
  
  @Override
  public void stop() {
    // Only ends the polling loop in start; it does not stop either node itself.
    this.senderIsRunning = false;
  }
}
