/*
 * Runs the receiving side of the profiling. It echoes each string message back after a simulated
 * workload and answers a results request with the timestamps it collected. The string handler
 * appends two application timestamps per message to appTimestamps, one on arrival and one just
 * before the reply, while the inherited backend callback fills momTimestamps. sendResults turns
 * both lists into strings, replies with them, and then clears them.
 */
package net.dratebex.aranea.internal.core.profiling;

import java.util.List;

import net.dratebex.aranea.core.AraneaException;
import net.dratebex.aranea.core.AraneaNodeConfiguration;
import net.dratebex.aranea.core.messages.AraneaMessageNamespace;
import net.dratebex.aranea.core.messages.AraneaMessageType;
import net.dratebex.aranea.core.messages.general.GeneralStringMessage;
import net.dratebex.aranea.core.messages.general.GeneralStringMessageHandler;
import net.dratebex.aranea.core.profiling.Activator;

import profiling.profiling.ResultsReplyMessage;
import profiling.profiling.ResultsRequestMessage;
import profiling.profiling.ResultsRequestMessageHandler;

public class EchoNode extends BaseProfilingNode {
  
  /**
   * Each handled message appends exactly two entries, so appTimestamps holds an arrival and
   * departure pair per request; for example, three echoes give six values.
   */
  private final class ProfilingMessageHandler extends GeneralStringMessageHandler {
    @Override
    public void handle(GeneralStringMessage message) {
      
      EchoNode.this.appTimestamps.add(Long.valueOf(System.currentTimeMillis()));
      
      Activator.logDebug("ECHO received request");
      
      // sleep for some time to simulate work
      try {
        // Sleeps SLEEP_TIME, 100 ms, so the two timestamps of a request are roughly that far apart
        // plus handling time.
        Thread.sleep(ProfilingConstants.SLEEP_TIME);
      } catch (InterruptedException e) {
      }
      
      // The reply reuses the received string, so the sender gets back a payload of the same
      // length.
      GeneralStringMessage reply = new GeneralStringMessage(message.string);
      
      EchoNode.this.appTimestamps.add(Long.valueOf(System.currentTimeMillis()));
      
      try {
        // A failed reply is only printed; the handler returns normally and both timestamps stay
        // recorded.
        sendMessageReply(reply, message);
      } catch (AraneaException e) {
        e.printStackTrace();
      }
    }
  }

  public EchoNode(AraneaNodeConfiguration configuration) {
    super(configuration);
  }

  @Override
  protected void registerMessageHandlers() {
    super.registerMessageHandlers();
    
    //register GeneralStringMessage
    AraneaMessageNamespace namespace = AraneaMessageNamespace.getNamespace("origo.general");
    AraneaMessageType type = AraneaMessageType.getType(namespace, "string");
    registerUnsynchronizedMessageHandler(namespace, type, new ProfilingMessageHandler());
    
    namespace = AraneaMessageNamespace.getNamespace("profiling.profiling");
    // Results requests in the profiling namespace are routed to sendResults, which reports and
    // then resets this node's measurements.
    type = AraneaMessageType.getType(namespace, "results_request");
    registerUnsynchronizedMessageHandler(namespace, type,
        new ResultsRequestMessageHandler() {
          public void handle(ResultsRequestMessage message) {
            EchoNode.this.sendResults(message);
          }
        });
  }
  
  /**
   * Serialize application and middleware timings, create ResultsReplyMessage
   * and send it as a response.
   */
  private void sendResults(ResultsRequestMessage requestResultsMsg) {
    //drop the last middleware timestamp before profiling is stopped
    this.momTimestamps.remove(this.momTimestamps.size()-1);
    // After this call the backend callback records no further middleware timestamps, and nothing
    // in this code turns it back on.
    this.stopJmsProfiling();
    
    Activator.logDebug("ECHO: sending measurements");
    // Timestamps travel as decimal strings, and ProfilingUtils.deserializeTimestampList is the
    // inverse conversion.
    List<String> serializedAppTimestamps = 
        ProfilingUtils.serializeTimestampList(this.appTimestamps);
    List<String> serializedEmsTimestamps = 
        ProfilingUtils.serializeTimestampList(this.momTimestamps);
    ResultsReplyMessage reply = new ResultsReplyMessage(serializedAppTimestamps,
        serializedEmsTimestamps);
    
    try {
      sendMessageReply(reply, requestResultsMsg);
    } catch (AraneaException e) {
      e.printStackTrace();
    }
    
    // Clearing happens even when the reply failed, so each results request reports only what was
    // recorded since the previous one.
    this.appTimestamps.clear();
    this.momTimestamps.clear();
  }
}
