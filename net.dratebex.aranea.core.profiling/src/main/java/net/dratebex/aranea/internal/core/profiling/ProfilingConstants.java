package net.dratebex.aranea.internal.core.profiling;

public class ProfilingConstants {
  
  // name of the command line switches  
  public static final String START_SENDER_COMMAND_LINE_SWITCH = "start_sender";
  public static final String START_RECEIVER_COMMAND_LINE_SWITCH = "start_receiver";
  public static final String REPETITIONS_COMMAND_LINE_SWITCH = "repetitions";
  public static final String MESSAGE_SIZE_COMMAND_LINE_SWITCH = "message_size";
  public static final String WRITE_RESULT_FILES_COMMAND_LINE_SWITCH = "write_result_files";
  
  // default values
  public static final int REPETITIONS_DEFAULT = 20;
  public static final String MESSAGE_QUEUE_ADDRESS = "tcp://127.0.0.1:61616";
  public static final String ECHO_NODE_NAME = "ECHO";
  public static final String SENDER_NODE_NAME = "sender";
  public static final String QUEUE_NAME_PREFIX = "PROFILING";

  // configure the default message payload to send
  public static final String DEFAULT_MESSAGE_PAYLOAD = "PROFILING-MSG";
  // if set to -1 the default message will be used
  public static final int DEFAULT_MESSAGE_PAYLOAD_LENGTH = -1;
  
  // this is the time which the receiver node sleeps simulating work
  public static final int SLEEP_TIME = 100;
}
