// Stand-in for the AdMixer SDK's log settings, which no reachable registry serves.
package com.admixer.common;

public class Logger {

    public enum LogLevel { Verbose }

    public static void setLogLevel(LogLevel logLevel) {
    }
}
