package common;

/**
 * A monitor object for synchronized blocks; MainActivity holds one.
 */
public class SyncLock {
}
