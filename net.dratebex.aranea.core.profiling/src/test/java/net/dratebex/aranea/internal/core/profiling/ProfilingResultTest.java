/*
 * Tests ProfilingResult and ProfilingUtils. A result pairs the sender's and receiver's stamp
 * lists: a request time is the receiver's receive stamp minus the sender's send stamp, a response
 * time is the sender's receive stamp minus the receiver's send stamp, and each list then loses its
 * smallest and largest value. The utilities turn stamps into strings and back, drop min and max
 * from a list, and build payloads.
 */
package net.dratebex.aranea.internal.core.profiling;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProfilingResultTest {

  @Test
  public void requestAndResponseTimesPairAlternateStampsAndDropMinAndMax() {
    // sender: send, receive reply, ...; receiver: receive request, send reply, ...
    List<Long> sender = Arrays.asList(100L, 130L, 200L, 240L, 300L, 301L, 400L, 450L);
    List<Long> receiver = Arrays.asList(110L, 120L, 205L, 220L, 330L, 300L, 402L, 440L);

    ProfilingResult result = new ProfilingResult("app", sender, receiver);

    // requests 10, 5, 30, 2 and responses 10, 20, 1, 10 less their min and max
    assertEquals(Arrays.asList(10L, 5L), result.getRequestTransmissionTimes());
    assertEquals(Arrays.asList(10L, 10L), result.getResponseTransmissionTimes());
    // The mean of the kept request times is (10 + 5) / 2 = 7.5.
    assertEquals(7.5f, result.getMeanRequestTransmissionTime(), 0.0001);
    assertEquals(10f, result.getMeanResponseTransmissionTime(), 0.0001);
  }

  @Test
  public void twoRoundTripsKeepAllTheirTimes() {
    // With two round trips, requests are 3 - 0 = 3 and 24 - 20 = 4 and responses 9 - 5 = 4 and 29
    // - 27 = 2, and neither list loses its min or max.
    ProfilingResult result = new ProfilingResult("mom", Arrays.asList(0L, 9L, 20L, 29L),
        Arrays.asList(3L, 5L, 24L, 27L));
    assertEquals(Arrays.asList(3L, 4L), result.getRequestTransmissionTimes());
    assertEquals(Arrays.asList(4L, 2L), result.getResponseTransmissionTimes());
  }

  @Test(expected = IllegalArgumentException.class)
  public void stampListsOfDifferentLengthAreRejected() {
    new ProfilingResult("app", Arrays.asList(1L, 2L), Arrays.asList(1L));
  }

  @Test
  public void timestampListsSurviveTheirStringForm() {
    // A value beyond int range checks that stamps survive as longs.
    List<Long> stamps = Arrays.asList(1700000000000L, 5L);
    List<String> serialized = ProfilingUtils.serializeTimestampList(stamps);
    assertEquals(Arrays.asList("1700000000000", "5"), serialized);
    assertEquals(stamps, ProfilingUtils.deserializeTimestampList(serialized));
  }

  @Test(expected = IllegalArgumentException.class)
  public void anInvalidTimestampIsRejected() {
    ProfilingUtils.deserializeTimestampList(Arrays.asList("12", "twelve"));
  }

  @Test
  public void removeMinMaxNeedsTwoValuesAndPayloadAPositiveLength() {
    // Wrapped in an ArrayList because the values are removed from the list, which a bare
    // Arrays.asList does not allow.
    MinMaxValues minMax = ProfilingUtils.removeMinMaxValues(new ArrayList<Long>(Arrays.asList(4L, 9L)));
    assertEquals(4L, minMax.getMin());
    assertEquals(9L, minMax.getMax());
    assertEquals(12, ProfilingUtils.createMessagePayload(12).length());
    for (Runnable call : Arrays.<Runnable>asList(
        () -> ProfilingUtils.removeMinMaxValues(new ArrayList<Long>(Arrays.asList(4L))),
        () -> ProfilingUtils.createMessagePayload(0))) {
      try {
        call.run();
        // This AssertionError is not caught below, so a call that returns normally fails the test.
        throw new AssertionError("accepted");
      } catch (IllegalArgumentException expected) {
      }
    }
  }
}
