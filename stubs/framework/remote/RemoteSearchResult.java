package framework.remote;

/**
 * Stand-in for the framework's RemoteSearchResult: only named as a type by iSearchStatisticsRecorder.
 */
public class RemoteSearchResult {
}
