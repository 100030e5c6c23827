// Stand-in here for Google's datatransport API (com.google.android.datatransport:transport-api),
// which no registry available to this build serves: the Priority enum, with the constants
// that event/* and app/priority/PriorityMapping name.
package com.google.android.datatransport;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
