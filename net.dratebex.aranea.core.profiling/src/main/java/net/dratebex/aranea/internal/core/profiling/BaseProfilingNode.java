package net.dratebex.aranea.internal.core.profiling;

import java.util.ArrayList;

import net.dratebex.aranea.core.AraneaBackendListener;
import net.dratebex.aranea.core.AraneaNode;
import net.dratebex.aranea.core.AraneaNodeConfiguration;
import net.dratebex.aranea.core.messages.AraneaMessage;

/**
 * This class is used by the sender and receiver node.
 * <br>
 * 
 * Contains application and middleware timings in one object.
 *
 */
public class BaseProfilingNode extends AraneaNode {

  protected ArrayList<Long> appTimestamps;
  protected ArrayList<Long> momTimestamps;

  /*
   * A callback needs to be registered in order to create middleware timings
   * 
   */
  private class ProfilingCallback extends AraneaBackendListener {
    
    // is called when a message from middleware has been received
    public void messageReceived() {
      if(isJmsProfiling) {
        momTimestamps.add(Long.valueOf(System.currentTimeMillis()));
      }
    }
    
    // is called when an Aranea message had been send over middleware
    public void messageSent(AraneaMessage araneaMessage) {
    }

    // is called after an incoming middleware message had been transformed
    // to an Aranea one
    public void messageConverted() {
      if(isJmsProfiling) {
        momTimestamps.add(Long.valueOf(System.currentTimeMillis()));
      }
    }
  }
  
  private boolean isJmsProfiling = true;
  private ProfilingCallback callback;
  
  public BaseProfilingNode(AraneaNodeConfiguration configuration) {
    super(configuration);
    
    this.appTimestamps = new ArrayList<Long>();
    this.momTimestamps = new ArrayList<Long>();
    this.callback = new ProfilingCallback();
  }

  @Override
  public String getName() {
    return "Aranea Profiling Node";
  }

  @Override
  public String getVersion() {
    return "0.1.0";
  }

  protected AraneaBackendListener createBackendListener() {
    return callback;
  }

  public void stopJmsProfiling() {
    this.isJmsProfiling = false;
  }
}
