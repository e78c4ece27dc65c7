/*
 * Runs a timed ping-pong exchange with the echo node and reports the results.
 * sendProfilingMessages sends the first string message, and the inner reply handler either sends
 * the next one or, once the countdown ends, asks the echo node for its timestamps. analyze
 * compares those timestamps with the inherited appTimestamps and momTimestamps lists, prints mean
 * times, may write result files, and stops the application. The setters must be called before
 * sendProfilingMessages, and application must be set before analyze runs, because analyze calls
 * stop on it in every path.
 */
package net.dratebex.aranea.internal.core.profiling;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dratebex.aranea.core.AraneaException;
import net.dratebex.aranea.core.AraneaNodeConfiguration;
import net.dratebex.aranea.core.messages.general.GeneralStringMessage;
import net.dratebex.aranea.core.messages.general.GeneralStringMessageHandler;
import net.dratebex.aranea.core.profiling.Activator;
import net.dratebex.aranea.core.profiling.Application;

import profiling.profiling.ResultsReplyMessage;
import profiling.profiling.ResultsReplyMessageHandler;
import profiling.profiling.ResultsRequestMessage;

/**
 * Sender and analyzer of the ping-pong test.
 * 
 */
public class SenderNode extends BaseProfilingNode {

	/**
	 * Rounds still to run. sendProfilingMessages resets it from repetitions, and each reply lowers
	 * it by one.
	 */
	private int remainingMessages = ProfilingConstants.REPETITIONS_DEFAULT;
	
	/**
	 * When this equals the default length, the prebuilt default payload is sent and result file
	 * names leave out the "-l" part.
	 */
	private int messagePayloadLength = ProfilingConstants.DEFAULT_MESSAGE_PAYLOAD_LENGTH;
	
	private int repetitions = ProfilingConstants.REPETITIONS_DEFAULT;
	
	/**
	 * Defaults to false, so no result files are written unless the setter enables them.
	 */
	private boolean writeResultFiles;

	/**
	 * Created in sendProfilingMessages and attached to every profiling message, so that method
	 * must run before any send.
	 */
	private ProfilingMessageReplyHandler replyHandler;

	private Application application;

	public SenderNode(AraneaNodeConfiguration configuration) {
		super(configuration);
	}

	private final class ProfilingMessageReplyHandler extends
			GeneralStringMessageHandler {
		@Override
		public void handle(GeneralStringMessage message) {
			// Each round adds two sender stamps, one at send and one here on receipt, so 3
			// repetitions leave 6 entries.
			appTimestamps.add(System.currentTimeMillis());
			Activator.logDebug("SENDER received reply");

			remainingMessages--;
			// The count is lowered before this check. With repetitions 1, the first reply takes it
			// to 0 and results are requested. A count of 0 or below still sends one message, then
			// goes to results on its reply.
			if (remainingMessages > 0) {
				sendProfilingMessage();
			} else {
				Activator.logDebug("Profiling complete. Computing results.");
				requestReceiverResults();
			}
		}
	}

	public void sendProfilingMessages() {
		replyHandler = new ProfilingMessageReplyHandler();
		remainingMessages = repetitions;
		Activator.logDebug("start profiling with " + remainingMessages
				+ " messages");
		sendProfilingMessage();
	}

	private void sendProfilingMessage() {
		try {
			// A 100 ms pause comes before every send. If the sleep is interrupted, the trace is
			// printed and the send goes ahead.
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		String payload;
		if (messagePayloadLength != ProfilingConstants.DEFAULT_MESSAGE_PAYLOAD_LENGTH) {
			payload = ProfilingUtils.createMessagePayload(messagePayloadLength);
		}
		else {
			payload = ProfilingConstants.DEFAULT_MESSAGE_PAYLOAD;
		}
		
		GeneralStringMessage msg = new GeneralStringMessage(payload, replyHandler);
		String destination = getAraneaPrefix() + ProfilingConstants.ECHO_NODE_NAME;

		// The stamp is taken just before sendMessage, so the measured request time includes the
		// send call.
		appTimestamps.add(System.currentTimeMillis());

		try {
			sendMessage(msg, destination);
		} catch (AraneaException e) {
			e.printStackTrace();
		}
		// The logged count has not yet been lowered for this message.
		Activator.logDebug("request sent (remaining: " + remainingMessages
				+ ")");
	}

	private void requestReceiverResults() {
		// This local handler shadows the replyHandler field and sends the receiver's reply into
		// analyze.
		ResultsReplyMessageHandler replyHandler = new ResultsReplyMessageHandler() {
			@Override
			public void handle(ResultsReplyMessage message) {
				analyze(message);
			}
		};
		stopJmsProfiling();
		ResultsRequestMessage msg = new ResultsRequestMessage(replyHandler);
		String destination = getAraneaPrefix() + ProfilingConstants.ECHO_NODE_NAME;
		try {
			sendMessage(msg, destination);
		} catch (AraneaException e) {
			e.printStackTrace();
		}
	}

	private void analyze(ResultsReplyMessage message) {
		List<Long> receiverAppStamps = ProfilingUtils
				.deserializeTimestampList(message.appTimestamps);
		List<Long> receiverMomTimestamps = ProfilingUtils
				.deserializeTimestampList(message.emsTimestamps);
		
		// Lists of unequal length cannot be paired entry by entry, so the run stops with no
		// results.
		if( appTimestamps.size() != receiverAppStamps.size() ) {
			Activator.logError("APP timestamps of sender and receiver do not match.");
			application.stop();
			return;
		} else if( momTimestamps.size() != receiverMomTimestamps.size() ) {
			Activator.logError("MOM timestamps of sender and receiver do not match.");
			application.stop();
			return;
		}

		ArrayList<ProfilingResult> results = new ArrayList<ProfilingResult>();
		
		ProfilingResult appResult = new ProfilingResult("app", appTimestamps, receiverAppStamps);
		results.add(appResult);

		ProfilingResult momResult = new ProfilingResult("mom", momTimestamps, receiverMomTimestamps);
		results.add(momResult);
		
		for (ProfilingResult profilingResult : results) {
			System.out.println(profilingResult);
			if( writeResultFiles ) {
				writeResultsFile(profilingResult.getId() + "-request", profilingResult.getMeanRequestTransmissionTime());
				writeResultsFile(profilingResult.getId() + "-response", profilingResult.getMeanResponseTransmissionTime());
			}
		}
		
		// Application time minus messaging time is reported as conversion time. For example, 5.0
		// ms minus 3.5 ms gives 1.5 ms.
		float conversionRequestMean = appResult.getMeanRequestTransmissionTime() - momResult.getMeanRequestTransmissionTime();
		float conversionResponseMean = appResult.getMeanResponseTransmissionTime() - momResult.getMeanResponseTransmissionTime();

		if( writeResultFiles ) {
			writeResultsFile("conversion-request", conversionRequestMean);
			writeResultsFile("conversion-response", conversionResponseMean);
		}
		
		System.out.println("Conversion/request processing mean: " + conversionRequestMean + " ms");
		System.out.println("Conversion/response processing mean: " + conversionResponseMean + " ms");
		application.stop();
	}

	/**
	 * Builds a name such as "aranea-profiling-app-request-l1000-r50.pmd" for length 1000 and 50
	 * repetitions. The file goes in the working directory, and its content is replaced with the
	 * single line "YVALUE=" followed by the value.
	 */
	private void writeResultsFile(String subject, Object value) {
		StringBuffer filename = new StringBuffer("aranea-profiling");
		filename.append("-").append(subject);
		if( messagePayloadLength != ProfilingConstants.DEFAULT_MESSAGE_PAYLOAD_LENGTH )
			filename.append("-l").append(messagePayloadLength);
		filename.append("-r").append(repetitions);
		filename.append(".pmd");
		
		File file = new File(filename.toString());
		try {
			file.createNewFile();
			FileWriter writer = new FileWriter(file);
			
			String content = "YVALUE=";
			content += value.toString();
			content += '\n';
			writer.write(content);
			
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setMessagePayloadLength(int messagePayloadLength) {
		this.messagePayloadLength = messagePayloadLength;
	}
	
	public void setRepetitions(int repetitions) {
		this.repetitions = repetitions;
	}
	
	public void setApplication(Application application) {
		this.application = application;
	}
	
	public void setWriteResultFiles(boolean writeResultFiles) {
		this.writeResultFiles = writeResultFiles;
	}
}
