package cln.bestclean.optimize.virus.antivirus.entity;

/**
 * A row's progress through the APK scan: waiting, hashing and asking, report failed, report in.
 */
public enum ScanState {
    SCAN_READY, SCAN_ING, SCAN_FAIL, SCAN_SUCCESS
}
