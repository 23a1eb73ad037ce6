/*
 * Integer ids for the data-binding variables used by the layouts in this module. setVariable in
 * each binding compares the incoming id against these constants, and
 * DataBinderMapperImpl.InnerBrLookup maps each id back to the same name, so the two lists must
 * stay in step.
 */
package fi.lanrovia.hbx.api.client;

public class BR {
  public static final int _all = 0;

  public static final int bucket = 1;

  public static final int bucketIndex = 2;

  public static final int channel = 3;

  public static final int context = 4;

  public static final int currentProgram = 5;

  public static final int datetimePrinter = 6;

  public static final int index = 7;

  public static final int nextProgram = 8;

  public static final int program = 9;

  public static final int recordingTargetOption = 10;

  public static final int showOnlyRadioOptions = 11;

  public static final int vodMedia = 12;
}
