/*
 * Static helpers shared by the profiling nodes and results. They build a node configuration,
 * compute means, generate random payloads, convert timestamp lists to and from decimal strings,
 * and trim the extremes from a list of times. None of them keep state, and removeMinMaxValues is
 * the only one that modifies its argument.
 */
package net.dratebex.aranea.internal.core.profiling;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dratebex.aranea.core.AraneaNodeConfiguration;

import org.apache.commons.lang.RandomStringUtils;

public class ProfilingUtils {

  /*
   * Creates a node configuration that can be used to set up an Aranea node
   */
  public static AraneaNodeConfiguration createConfig(final String nodeName) {
    // Every node gets the same debug log level, queue prefix and broker address; only the name
    // differs, and getConfigurationValue returns null for every key.
    return new AraneaNodeConfiguration() {

      @Override
      public String getNodeName() {
        return nodeName;
      }

      @Override
      public String getLogLevel() {
        return "debug";
      }

      @Override
      public String getConfigurationValue(String key) {
        return null;
      }

      @Override
      public String getQueueNamePrefix() {
        return ProfilingConstants.QUEUE_NAME_PREFIX;
      }

      @Override
      public URI getActiveMQAddress() {
          try {
            // The constant parses as a URI, so the catch path that returns null is reached only if
            // that constant is changed to an invalid one.
            return new URI(ProfilingConstants.MESSAGE_QUEUE_ADDRESS);
          } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
          }
      }
    };
  }
  
  public static float computeMean(List<Long> transmissionTimes) {
    long sum = 0;
    for(long time : transmissionTimes) {
      sum += time;
    }
    // The sum is kept as a long and the cast to float keeps the fraction: [20, 30, 45] gives 95 /
    // 3 ≈ 31.67. An empty list gives NaN.
    return (float)sum / transmissionTimes.size();
  }
  
  /**
   * Zero and negative lengths, including the -1 default in ProfilingConstants, throw, so callers
   * must handle the default before calling.
   */
  public static String createMessagePayload(int length) {
    if(length > 0) {
      return RandomStringUtils.randomAlphabetic(length);
    } else {
      throw new IllegalArgumentException("length must be positive");
    }
  }
  
  public static List<Long> deserializeTimestampList(List<String> serializedTimestamps) {
    if(serializedTimestamps == null)
      throw new IllegalArgumentException("serializedTimestamps must not be null");
    
    List<Long> timestamps = new ArrayList<Long>(serializedTimestamps.size());
    for(String serializedTimestamp : serializedTimestamps) {
      try {
        // A null or non-numeric entry makes parseLong throw, which is rethrown as
        // IllegalArgumentException naming the value, and no partial list is returned.
        long deserializedValue = Long.parseLong(serializedTimestamp);
        timestamps.add(Long.valueOf(deserializedValue));
      } catch(NumberFormatException e) {
        throw new IllegalArgumentException("Invalid value in the result detected: " + 
            serializedTimestamp);
      }
    }
    
    return timestamps;
  }
  
  public static List<String> serializeTimestampList(List<Long> timestamps) {
    if(timestamps == null)
      throw new IllegalArgumentException("timestamps must not be null");
    
    List<String> serializedTimestamps = new ArrayList<String>(timestamps.size());
    // Unboxing into long throws NullPointerException on a null element.
    for(long timestamp : timestamps) {
      serializedTimestamps.add(String.valueOf(timestamp));
    }
    
    return serializedTimestamps;
  }
  
  /**
   * The list must be mutable and hold at least two values; after the call it is exactly two
   * elements shorter.
   */
  public static MinMaxValues removeMinMaxValues(List<Long> requestTransmissionTimes) {
    if(requestTransmissionTimes == null)
      throw new IllegalArgumentException("values must not be null");
    if(requestTransmissionTimes.size() < 2)
      throw new IllegalArgumentException("values must contain at least 2 elems");
    
    long minValue = Collections.min(requestTransmissionTimes);
    // Passing a Long selects remove(Object), which deletes the first equal element; a primitive
    // would pick remove(int index) instead. Example: [5, 3, 9, 3] loses its first 3, then the 9,
    // leaving [5, 3].
    requestTransmissionTimes.remove(Long.valueOf(minValue));
    // The max is taken after the min is gone, so a two-element list ends up empty and a list of
    // equal values loses two copies.
    long maxValue = Collections.max(requestTransmissionTimes);
    requestTransmissionTimes.remove(Long.valueOf(maxValue));
    
    return new MinMaxValues(minValue, maxValue);
  }
}
