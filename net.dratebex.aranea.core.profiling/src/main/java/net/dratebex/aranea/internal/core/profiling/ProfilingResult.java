/*
 * Turns the timestamp lists of one profiling run into per-message transmission times and their
 * means. The constructor checks that both lists are non-null and the same length, then pairs
 * entries by index. Even positions are requests, measured as receiver minus sender; odd positions
 * are responses, measured as sender minus receiver. When a list has more than two times, its
 * smallest and largest are dropped before any mean is taken, and the getters expose read-only
 * views.
 */
package net.dratebex.aranea.internal.core.profiling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the result of one profiling iteration
 *
 */
public class ProfilingResult {
  
  private String id;
  private List<Long> requestTransmissionTimes;
  private List<Long> responseTransmissionTimes;
  
  /**
   * id is not checked and may be null; it appears only in getId, the console lines and toString.
   */
  public ProfilingResult(String id, List<Long> senderStamps, List<Long> receiverStamps) {
    if(senderStamps == null)
      throw new IllegalArgumentException("senderStamps must not be null");
    if(receiverStamps == null)
      throw new IllegalArgumentException("receiverStamps must not be null");
    // Equal length is required because each index is read from both lists; an odd length yields
    // one more request time than response times.
    if(receiverStamps.size() != senderStamps.size())
      throw new IllegalArgumentException("senderStamps and receiverStamps must have same length");
    
    this.requestTransmissionTimes = new ArrayList<Long>();
    this.responseTransmissionTimes = new ArrayList<Long>();
    
    this.id = id;
    computeTransmissionTimes(senderStamps, receiverStamps);
  }

  public String getId() {
    return id;
  }
  
  /**
   * With no times, for example from empty input lists, the float division gives NaN.
   */
  public float getMeanRequestTransmissionTime() {
    return ProfilingUtils.computeMean(requestTransmissionTimes);
  }
  
  public float getMeanResponseTransmissionTime() {
    return ProfilingUtils.computeMean(responseTransmissionTimes);
  }
  
  /**
   * The view reflects the stored list but throws UnsupportedOperationException on any change.
   */
  public List<Long> getRequestTransmissionTimes() {
    return Collections.unmodifiableList(requestTransmissionTimes);
  }
  
  public List<Long> getResponseTransmissionTimes() {
    return Collections.unmodifiableList(responseTransmissionTimes);
  }
  
  /*
   * Request and response transmission times are computed
   */
  private void computeTransmissionTimes(List<Long> senderStamps, List<Long> receiverStamps) {
    
    // Example: senderStamps [100, 250] and receiverStamps [130, 220] give a request time of 130 -
    // 100 = 30 ms and a response time of 250 - 220 = 30 ms.
    for(int i=0; i < senderStamps.size(); i++) {
      if((i % 2) == 0) {
        requestTransmissionTimes.add(receiverStamps.get(i) - senderStamps.get(i));
      } else {
        responseTransmissionTimes.add(senderStamps.get(i) - receiverStamps.get(i));
      }
    }
    
    // remove min/max values before the mean is calculated
    if(requestTransmissionTimes.size() > 2) {
      MinMaxValues minMax = ProfilingUtils.removeMinMaxValues(requestTransmissionTimes);
      System.out.println("dropped min/max values from " + id + "/request transmission times: "
          + minMax.getMin() + ", " + minMax.getMax());
    }
    
    if(responseTransmissionTimes.size() > 2) {
      MinMaxValues minMax = ProfilingUtils.removeMinMaxValues(responseTransmissionTimes);
      System.out.println("dropped min/max values from " + id + "/response transmission times: "
          + minMax.getMin() + ", " + minMax.getMax());
    }
  }
  
  /**
   * The lists are printed after min/max removal, so they match the means shown beside them.
   */
  public String toString() {
    StringBuilder res = new StringBuilder();
    
    res.append(id).append("/request transmissions: ")
    .append(requestTransmissionTimes.toString()).append(" ms\n");
    res.append(id).append("/request transmission mean: ")
    .append(getMeanRequestTransmissionTime()).append(" ms\n");
    res.append(id).append("/response transmissions: ")
    .append(responseTransmissionTimes.toString()).append(" ms\n");
    res.append(id).append("/response transmission mean: ")
    .append(getMeanResponseTransmissionTime()).append(" ms\n");
    
    return res.toString();
  }
}
